/*
 * Category enum for the eMBFunction codes that are neither plain reads nor writes: exception
 * status, diagnostics, event counter and log, server ID, and UserFunction. Each value is copied
 * from the matching eMBFunction constant when this enum initializes, so codes are defined once;
 * asMBFunction and eMBFunction.asOperationFunction convert between the two.
 */
package PelveBex.Enums;

public enum eOperationFunction {
	F07_Read_Exception_status(eMBFunction.F07_Read_Exception_status.getValue()),
	F08_Diagnostic(eMBFunction.F08_Diagnostic.getValue()),
	F11_Get_Com_event_counter(eMBFunction.F11_Get_Com_event_counter.getValue()),
	F12_Get_Com_Event_Log(eMBFunction.F12_Get_Com_Event_Log.getValue()),
	F17_Report_Server_ID(eMBFunction.F17_Report_Server_ID.getValue()),
	UserFunction(eMBFunction.UserFunction.getValue());

	private final int value;

	eOperationFunction (int value) {
		this.value =  value;
	}

	public final int getValue() {
		return this.value;
	}
	
	public static String[] getEnumMember() {
		String[] sList = new String[eOperationFunction.values().length];
		int i = 0;
		for (eOperationFunction it : eOperationFunction.values()) {
			sList[i] = it.toString();
			i++;
		}
		return sList;
	}
	
	/**
	 * Maps each of the six constants to its same-named eMBFunction, e.g. UserFunction to
	 * eMBFunction.UserFunction, value 9999.
	 */
	public final eMBFunction asMBFunction()
	{
		switch (this)
		{
		case F07_Read_Exception_status:
			return eMBFunction.F07_Read_Exception_status;
		case F08_Diagnostic:
			return eMBFunction.F08_Diagnostic;
		case F11_Get_Com_event_counter:
			return eMBFunction.F11_Get_Com_event_counter;
		case F12_Get_Com_Event_Log:
			return eMBFunction.F12_Get_Com_Event_Log;
		case F17_Report_Server_ID:
			return eMBFunction.F17_Report_Server_ID;
		case UserFunction:
			return eMBFunction.UserFunction;
		default:
			return null;
		}
	}
}
