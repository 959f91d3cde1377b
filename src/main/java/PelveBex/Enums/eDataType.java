/*
 * Enumerates value types, from BOOLEAN and plain numeric types through STRING to PLC-specific
 * integer, word and BCD formats, each tagged with an int code.
 */
package PelveBex.Enums;

public enum eDataType {
	BOOLEAN(0),
	BYTE(1),
    SHORT(2),
    USHORT(3),
    INTEGER(4),
    UINTEGER(5),
    LONG(6),
    ULONG(6),
    FLOAT(7),
    DOUBLE(8),
    STRING(9),
    PLC_INT(10),
    PLC_DINT(11),
    PLC_LINT(12),
    PLC_WORD(13),
    PLC_DWORD(14),
    PLC_LWORD(15),
    PLC_BCD16(16),
    PLC_BCD32(17);
    
  
    private final int value;

    eDataType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
    
    
	/**
	 * Returns all 19 constant names in a new array, in declaration order.
	 */
	public static String[] getEnumMember() {
		String[] sList = new String[eDataType.values().length];
		int i = 0;
		for (eDataType it : eDataType.values()) {
			sList[i] = it.toString();
			i++;
		}
		return sList;
	}
}
