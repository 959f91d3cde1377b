/*
 * Two log severities, Information and Error, coded 0 and 1 in declaration order.
 */
package PelveBex.Enums;

public enum eLogLevel {
	Information(0),
	Error(1);
	

    private final int value;

    eLogLevel(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
    
    /**
     * Returns a new array {"Information", "Error"}.
     */
    public static String[] getEnumMember() {
		String[] sList = new String[eLogLevel.values().length];
		int i = 0;
		for (eLogLevel it : eLogLevel.values()) {
			sList[i] = it.toString();
			i++;
		}
		return sList;
	}
}
