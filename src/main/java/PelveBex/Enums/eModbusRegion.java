/*
 * Enumerates four Modbus data areas, each valued with the same number as the matching eMBFunction
 * read code, e.g. Coil is 0x01 like F01_Read_Coils; declaration order differs from value order.
 */
package PelveBex.Enums;

public enum eModbusRegion {	
	HoldingRegister(0x03), InputRegister(0x04), Coil(0x01), Input(0x02);
	
	private final int value;

    eModbusRegion(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
    
	public static String[] getEnumMember() {
		String[] sList = new String[eModbusRegion.values().length];
		int i = 0;
		for (eModbusRegion it : eModbusRegion.values()) {
			sList[i] = it.toString();
			i++;
		}
		return sList;
	}

}
