/*
 * Category enum holding just the four read codes F01 to F04; each value is taken from the
 * same-named eMBFunction constant at initialization, so F03_Read_Holding_Registers.getValue() is
 * 3.
 */
package PelveBex.Enums;

public enum eReadFunction {
	F01_Read_Coils(eMBFunction.F01_Read_Coils.getValue()), F02_Read_Discrete_Inputs(
			eMBFunction.F02_Read_Discrete_Inputs.getValue()), F03_Read_Holding_Registers(
			eMBFunction.F03_Read_Holding_Registers.getValue()), F04_Read_Input_Register(
			eMBFunction.F04_Read_Input_Register.getValue());

	private final int value;

	eReadFunction(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}

	public static String[] getEnumMember() {
		String[] sList = new String[eReadFunction.values().length];
		int i = 0;
		for (eReadFunction it : eReadFunction.values()) {
			sList[i] = it.toString();
			i++;
		}
		return sList;
	}

	/**
	 * Inverse of eMBFunction.asReadFunction: each constant maps to its same-named eMBFunction, so
	 * a round trip returns the starting constant.
	 */
	public final eMBFunction asMBFunction() {
		switch (this) {

		case F01_Read_Coils:
			return eMBFunction.F01_Read_Coils;
		case F02_Read_Discrete_Inputs:
			return eMBFunction.F02_Read_Discrete_Inputs;
		case F03_Read_Holding_Registers:
			return eMBFunction.F03_Read_Holding_Registers;
		case F04_Read_Input_Register:
			return eMBFunction.F04_Read_Input_Register;
		default:
			return null;
		}
	}

}
