/*
 * Enumerates serial data bit counts; getValue gives the count itself, from 5 to 8, not the
 * ordinal.
 */
package PelveBex.Enums;

public enum eDataBits {
    DataBits5(5),
    DataBits6(6),
    DataBits7(7),
    DataBits8(8);

    private final int value;

    eDataBits(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
    
	/**
	 * Returns names from "DataBits5" to "DataBits8" in declaration order.
	 */
	public static String[] getEnumMember() {
		String[] sList = new String[eDataBits.values().length];
		int i = 0;
		for (eDataBits it : eDataBits.values()) {
			sList[i] = it.toString();
			i++;
		}
		return sList;
	}
}
