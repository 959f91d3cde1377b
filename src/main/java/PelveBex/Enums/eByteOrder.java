/*
 * Enumerates four byte orderings, labelled by letter pattern, each with an int code 0 to 3
 * matching its declaration position.
 */
package PelveBex.Enums;

public enum eByteOrder {
 AB_CD(0),
 CD_AB(1),
 BA_DC(2),
 DC_BA(3);

    private final int value;

    eByteOrder(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
    
	/**
	 * Returns names such as "AB_CD" in declaration order.
	 */
	public static String[] getEnumMember() {
		String[] sList = new String[eByteOrder.values().length];
		int i = 0;
		for (eByteOrder it : eByteOrder.values()) {
			sList[i] = it.toString();
			i++;
		}
		return sList;
	}
}
