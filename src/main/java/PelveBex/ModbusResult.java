package PelveBex;

import PelveBex.Enums.eByteOrder;
import PelveBex.Enums.eDataType;
import PelveBex.Enums.eMBFunction;
import PelveBex.Enums.eRegisterMode;

/**
 * The Results from an IO on the Serial Interface.
 */
public abstract class ModbusResult extends OperationResult {

	/**
	 * Package-private constructor: only code in this package can create results.
	 */
	ModbusResult() {
	}

	final int getTransactionId() {
		return this.transactionId;
	}

	final void setTransactionId(int transId) {
		this.transactionId = transId;
	}

	private int transactionId;

	/**
	 * MBFunction which resultet in this data.
	 */
	eMBFunction function;

	/**
	 * Holds the current Info (hex) about the registermode.
	 */
	eRegisterMode registerMode = eRegisterMode._16Bit;

	/**
	 * Gets the Registermode for this result.
	 * 
	 * 
	 */
	public eRegisterMode getRegisterMode() {
		return this.registerMode;
	}

	/**
	 * decoded startaddress from payload
	 */
	int readAddress;

	public int getReadAddress() {
		return readAddress;
	}

	/**
	 * decoded Writeadress from Payload
	 */
	int writeAddress;

	public int getWriteAddress() {
		return writeAddress;
	}

	eByteOrder byteOrder = eByteOrder.AB_CD;
	/**
	 * 'Determine the quantity - also used for readbit later..
	 */
	int quantity;

	/**
	 * Gets the quantity of Data in this modbus transaction.
	 * 
	 * 
	 */
	public int getQuantity() {
		return this.quantity;
	}

	/**
	 * 'our startbit for the readbit function...
	 */
	byte startBit;

	/**
	 * Gets the startbit from this response.
	 * 
	 * 
	 */
	public byte getStartBit() {
		return this.startBit;
	}

	/**
	 * "Used for recoding Fehlerquality
	 */
	int errorCode = 0;

	/**
	 * Hex Buffer later used as string for this result.
	 */
	byte[] byteBuffer;

	/**
	 * Bit buffer used for boolean results.
	 */
	boolean[] bitBuffer;

	/**
	 * A Tag Info's ModbusResponse.
	 */
	Object tag;

	/**
	 * The Target Datatype for this Result.
	 */
	eDataType targetDatatype;

	/**
	 * Gets the Target Datatype for this Result.
	 * 
	 * 
	 */

	public eDataType getTarget_Datatype() {
		return targetDatatype;
	}

	/**
	 * Gets the current ModbusFunction wich was executed.
	 * 
	 * 
	 */

	public eMBFunction getFunction() {
		return function;
	}

	/**
	 * Returns the Buffer for this Request. *
	 * 
	 * 
	 */
	public Object getBuffer() {
		// The target datatype decides which buffer is returned. It must be set before this call,
		// because a null targetDatatype throws.
		if (targetDatatype.equals(eDataType.BOOLEAN)) {
			return this.bitBuffer;
		} else {
			return this.byteBuffer;
		}
	}

	final void setBuffer(Object buffer) {
		// The cast must match targetDatatype: a boolean[] for BOOLEAN and a byte[] for everything
		// else. A mismatch throws ClassCastException.
		if (targetDatatype.equals(eDataType.BOOLEAN)) {
			this.bitBuffer = (boolean[]) buffer;
		} else {
			this.byteBuffer = (byte[]) buffer;
		}
	}

	/**
	 * Object containing the TAG from our Operation Info object.
	 * 
	 * 
	 */
	public Object getTag() {
		return this.tag;
	}
}
