/*
 * Enumerates serial flow control modes; except None (0) each value is one distinct bit, so
 * getValue results can be ORed, e.g. RTSCTS_IN | XONXOFF_OUT gives 9.
 */
package PelveBex.Enums;

public enum eFlowControl {
	None(0),
    RTSCTS_IN(1),
    RTSCTS_OUT(2),
    XONXOFF_IN(4),
    XONXOFF_OUT(8);

    private final int value;

    eFlowControl(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
    
	public static String[] getEnumMember() {
		String[] sList = new String[eFlowControl.values().length];
		int i = 0;
		for (eFlowControl it : eFlowControl.values()) {
			sList[i] = it.toString();
			i++;
		}
		return sList;
	}
}
