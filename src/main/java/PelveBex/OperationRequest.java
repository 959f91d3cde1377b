/*
 * Holds the target slave ID and the Modbus function of a request and, for user functions, a raw
 * function code and its data bytes. The constructors pick either an operation function mapped to a
 * Modbus function or the fixed UserFunction, and toString builds a short description from the
 * class name, function value and slave ID.
 */
package PelveBex;

import PelveBex.Enums.eMBFunction;
import PelveBex.Enums.eOperationFunction;

import java.util.Locale;

/**
 * A MBCommand used for the MessageExchange between Client and Device.
 * 
 * 
 */
public class OperationRequest {

	private eMBFunction function;

	public int getSlaveID() {
		return slaveID;
	}

	public void setSlaveID(int slaveID) {

		// Only 0 to 247 are accepted, so 248 or -1 throws; the constructors write the field
		// directly and skip this check.
		if (slaveID < 0 || slaveID > 247) {
			throw new IllegalArgumentException(
					"The desired value is out of range! There are only values 0 - 247 allowed.");
		}

		this.slaveID = slaveID;
	}

	int slaveID = 1;

	public eMBFunction getFunction() {
		return this.function;
	}

	public void setFunction(eMBFunction function) {
		this.function = function;
	}

	private int userFunctionCode;

	final int getUserFunctionCode() {
		return this.userFunctionCode;
	}

	final void setUserFunctionCode(int userFunctionCode) {
		this.userFunctionCode = userFunctionCode;
	}

	private byte[] userFunctionData = new byte[0];

	final byte[] getUserFunctionData() {
		return userFunctionData;
	}

	final void setUserFunctionData(byte[] customData) {
		this.userFunctionData = customData;
	}

	/**
	 * Create a new Modbus Command for read requests.
	 * 
	 * 
	 */
	OperationRequest() {

	}

	/**
	 * The operation function is turned into its Modbus function through asMBFunction.
	 */
	OperationRequest(int slaveID, eOperationFunction function) {
		this.function = function.asMBFunction();
		this.slaveID = slaveID;
	}

	/**
	 * Marks the request as a user function, keeping the caller's code and data bytes as given.
	 */
	OperationRequest(int slaveID, int iFunction, byte[] byteBuffer) {
		this.function = eMBFunction.UserFunction;
		this.userFunctionCode = iFunction;
		this.userFunctionData = byteBuffer;
		this.slaveID = slaveID;
	}

	@Override
	public String toString() {

		StringBuilder msg = new StringBuilder();

		msg.append(this.getClass().getName());
		// A function value of 0 leaves out the function part, giving only the class name and slave
		// ID.
		if (this.function.getValue() != 0)
			msg.append(" with Function " + String.valueOf(this.function.getValue()));

		msg.append(" at SlaveID " + String.valueOf(slaveID));

		return String.format(Locale.getDefault(), msg.toString(), new Object());
	}
}
