/*
 * Enumerates four communication types, TCP, UDP, RTU and ASCII, coded 0, 1, 2 and 4, so code 3
 * matches no constant and ordinal differs from getValue for ASCII.
 */
package PelveBex.Enums;

public enum eTypeOfCommunication {
	 TCP(0),
	    UDP(1),
	    RTU(2),
	    ASCII(4);

	    private final int value;

	    eTypeOfCommunication(int value) {
	        this.value = value;
	    }

	    public final int getValue() {
	        return value;
	    }
	    
	    public static String[] getEnumMember() {
			String[] sList = new String[eTypeOfCommunication.values().length];
			int i = 0;
			for (eTypeOfCommunication it : eTypeOfCommunication.values()) {
				sList[i] = it.toString();
				i++;
			}
			return sList;
		}
}
