/*
 * Single-constant category enum for the mask-write-register code; its value is copied from
 * eMBFunction.F22_Mask_Write_Register at initialization, so getValue returns 0x16 and asMBFunction
 * maps back.
 */
package PelveBex.Enums;

public enum eMaskWriteRegisterFunction {
	F22_Mask_Write_Register ( 0, eMBFunction.F22_Mask_Write_Register.getValue());

	private final int value;

	eMaskWriteRegisterFunction (int code, int value) {
		this.value = value;
	}

	public final int getValue() {
		return this.value;
	}
	
	public static String[] getEnumMember() {
		String[] sList = new String[eMaskWriteRegisterFunction.values().length];
		int i = 0;
		for (eMaskWriteRegisterFunction it : eMaskWriteRegisterFunction.values()) {
			sList[i] = it.toString();
			i++;
		}
		return sList;
	}
	
	/**
	 * Inverse of eMBFunction.asMaskWriteFunction.
	 */
	public final eMBFunction asMBFunction()
	{
		switch (this)
		{
		case F22_Mask_Write_Register:
			return eMBFunction.F22_Mask_Write_Register;
		default:
			return null;
		}
	}

}
