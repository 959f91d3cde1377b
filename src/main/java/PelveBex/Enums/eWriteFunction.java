/*
 * Category enum for the six write codes: the four protocol writes F05, F06, F15 and F16 plus the
 * two Auto_Write entries. Values are copied from the same-named eMBFunction constants at
 * initialization, so Auto_Write_Coils is -2 and F16_Write_Multiple_Registers is 0x10.
 */
package PelveBex.Enums;

public enum eWriteFunction {
	Auto_Write_Coils(eMBFunction.Auto_Write_Coils.getValue()), Auto_Write_Register(
			eMBFunction.Auto_Write_Register.getValue()), F05_Write_Single_Coil(
			eMBFunction.F05_Write_Single_Coil.getValue()), F06_Write_Single_Register(
			eMBFunction.F06_Write_Single_Register.getValue()), F15_Write_Multiple_Coils(
			eMBFunction.F15_Write_Multiple_Coils.getValue()), F16_Write_Multiple_Registers(
			eMBFunction.F16_Write_Multiple_Registers.getValue());

	private final int value;

	eWriteFunction(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}

	public static String[] getEnumMember() {
		String[] sList = new String[eWriteFunction.values().length];
		int i = 0;
		for (eWriteFunction it : eWriteFunction.values()) {
			sList[i] = it.toString();
			i++;
		}
		return sList;
	}

	/**
	 * Inverse of eMBFunction.asWriteFunction; every constant, Auto_Write ones included, maps to
	 * its same-named eMBFunction, so converting there and back yields the start value.
	 */
	public final eMBFunction asMBFunction() {
		switch (this) {
		case F05_Write_Single_Coil:
			return eMBFunction.F05_Write_Single_Coil;
		case F06_Write_Single_Register:
			return eMBFunction.F06_Write_Single_Register;
		case F15_Write_Multiple_Coils:
			return eMBFunction.F15_Write_Multiple_Coils;
		case F16_Write_Multiple_Registers:
			return eMBFunction.F16_Write_Multiple_Registers;
		case Auto_Write_Coils:
			return eMBFunction.Auto_Write_Coils;
		case Auto_Write_Register:
			return eMBFunction.Auto_Write_Register;
		default:
			return null;
		}
	}

}
