/*
 * Lists Modbus function codes, each valued with its protocol number (F16_Write_Multiple_Registers
 * is 0x10), plus two negative Auto_Write entries and UserFunction at 9999, outside the one-byte
 * range. The as... methods narrow a constant to one of five category enums or return null, and
 * each category's asMBFunction maps back; getEnum turns a number back into a constant.
 */
package PelveBex.Enums;

public enum eMBFunction {
	/**
	 * Negative values keep these two apart from every positive protocol code, so getEnum(-2) can
	 * only yield Auto_Write_Coils.
	 */
	Auto_Write_Coils(-2),
	Auto_Write_Register(-1),
	F01_Read_Coils(0x01),
	F02_Read_Discrete_Inputs(0x02),
	F03_Read_Holding_Registers(0x03),
	F04_Read_Input_Register(0x04),
	F05_Write_Single_Coil(0x05),
	F06_Write_Single_Register(0x06),
	F07_Read_Exception_status(0x07),
	F08_Diagnostic(0x08),
	F11_Get_Com_event_counter(0x0B),
	F12_Get_Com_Event_Log(0x0C),
	F15_Write_Multiple_Coils(0x0F),
	F16_Write_Multiple_Registers(0x10),
	F17_Report_Server_ID(0x11),
	F22_Mask_Write_Register(0x16),
	F23_Read_Write_Multiple_Registers(0x17),
	UserFunction(9999);

	private final int value;

	eMBFunction(int value) {
		this.value = value;
	}

	/**
	 * Only F01 to F04 have a read counterpart; any other constant gives null, so callers must
	 * check before use.
	 */
	public final eReadFunction asReadFunction()
	{
		switch (this)
		{
		case F01_Read_Coils:
			return eReadFunction.F01_Read_Coils;
		case F02_Read_Discrete_Inputs:
			return eReadFunction.F02_Read_Discrete_Inputs;
		case F03_Read_Holding_Registers:
			return eReadFunction.F03_Read_Holding_Registers;
		case F04_Read_Input_Register:
			return eReadFunction.F04_Read_Input_Register;
		default:
			return null;
		}
	}

	/**
	 * Accepts the two Auto_Write constants besides F05, F06, F15 and F16; e.g. F03 gives null.
	 */
	public final eWriteFunction asWriteFunction()
	{
		switch (this)
		{
		case F05_Write_Single_Coil:
			return eWriteFunction.F05_Write_Single_Coil;
		case F06_Write_Single_Register:
			return eWriteFunction.F06_Write_Single_Register;
		case F15_Write_Multiple_Coils:
			return eWriteFunction.F15_Write_Multiple_Coils;
		case F16_Write_Multiple_Registers:
			return eWriteFunction.F16_Write_Multiple_Registers;
		case Auto_Write_Coils:
			return eWriteFunction.Auto_Write_Coils;
		case Auto_Write_Register:
			return eWriteFunction.Auto_Write_Register;
		default:
			return null;
		}
	}

	public final eReadWriteFunction asReadWriteFunction()
	{
		switch (this)
		{
		case F23_Read_Write_Multiple_Registers:
			return eReadWriteFunction.F23_Read_Write_Multiple_Registers;
		default:
			return null;
		}
	}

	public final eMaskWriteRegisterFunction asMaskWriteFunction()
	{
		switch (this)
		{
		case F22_Mask_Write_Register:
			return eMaskWriteRegisterFunction.F22_Mask_Write_Register;
		default:
			return null;
		}
	}

	/**
	 * Groups diagnostics, status and UserFunction; all read and write codes give null.
	 */
	public final  eOperationFunction asOperationFunction()
	{
		switch (this)
		{
		case F07_Read_Exception_status:
			return eOperationFunction.F07_Read_Exception_status;
		case F08_Diagnostic:
			return eOperationFunction.F08_Diagnostic;
		case F11_Get_Com_event_counter:
			return eOperationFunction.F11_Get_Com_event_counter;
		case F12_Get_Com_Event_Log:
			return eOperationFunction.F12_Get_Com_Event_Log;
		case F17_Report_Server_ID:
			return eOperationFunction.F17_Report_Server_ID;
		case UserFunction:
			return eOperationFunction.UserFunction;
		default:
			return null;
		}
	}
	public final int getValue() {
		return value;
	}
	/**
	 * Linear search comparing getValue with the argument; e.g. getEnum(0x10) gives
	 * F16_Write_Multiple_Registers, and an unlisted number such as 9 gives null.
	 */
	public static eMBFunction getEnum(int value) {
		for (eMBFunction it : eMBFunction.values()) {
			if (it.getValue() == value)
				return it;
		}
		return null;
	}

	public static String[] getEnumMember() {
		String[] sList = new String[eMBFunction.values().length];
		int i = 0;
		for (eMBFunction it : eMBFunction.values()) {
			sList[i] = it.toString();
			i++;
		}
		return sList;
	}
}
