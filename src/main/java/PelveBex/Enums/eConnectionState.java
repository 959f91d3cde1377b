/*
 * Enumerates connection lifecycle states, each with an int code; codes 0 to 5 follow declaration
 * order, so ordinal() and getValue() agree.
 */
package PelveBex.Enums;

public enum eConnectionState {
	closed(0),
	closing(1),
    connecting(2),
	connected(3),
    opening(4),
	open(5);
    
  
    private final int value;

    eConnectionState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
    
    /**
     * Returns the six state names in a new array, starting with "closed".
     */
    public static String[] getEnumMember() {
		String[] sList = new String[eConnectionState.values().length];
		int i = 0;
		for (eConnectionState it : eConnectionState.values()) {
			sList[i] = it.toString();
			i++;
		}
		return sList;
	}
}
