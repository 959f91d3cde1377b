package PelveBex;

import PelveBex.Enums.eByteOrder;
import PelveBex.Enums.eDataType;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Holds the data for one Modbus transaction: addresses, quantity, payload and byte or bit data.
 * These are read and written directly by package code.
 */
public abstract class ModbusRequest extends OperationRequest {
	/**
	 * The byte and bit data are kept as lists and turned into arrays by the getters, so each call
	 * returns a new array.
	 */
	List<Byte> byteData = new LinkedList<Byte>();
	List<Boolean> bitData = new LinkedList<Boolean>();
	int quantity;
	/**
	 * Requests use AB_CD byte order unless it is changed.
	 */
	eByteOrder byteOrder = eByteOrder.AB_CD;

	ModbusRequest() {
	}

	final int getTransactionId() {
		return transactionId;
	}
	final void setTransactionId(int transId) {
		this.transactionId = transId;
	}
	private int transactionId;

	public eByteOrder getByteOrder() {
		return byteOrder;
	}
	public void setByteOrder(eByteOrder byteOrder) {
		this.byteOrder = byteOrder;
	}
	
	public int getQuantity() {
		return quantity;
	}

	/**
	 * Sets the Quantity, which will be read or written. Please note that this will
	 * used internally from the library. You need only to set this value for Request
	 * you want to send direct (Custom Function, SendRequest() )and want to confirm
	 * the length of the Data! Otherwise there is no need to call this method.
	 * 
	 * 
	 */
	final void setQuantity(int quantity) {

		// A negative quantity is stored as 0 instead of being rejected, so getQuantity never
		// returns a negative value.
		if (quantity < 0) {
			this.quantity = 0;
			return;
		}
		this.quantity = quantity;
	}

	/**
	 * Holds the current request ID for a call to send.
	 */
	String requestId = String.valueOf(UUID.randomUUID());

	/**
	 * Holds the current Startaddress (for read / FC01,2,3,4).
	 */
	int startAddress;

	/**
	 * Holds the end Adress of the address range.
	 */
	int endAddress;

	/**
	 * decoded Writeadress from Payload
	 */
	int writeAddress;

	/**
	 * decoded startaddress from payload.
	 */
	int readAddress;

	/**
	 * Holds the payload of this request.
	 */
	Object payload;

	/**
	 * 'Used to store the starting bit for bit read operations.
	 */
	byte startBit;

	/**
	 * Gets the current startbit for read operations. Valid numbers are here 0 - 31.
	 * 
	 * 
	 */
	public byte getStartBit() {
		return this.startBit;
	}

	/**
	 * Set's the Start bit for Read operations. Valid numbers are 0 - 31.
	 * 
	 * 
	 */
	public void setStartBit(byte newStartBit) {
		// The range 0 to 31 matches the bit positions of a 32-bit value. Values outside it throw,
		// and the stored start bit is left unchanged.
		if (newStartBit < 0 || newStartBit > 31) {
			throw new IllegalArgumentException(
					"The desired startbit is out of range! There are only values between 0 and 31 allowed.");
		}
		this.startBit = newStartBit;
	}

	/**
	 * A Tag Info's ModbusResponse.
	 */
	Object tag;

	/**
	 * Gets the Tag from this request - which will be attached to the result.
	 * 
	 * 
	 */
	public Object getTag() {
		return this.tag;
	}

	/**
	 * Sets the Tag for this request - which will be attached to the result.
	 * 
	 * 
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * The target type for this Request.
	 */
	eDataType targetDatatype;

	/**
	 * Gets the taget DataType of this request.
	 * 
	 * 
	 */
	public eDataType getTarget_Datatype() {
		return targetDatatype;
	}

	/**
	 * Sets the taget DataType of this request.
	 * 
	 * 
	 */
	public void setTarget_Datatype(eDataType type) {
		this.targetDatatype = type;
	}

	/**
	 * Holds the list of bit data.
	 * 
	 * 
	 */
	final boolean[] getBitData() {
		// Returns null only when the list itself is null. An empty list gives an empty array.
		if (this.bitData != null) {
			boolean[] bits = new boolean[this.bitData.size()];
			int count = 0;

			// Copying through a Boolean array unboxes each element, so a null element in the list
			// would throw.
			for (boolean current : this.bitData.toArray(new Boolean[this.bitData.size()])) {
				bits[count++] = current;
			}
			return bits;
		} else {
			return null;
		}
	}

	/**
	 * Holds the Byte list.
	 * 
	 * 
	 */
	final byte[] getByteData() {
		// Same as getBitData: null only when the list is null, an empty array for an empty list.
		if (this.byteData != null) {
			byte[] byteBuffer = new byte[this.byteData.size()];
			int count = 0;
			for (byte current : this.byteData.toArray(new Byte[this.byteData.size()])) {
				byteBuffer[count++] = current;
			}
			return byteBuffer;
		} else {
			return null;
		}
	}

	/**
	 * Set by the boolean adders: the request then holds bits only.
	 */
	Boolean bitMode = false;

	/**
	 * Sets the bit data
	 * 
	 * 
	 */
	final void setBitData(boolean[] newData) {
		// The old contents are replaced, not appended to. A null array throws once the list has
		// been cleared, which leaves it empty.
		this.bitData.clear();
		for (boolean currentValue : newData) {

			bitData.add(currentValue);
		}
	}

	/**
	 * Sets the byte data
	 * 
	 * 
	 */
	final void setByteData(byte[] newData) {
		// The old contents are replaced. A null array throws after the clear, leaving the data
		// empty.
		this.byteData.clear();
		for (byte currentValue : newData) {
			this.byteData.add(currentValue);
		}
	}

	/**
	 * Set by the 16-bit adders. A boxed Boolean, so code that unboxes it needs it to stay non-null.
	 */
	Boolean holds16BitValues = false;
}
