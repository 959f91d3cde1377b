/*
 * Enumerates serial parity modes with codes 0 to 4 in declaration order, None being 0.
 */
package PelveBex.Enums;

public enum eParity {
	 None(0),
	    Odd(1),
	    Even(2),
	    Mark(3),
	    Space(4);

	    private final int value;

	    eParity(int value) {
	        this.value = value;
	    }

	    public final int getValue() {
	        return value;
	    }
	    
	    /**
	     * Returns {"None", "Odd", "Even", "Mark", "Space"} in a new array.
	     */
	    public static String[] getEnumMember() {
			String[] sList = new String[eParity.values().length];
			int i = 0;
			for (eParity it : eParity.values()) {
				sList[i] = it.toString();
				i++;
			}
			return sList;
		}
}
