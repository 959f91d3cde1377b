/*
 * Enumerates serial stop-bit settings; getValue is a code, not a count, since OnePointFive is
 * stored as 3 while One and Two are 1 and 2.
 */
package PelveBex.Enums;

public enum eStopBits {
    One(1),
	Two(2),
    OnePointFive(3);

    private final int value;

    eStopBits(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
    
	public static String[] getEnumMember() {
		String[] sList = new String[eStopBits.values().length];
		int i = 0;
		for (eStopBits it : eStopBits.values()) {
			sList[i] = it.toString();
			i++;
		}
		return sList;
	}
}
