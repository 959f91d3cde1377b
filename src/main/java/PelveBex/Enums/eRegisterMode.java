/*
 * Two register widths, valued with their bit counts 16 and 32; the leading underscore is needed
 * since Java names cannot start with a digit.
 */
package PelveBex.Enums;

public enum eRegisterMode {
	_16Bit(16), _32Bit(32);

	private final int value;

	eRegisterMode(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}
	public static String[] getEnumMember() {
		String[] sList = new String[eRegisterMode.values().length];
		int i = 0;
		for (eRegisterMode it : eRegisterMode.values()) {
			sList[i] = it.toString();
			i++;
		}
		return sList;
	}

}
