/*
 * Single-constant category for the combined read-write-multiple-registers code, whose value comes
 * from eMBFunction.F23_Read_Write_Multiple_Registers, 0x17 or 23.
 */
package PelveBex.Enums;

public enum eReadWriteFunction {
	F23_Read_Write_Multiple_Registers (0, eMBFunction.F23_Read_Write_Multiple_Registers.getValue());

	private final int value;

	eReadWriteFunction(int code,int  value) {
		this.value = value;
	}

	public final int getValue() {
		return this.value;
	}
	public static String[] getEnumMember() {
		String[] sList = new String[eReadWriteFunction.values().length];
		int i = 0;
		for (eReadWriteFunction it : eReadWriteFunction.values()) {
			sList[i] = it.toString();
			i++;
		}
		return sList;
	}

	/**
	 * Maps back to eMBFunction.F23_Read_Write_Multiple_Registers, the one constant for which
	 * eMBFunction.asReadWriteFunction is non-null.
	 */
	public final eMBFunction asMBFunction()
	{
		switch (this)
		{
		case F23_Read_Write_Multiple_Registers:
			return eMBFunction.F23_Read_Write_Multiple_Registers;
		default:
			return null;
		}
	}

}
