/*
 * Lists the serial baud rates offered as fixed choices, each constant carrying its bits-per-second
 * rate as an int.
 */
package PelveBex.Enums;

public enum eBaudrate {
	b110(110),
    b300(300),
    b600(600),
    b1200(1200),
    b1800(1800),
    b2400(2400),
    b4800(4800),
    b9600(9600),
    b14400(14400),
    b19200(19200),
    b38400(38400),
    b57600(57600),
    b115200(115200),
    b230400(230400),
    b460800(460800);
  
    private final int value;

    eBaudrate(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

	/**
	 * Builds a new array of constant names in declaration order: 15 entries from "b110" to
	 * "b460800".
	 */
	public static String[] getEnumMember() {
		String[] sList = new String[eBaudrate.values().length];
		int i = 0;
		for (eBaudrate it : eBaudrate.values()) {
			sList[i] = it.toString();
			i++;
		}
		return sList;
	}
}
