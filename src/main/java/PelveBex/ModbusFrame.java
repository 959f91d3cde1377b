package PelveBex;

import PelveBex.Enums.eMBFunction;
import PelveBex.Enums.eRegisterMode;
import PelveBex.Enums.eTypeOfCommunication;

/*
 * ModbusFrame is the class responsible for building and parsing modbus
 * frames/data.
 */
final class ModbusFrame {
	/* transaction id */
	private int transactionId;
	/* raw received data */
	private byte[] receivedFrame;
	/* data frame */
	private byte[] data = new byte[0];
	/* quantity of coils/registers (or byte count of the data) */
	private int quantity = 0;
	/* the type of the communication */
	private eTypeOfCommunication communicationType;
	/* the read address (for instance in function code 0x04) */
	private int readAddress;
	/* the write address of the register(s) or coils */
	private int address;
	/* the modbus function code */
	private int functionCode;
	/* the modbus sub-function code (for instance in function code 0x08) */
	private int subFunction;
	/* the user defined function code (for user defined function code) */
	private int userFunction;
	/* Modbus unit(device) ID */
	private int unitId;
	/* byte count of the data field of a received request */
	private int length;
	/* the register mode(16/32 bit) */
	private eRegisterMode registerMode = eRegisterMode._16Bit;
	/* the size of the received/transmitted register(s) */
	private int registerSize = 2;

	/*
	 * ModbusFrame constructor
	 * 
	 * @param communicationType=type of the communication connection
	 * 
	 * @param registerMode=16/32 bit
	 */
	ModbusFrame(eTypeOfCommunication communicationType,
			eRegisterMode registerMode) {
		this.communicationType = communicationType;
		this.registerMode = registerMode;
		/* register size is 4 bytes in 32 bit mode */
		registerSize = (this.registerMode.equals(eRegisterMode._32Bit)) ? 4 : 2;
	}

	/* getter/setters for class fields */
	final eRegisterMode getRegisterMode() {
		return this.registerMode;
	}

	final byte[] getData() {
		return data;
	}

	final void setData(byte[] data) {
		this.data = data;
	}

	final byte[] getReceivedFrame() {
		return receivedFrame;
	}

	final int getQuantity() {
		return quantity;
	}

	final void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	final int getTransactionId() {
		return transactionId;
	}

	final int getUnitId() {
		return unitId;
	}

	final void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	final int getReadAddress() {
		return readAddress;
	}

	final void setReadAddress(int readAddress) {
		this.readAddress = readAddress;
	}

	final int getAddress() {
		return address;
	}

	final void setAddress(int address) {
		this.address = address;
	}

	final int getFunctionCode() {
		return functionCode;
	}

	final void setFunctionCode(int functionCode) {
		this.functionCode = functionCode;
	}

	final int getSubFunction() {
		return subFunction;
	}

	final void setSubFunction(int subFunction) {
		this.subFunction = subFunction;
	}

	final byte getUserFunction() {
		return (byte) userFunction;
	}

	final void setUserFunction(byte userFunction) {
		this.userFunction = userFunction;
	}

	final int getSequenceNumber() {
		return transactionId;
	}

	/*
	 * the method which assembles data frame which will be transmitted to
	 * server.
	 * 
	 * @param transactionId=transaction ID
	 */
	final void buildRequest(int transactionId) {
		this.transactionId = transactionId;
		switch (communicationType) {
		case TCP:
		case UDP:
			/* keep the raw data before it is wrapped into a frame */
			receivedFrame = data;
			/* length of the frame to be sent */
			int messageLen = -1;
			/* number of the registers to be written */
			int dataLength;
			eMBFunction function = eMBFunction.getEnum(functionCode);
			if (function != null)
				switch (function) {
				case F01_Read_Coils:
				case F02_Read_Discrete_Inputs:
				case F03_Read_Holding_Registers:
				case F04_Read_Input_Register:
					// The 6-byte MBAP header is followed by unit id, function code, and a 2-byte
					// address and 2-byte quantity.
					messageLen = 6 + 6;
					break;
				case F05_Write_Single_Coil:
				case F06_Write_Single_Register:
					// Both 16-bit and 32-bit single writes take their size from data.length, so
					// data must hold 2 or 4 value bytes to match registerMode.
					messageLen = 6 + data.length + 4;
					break;
				case F07_Read_Exception_status:
				case F11_Get_Com_event_counter:
				case F12_Get_Com_Event_Log:
				case F17_Report_Server_ID:
					messageLen = 8;
					break;
				case F08_Diagnostic:
					messageLen = 10 + data.length;
					break;
				case F15_Write_Multiple_Coils:
				case F16_Write_Multiple_Registers:
					// The 7 bytes are unit id, function code, address, quantity and byte count;
					// data.length supplies the value bytes.
					messageLen = 6 + data.length + 7;
					break;
				case F22_Mask_Write_Register:
					messageLen = 14;
					break;
				case F23_Read_Write_Multiple_Registers:
					// On top of the F15/F16 layout, 4 more bytes carry the read address and read
					// quantity.
					messageLen = 6 + data.length + 7 + 4;
					break;
				case UserFunction:
					// The user function frame holds only unit id and function code before the raw
					// payload.
					messageLen = 6 + (data == null ? 0 : data.length) + 2;
					break;
				default:
					break;
				}
			/* create frame (byte array) */
			byte[] frameTCP = new byte[messageLen];

			/* increment transaction id */
			this.transactionId++;
			if (this.transactionId > 255)
				this.transactionId = 1;
			// Only the low byte of the transaction id is written, which is why the id wraps from
			// 255 back to 1; byte 0 stays zero.
			frameTCP[1] = (byte) this.transactionId;
			/* protocol id and the high length byte stay zero */
			/* length */
			frameTCP[5] = (byte) (messageLen - 6);
			/* unit id */
			frameTCP[6] = (byte) unitId;
			/* function code */
			if (functionCode == eMBFunction.UserFunction.getValue())
				frameTCP[7] = (byte) userFunction;
			else
				frameTCP[7] = (byte) functionCode;
			/* message field */
			/* (if function is not null) */
			if (function != null)
				switch (function) {
				case F01_Read_Coils:
				case F02_Read_Discrete_Inputs:
				case F03_Read_Holding_Registers:
				case F04_Read_Input_Register:
					/* reading address */
					frameTCP[8] = (byte) (readAddress / 256);
					/* reading address */
					frameTCP[9] = (byte) (readAddress % 256);
					/* number of coils/registers to read */
					frameTCP[10] = (byte) (quantity / 256);
					/* number of coils/registers to read */
					frameTCP[11] = (byte) (quantity % 256);
					break;
				case F05_Write_Single_Coil:
					/* register address */
					frameTCP[8] = (byte) (address / 256);
					/* register address */
					frameTCP[9] = (byte) (address % 256);
					/* value bytes */
					frameTCP[10] = data[0];
					frameTCP[11] = data[1];
					break;
				case F06_Write_Single_Register:
					/* register address */
					frameTCP[8] = (byte) (address / 256);
					/* register address */
					frameTCP[9] = (byte) (address % 256);
					/* value bytes */
					frameTCP[10] = data[0];
					frameTCP[11] = data[1];
					/* if 32 bit mode add 2 more bytes */
					if (registerMode.equals(eRegisterMode._32Bit)) {
						frameTCP[12] = data[2];
						frameTCP[13] = data[3];
					}
					break;
				case F08_Diagnostic:
					/* sub function code */
					frameTCP[8] = (byte) (subFunction / 256);
					/* sub function code */
					frameTCP[9] = (byte) (subFunction % 256);
					/* copy the data */
					System.arraycopy(data, 0, frameTCP, 10, data.length);
					break;
				case F15_Write_Multiple_Coils:
					/* register address */
					frameTCP[8] = (byte) (address / 256);
					/* register address */
					frameTCP[9] = (byte) (address % 256);
					/* number of coils to write */
					frameTCP[10] = (byte) (quantity / 256);
					/* number of coils to write */
					frameTCP[11] = (byte) (quantity % 256);
					/* number of bytes to be written in device */
					frameTCP[12] = (byte) (quantity / 8
							+ ((quantity % 8 == 0) ? 0 : 1));
					/* copy the values to the message */
					System.arraycopy(data, 0, frameTCP, 13, data.length);
					break;
				case F16_Write_Multiple_Registers:
					/* register address */
					frameTCP[8] = (byte) (address / 256);
					/* register address */
					frameTCP[9] = (byte) (address % 256);
					/* number of the registers to be written */
					dataLength = (data == null) ? 0 : data.length
							/ registerSize;
					frameTCP[10] = (byte) (dataLength / 256);
					/* number of the registers to be written */
					frameTCP[11] = (byte) (dataLength % 256);
					/* number of bytes to be written in device */
					frameTCP[12] = (byte) (dataLength * registerSize);
					/* copy the data */
					System.arraycopy(data, 0, frameTCP, 13, dataLength
							* registerSize);
					// quantity is overwritten with the register count so the caller can compare it
					// with the response echo.
					quantity = dataLength;
					break;
				case F22_Mask_Write_Register:
					/* register address */
					frameTCP[8] = (byte) (address / 256);
					/* register address */
					frameTCP[9] = (byte) (address % 256);
					/* and mask, or mask */
					frameTCP[10] = data[0];
					frameTCP[11] = data[1];
					frameTCP[12] = data[2];
					frameTCP[13] = data[3];
					break;
				case F23_Read_Write_Multiple_Registers:
					/* reading address */
					frameTCP[8] = (byte) (readAddress / 256);
					/* reading address */
					frameTCP[9] = (byte) (readAddress % 256);
					/* number of registers to read */
					frameTCP[10] = (byte) (quantity / 256);
					/* number of registers to read */
					frameTCP[11] = (byte) (quantity % 256);
					/* address of the registers to be written */
					frameTCP[12] = (byte) (address / 256);
					/* address of the registers to be written */
					frameTCP[13] = (byte) (address % 256);
					dataLength = (data == null) ? 0 : data.length
							/ (registerSize);
					/* number of the registers to be written */
					frameTCP[14] = (byte) (dataLength / 256);
					/* number of the registers to be written */
					frameTCP[15] = (byte) (dataLength % 256);
					/* number of bytes to be written in device */
					frameTCP[16] = (byte) (dataLength * registerSize);
					/* copy the data */
					System.arraycopy(data, 0, frameTCP, 17, dataLength
							* registerSize);
					break;
				case UserFunction:
					System.arraycopy(data, 0, frameTCP, 8, data.length);
					break;
				default:
					break;
				}
			/* copy the Frame into the data array */
			data = frameTCP;
			break;
		case RTU:
		case ASCII:
			/* keep the raw data before it is wrapped into a frame */
			receivedFrame = data;
			messageLen = -1;
			function = eMBFunction.getEnum(functionCode);
			if (function != null)
				switch (function) {
				case F01_Read_Coils:
				case F02_Read_Discrete_Inputs:
				case F03_Read_Holding_Registers:
				case F04_Read_Input_Register:
					messageLen = 6;
					break;
				case F05_Write_Single_Coil:
				case F06_Write_Single_Register:
					// RTU/ASCII frames have no MBAP header; this length excludes the check bytes
					// that are appended below.
					messageLen = data.length + 4;
					break;
				case F07_Read_Exception_status:
				case F11_Get_Com_event_counter:
				case F12_Get_Com_Event_Log:
				case F17_Report_Server_ID:
					messageLen = 2;
					break;
				case F08_Diagnostic:
					messageLen = data.length + 4;
					break;
				case F15_Write_Multiple_Coils:
				case F16_Write_Multiple_Registers:
					messageLen = data.length + 7;
					break;
				case F22_Mask_Write_Register:
					messageLen = 8;
					break;
				case F23_Read_Write_Multiple_Registers:
					messageLen = data.length + 11;
					break;
				case UserFunction:
					messageLen = ((data == null) ? 0 : data.length) + 2;
					break;
				default:
					break;
				}
			/* create frame (byte array) */
			byte[] frame = new byte[messageLen];

			/* unit id */
			frame[0] = (byte) unitId;
			/* function code */
			if (functionCode == eMBFunction.UserFunction.getValue())
				frame[1] = (byte) this.userFunction;
			else
				frame[1] = (byte) this.functionCode;
			/* message body field */
			/* (if function is not null) */
			if (function != null)
				switch (function) {
				case F01_Read_Coils:
				case F02_Read_Discrete_Inputs:
				case F03_Read_Holding_Registers:
				case F04_Read_Input_Register:
					/* reading address */
					frame[2] = (byte) (readAddress / 256);
					/* reading address */
					frame[3] = (byte) (readAddress % 256);
					/* number of coils/registers to read */
					frame[4] = (byte) (quantity / 256);
					/* number of coils/registers to read */
					frame[5] = (byte) (quantity % 256);
					break;
				case F05_Write_Single_Coil:
					/* register address */
					frame[2] = (byte) (address / 256);
					/* register address */
					frame[3] = (byte) (address % 256);
					/* value bytes */
					frame[4] = data[0];
					frame[5] = data[1];
					break;
				case F06_Write_Single_Register:
					/* register address */
					frame[2] = (byte) (address / 256);
					/* register address */
					frame[3] = (byte) (address % 256);
					/* value bytes */
					frame[4] = data[0];
					frame[5] = data[1];
					/* if 32 bit mode add 2 more bytes */
					if (registerMode.equals(eRegisterMode._32Bit)) {
						frame[6] = data[2];
						frame[7] = data[3];
					}
					break;
				case F08_Diagnostic:
					/* sub function code */
					frame[2] = (byte) (subFunction / 256);
					/* sub function code */
					frame[3] = (byte) (subFunction % 256);
					/* copy the data */
					System.arraycopy(data, 0, frame, 4, data.length);
					break;
				case F15_Write_Multiple_Coils:
					/* register address */
					frame[2] = (byte) (address / 256);
					/* register address */
					frame[3] = (byte) (address % 256);
					/* number of coils to write */
					frame[4] = (byte) (quantity / 256);
					/* number of coils to write */
					frame[5] = (byte) (quantity % 256);
					/* number of bytes to write */
					frame[6] = (byte) (quantity / 8
							+ ((quantity % 8 == 0) ? 0 : 1));
					/* copy the values to the message */
					System.arraycopy(data, 0, frame, 7, data.length);
					break;
				case F16_Write_Multiple_Registers:
					/* register address */
					frame[2] = (byte) (address / 256);
					/* register address */
					frame[3] = (byte) (address % 256);
					/* number of the registers to be written */
					dataLength = (data == null) ? 0 : data.length
							/ (registerSize);
					frame[4] = (byte) (dataLength / 256);
					/* number of the registers to be written */
					frame[5] = (byte) (dataLength % 256);
					/* number of bytes to be written in device */
					frame[6] = (byte) (dataLength * registerSize);
					/* copy the data */
					System.arraycopy(data, 0, frame, 7, dataLength
							* registerSize);
					quantity = dataLength;
					break;
				case F22_Mask_Write_Register:
					/* register address */
					frame[2] = (byte) (address / 256);
					/* register address */
					frame[3] = (byte) (address % 256);
					/* and mask, or mask */
					frame[4] = data[0];
					frame[5] = data[1];
					frame[6] = data[2];
					frame[7] = data[3];
					break;
				case F23_Read_Write_Multiple_Registers:
					/* reading address */
					frame[2] = (byte) (readAddress / 256);
					/* reading address */
					frame[3] = (byte) (readAddress % 256);
					/* number of registers to read */
					frame[4] = (byte) (quantity / 256);
					/* number of registers to read */
					frame[5] = (byte) (quantity % 256);
					/* address of the registers to be written */
					frame[6] = (byte) (address / 256);
					/* address of the registers to be written */
					frame[7] = (byte) (address % 256);
					/* number of the registers to be written */
					dataLength = (data == null) ? 0 : data.length
							/ (registerSize);
					frame[8] = (byte) (dataLength / 256);
					/* number of the registers to be written */
					frame[9] = (byte) (dataLength % 256);
					/* number of bytes to be written in device */
					frame[10] = (byte) (dataLength * registerSize);
					/* copy the data */
					System.arraycopy(data, 0, frame, 11, dataLength
							* registerSize);
					break;
				case UserFunction:
					System.arraycopy(data, 0, frame, 2, data.length);
					break;
				default:
					break;
				}
			/* append the check bytes */
			if (communicationType == eTypeOfCommunication.RTU) {
				byte[] crc = computeCrc16(frame);
				data = new byte[frame.length + 2];
				/* copy the crc check bytes the end of the data */
				System.arraycopy(crc, 0, data, frame.length, 2);
			} else {
				byte lrc = computeLrc(frame);
				data = new byte[frame.length + 1];
				data[data.length - 1] = lrc;
			}
			/* copy frame bytes into data byte array */
			System.arraycopy(frame, 0, data, 0, frame.length);

			break;
		}
	}

	/*
	 * the method which parses response data (data which is received from modbus
	 * server). Response (slave) frame.
	 * 
	 * @param frame=frame in byte array format
	 */
	final boolean parseResponse(byte[] frame) {
		/* for function code values look to: eMBFunction class */
		switch (communicationType) {
		case TCP:
		case UDP:
			/* check if the frame length valid */
			if (frame == null || frame.length < 9)
				return false;
			else {
				/* save the received frame into raw binary array */
				receivedFrame = frame;
				/* get transaction ID */
				transactionId = core.toUnsigned(frame[1]);
				/* get the unit ID */
				unitId = core.toUnsigned(frame[6]);
				/* get function code */
				functionCode = core.toUnsigned(frame[7]);
				/* convert the functionCode to eMBFunction enum */
				eMBFunction function = eMBFunction.getEnum(functionCode);
				if (function != null)
					switch (function) {
					case F01_Read_Coils:
					case F02_Read_Discrete_Inputs:
					case F03_Read_Holding_Registers:
					case F04_Read_Input_Register:
						/* byte count */
						this.quantity = core.toUnsigned(frame[8]);
						// The declared byte count is checked against the frame so the copy can't
						// read past its end.
						if (frame.length < this.quantity + 9)
							return false;
						data = new byte[this.quantity];
						System.arraycopy(frame, 9, data, 0, this.quantity);
						break;
					case F05_Write_Single_Coil:
					case F06_Write_Single_Register:
						// quantity still holds its value from before this response, so the check
						// that counts is frame.length < 12.
						if (frame.length < this.quantity + 8 || frame.length < 12)
							return false;
						/* get the address of register(s) or values of binary */
						this.address = (core.toUnsigned(frame[8]) << 8)
								+ (core.toUnsigned(frame[9]));
						/* the value bytes */
						data = new byte[registerSize];
						data[0] = frame[10];
						data[1] = frame[11];
						/* if 32 bit mode add 2 more bytes */
						if (functionCode == eMBFunction.F06_Write_Single_Register
								.getValue()
								&& registerMode.equals(eRegisterMode._32Bit)) {
							if (frame.length < 14)
								return false;
							data[2] = frame[12];
							data[3] = frame[13];
						}
						break;
					case F07_Read_Exception_status:
						quantity = 1;
						if (frame.length < quantity + 7)
							return false;
						data = new byte[quantity];
						System.arraycopy(frame, 8, data, 0, quantity);
						break;
					case F08_Diagnostic:
						if (frame.length < 10)
							return false;
						subFunction = (core.toUnsigned(frame[8]) << 8)
								+ (core.toUnsigned(frame[9]));
						// Everything after the sub-function is taken as data, so the buffer may be
						// empty.
						data = new byte[frame.length - 10];
						System.arraycopy(frame, 10, data, 0, data.length);
						break;
					case F11_Get_Com_event_counter:
						quantity = 4;
						if (frame.length < quantity + 8)
							return false;
						this.data = new byte[quantity];
						System.arraycopy(frame, 8, data, 0, quantity);
						break;
					case F12_Get_Com_Event_Log:
						// quantity comes from the byte at offset 8, and that same byte is included
						// in the copied data.
						quantity = core.toUnsigned(frame[8]);
						if (frame.length < quantity + 8)
							return false;
						this.data = new byte[quantity];
						System.arraycopy(frame, 8, data, 0, quantity);
						break;
					case F15_Write_Multiple_Coils:
					case F16_Write_Multiple_Registers:
						// A short F15/F16 echo leaves address and quantity unchanged and still
						// returns true.
						if (frame.length >= 12) {
							/* the address of register(s) or values written */
							address = (core.toUnsigned(frame[8]) << 8)
									+ (core.toUnsigned(frame[9]));
							/* the quantity written */
							quantity = (core.toUnsigned(frame[10]) << 8)
									+ (core.toUnsigned(frame[11]));
						}
						break;
					case F17_Report_Server_ID:
						quantity = core.toUnsigned(frame[8]);
						if (frame.length < quantity + 8)
							return false;
						data = new byte[quantity];
						System.arraycopy(frame, 8, data, 0, quantity);
						break;
					case F22_Mask_Write_Register:
						if (frame.length >= 14) {
							address = (core.toUnsigned(frame[8]) << 8)
									+ (core.toUnsigned(frame[9]));
						}
						break;
					case F23_Read_Write_Multiple_Registers:
						/* byte count */
						quantity = core.toUnsigned(frame[8]);
						if (frame.length < quantity + 9)
							return false;
						data = new byte[quantity];
						System.arraycopy(frame, 9, data, 0, quantity);
						/* number of registers read */
						quantity /= registerSize;
						break;
					case UserFunction:
						// A frame shorter than 8 bytes can't reach here, since the check above
						// requires 9.
						this.data = new byte[frame.length - 8];
						System.arraycopy(frame, 8, this.data, 0, this.data.length);
						break;
					default:
						data = new byte[frame.length - 8];
						System.arraycopy(frame, 8, data, 0, data.length);
						break;
					}
			}
			break;
		case RTU:
		case ASCII:
			/* check if the frame length valid */
			if (frame == null || frame.length < 3)
				return false;
			else {
				/* save the received frame into raw binary array */
				receivedFrame = frame;
				/* get the unit ID */
				unitId = core.toUnsigned(frame[0]);
				/* get function code */
				functionCode = core.toUnsigned(frame[1]);
				/* convert the functionCode to eMBFunction enum */
				eMBFunction function = eMBFunction.getEnum(functionCode);
				if (function != null)
					switch (function) {
					case F01_Read_Coils:
					case F02_Read_Discrete_Inputs:
					case F03_Read_Holding_Registers:
					case F04_Read_Input_Register:
						/* byte count */
						this.quantity = core.toUnsigned(frame[2]);
						if (frame.length < this.quantity + 3)
							return false;
						data = new byte[this.quantity];
						System.arraycopy(frame, 3, data, 0, this.quantity);
						break;
					case F05_Write_Single_Coil:
					case F06_Write_Single_Register:
						// quantity here is left over from an earlier call, so the fixed minimum of
						// 6 is what guards the reads.
						if (frame.length < this.quantity + 2 || frame.length < 6)
							return false;
						/* get the address of register(s) or values of binary */
						address = (core.toUnsigned(frame[2]) << 8)
								+ (core.toUnsigned(frame[3]));
						/* the value bytes */
						data = new byte[registerSize];
						data[0] = frame[4];
						data[1] = frame[5];
						/* if 32 bit mode add 2 more bytes */
						if (functionCode == eMBFunction.F06_Write_Single_Register
								.getValue()
								&& registerMode.equals(eRegisterMode._32Bit)) {
							if (frame.length < 8)
								return false;
							data[2] = frame[6];
							data[3] = frame[7];
						}
						break;
					case F07_Read_Exception_status:
						quantity = 1;
						if (frame.length < quantity + 1)
							return false;
						data = new byte[quantity];
						System.arraycopy(frame, 2, data, 0, quantity);
						break;
					case F08_Diagnostic:
						quantity = 2;
						if (frame.length < 4)
							return false;
						subFunction = (core.toUnsigned(frame[2]) << 8)
								+ (core.toUnsigned(frame[3]));
						// In RTU/ASCII only 2 data bytes are taken after the sub-function, and
						// only when the frame is long enough; otherwise data keeps its earlier
						// value.
						if (frame.length >= quantity + 4) {
							// Get the data bytes from the message incoming
							data = new byte[quantity];
							System.arraycopy(frame, 4, data, 0, quantity);
						}
						break;
					case F11_Get_Com_event_counter:
						quantity = 4;
						if (frame.length < quantity + 2)
							return false;
						this.data = new byte[quantity];
						System.arraycopy(frame, 2, data, 0, quantity);
						break;
					case F12_Get_Com_Event_Log:
						quantity = core.toUnsigned(frame[2]);
						if (frame.length < quantity + 2)
							return false;
						this.data = new byte[quantity];
						System.arraycopy(frame, 2, data, 0, quantity);
						break;
					case F15_Write_Multiple_Coils:
					case F16_Write_Multiple_Registers:
						if (frame.length >= 6) {
							/* the address of register(s) or values written */
							address = (core.toUnsigned(frame[2]) << 8)
									+ (core.toUnsigned(frame[3]));
							/* the quantity written */
							quantity = (core.toUnsigned(frame[4]) << 8)
									+ (core.toUnsigned(frame[5]));
						}
						break;
					case F17_Report_Server_ID:
						quantity = core.toUnsigned(frame[2]);
						if (frame.length < quantity + 2)
							return false;
						data = new byte[quantity];
						System.arraycopy(frame, 2, data, 0, quantity);
						break;
					case F22_Mask_Write_Register:
						if (frame.length >= 8) {
							address = (core.toUnsigned(frame[2]) << 8)
									+ (core.toUnsigned(frame[3]));
						}
						break;
					case F23_Read_Write_Multiple_Registers:
						/* byte count */
						quantity = core.toUnsigned(frame[2]);
						if (frame.length < quantity + 3)
							return false;
						data = new byte[quantity];
						System.arraycopy(frame, 3, data, 0, quantity);
						quantity = quantity / registerSize;
						break;
					case UserFunction:
						this.data = new byte[frame.length - 2];
						System.arraycopy(frame, 2, this.data, 0, this.data.length);
						break;
					default:
						data = new byte[frame.length - 2];
						System.arraycopy(frame, 2, this.data, 0, this.data.length);
						break;
					}
			}
			break;
		default:
			return false;
		}
		return true;
	}

	/*
	 * the method which assembles response data frame. Data which will be sent
	 * from slave to master.
	 * 
	 * @param resultData =the modbus result data to be transmitted to client
	 */
	final void buildResponse(ModbusResult resultData) {
		/* for function code values look to: eMBFunction class */
		/* number of data values in the response */
		int dataLength;
		/* length of the whole frame */
		int frameLength;
		switch (communicationType) {
		case TCP:
		case UDP:
			/* get the size of the frame */
			switch (resultData.function) {
			case F01_Read_Coils:
			case F02_Read_Discrete_Inputs:
				dataLength = (resultData.bitBuffer == null) ? 0
						: resultData.bitBuffer.length;
				// The coil bits are packed 8 to a byte after a 9-byte header; core.byteCount gives
				// that byte count.
				frameLength = 9 + core.bytesForBits(0, dataLength);
				break;
			case F03_Read_Holding_Registers:
			case F04_Read_Input_Register:
				dataLength = (resultData.byteBuffer == null) ? 0
						: resultData.byteBuffer.length;
				frameLength = dataLength + 9;
				break;
			case F05_Write_Single_Coil:
			case F06_Write_Single_Register:
			case F15_Write_Multiple_Coils:
			case F16_Write_Multiple_Registers:
				dataLength = (resultData.byteBuffer == null) ? 0
						: resultData.byteBuffer.length;
				// The echo frame is the header plus address plus a value of registerSize bytes: 12
				// in 16-bit mode, 14 in 32-bit mode.
				frameLength = 10 + registerSize;
				break;
			case F08_Diagnostic:
				dataLength = (resultData.byteBuffer == null) ? 0
						: resultData.byteBuffer.length;
				frameLength = dataLength + 10;
				break;
			case F23_Read_Write_Multiple_Registers:
				dataLength = (resultData.byteBuffer == null) ? 0
						: resultData.byteBuffer.length;
				frameLength = dataLength + 9;
				break;
			default:
				dataLength = 0;
				frameLength = 9;
				break;
			}
			/* an exception answer carries only the function code and the error code */
			if (resultData instanceof FunctionCodeResult)
				frameLength = 9;
			/* create a byte array with corresponding length */
			byte[] frameTCP = new byte[frameLength];

			/*
			 * transaction id. what we will send to client is whatever read from
			 * it
			 */
			frameTCP[0] = (byte) (resultData.getTransactionId() >> 8);
			frameTCP[1] = (byte) resultData.getTransactionId();
			/* length of data */
			frameTCP[5] = (byte) (frameLength - 6);
			/* slave id */
			frameTCP[6] = (byte) resultData.slaveID;
			/* function code */
			if (resultData instanceof FunctionCodeResult) {
				/* if result contain error */
				if (resultData.quality != OperationResult.eQuality.GOOD) {
					/* function code */
					frameTCP[7] = (byte) ((((FunctionCodeResult) resultData)
							.getFunctionCode()) + 0x80);
					/* error code */
					frameTCP[8] = (byte) (resultData.getQuality().getValue());
				} else
					/* function code */
					frameTCP[7] = (byte) (((FunctionCodeResult) resultData)
							.getFunctionCode());
			} else {
				/* function code */
				frameTCP[7] = (byte) resultData.getFunction().getValue();
				/* let splitting and putting the data into byte array */
				switch (resultData.function) {
				case F01_Read_Coils:
				case F02_Read_Discrete_Inputs:
					/* number of bytes which have been read in response packet */
					frameTCP[8] = (byte) core.bytesForBits(0, dataLength);
					int bitIndex = 0;
					// Fill each byte with 8 coil values
					for (boolean arrangedBooleanData : resultData.bitBuffer) {
						if (arrangedBooleanData)
							frameTCP[9 + bitIndex / 8] = core.setBit(
									frameTCP[9 + bitIndex / 8], bitIndex % 8);
						bitIndex++;
					}
					break;
				case F03_Read_Holding_Registers:
				case F04_Read_Input_Register:
					/* number of bytes which have been read in response packet */
					frameTCP[8] = (byte) dataLength;
					/* let copy the data from response into the byte array */
					System.arraycopy(resultData.byteBuffer, 0, frameTCP, 9,
							dataLength);
					break;
				case F05_Write_Single_Coil:
					/* the register addresses */
					frameTCP[8] = (byte) (resultData.writeAddress / 256);
					/* the register addresses */
					frameTCP[9] = (byte) (resultData.writeAddress % 256);
					/* the coil value */
					frameTCP[10] = (resultData.bitBuffer[0]) ? (byte) 0xFF
							: (byte) 0x00;
					frameTCP[11] = (byte) 0x00;
					break;
				case F06_Write_Single_Register:
					/* the register addresses */
					frameTCP[8] = (byte) (resultData.writeAddress / 256);
					/* the register addresses */
					frameTCP[9] = (byte) (resultData.writeAddress % 256);
					/* the value bytes */
					frameTCP[10] = resultData.byteBuffer[0];
					frameTCP[11] = resultData.byteBuffer[1];
					if (resultData.getFunction() == eMBFunction.F06_Write_Single_Register
							&& registerMode.equals(eRegisterMode._32Bit)) {
						frameTCP[12] = resultData.byteBuffer[2];
						frameTCP[13] = resultData.byteBuffer[3];
					}
					break;
				case F08_Diagnostic:
					subFunction = ((DiagnosticResult2) resultData).subFunction;
					/* sub function code */
					frameTCP[8] = (byte) (subFunction / 256);
					/* sub function code */
					frameTCP[9] = (byte) (subFunction % 256);
					/* copy the data */
					System.arraycopy(resultData.byteBuffer, 0, frameTCP, 10,
							dataLength);
					break;
				case F15_Write_Multiple_Coils:
					/* the register addresses */
					frameTCP[8] = (byte) (resultData.writeAddress / 256);
					/* the register addresses */
					frameTCP[9] = (byte) (resultData.writeAddress % 256);
					/* the number of values written */
					frameTCP[10] = (byte) (resultData.getQuantity() / 256);
					/* the number of values written */
					frameTCP[11] = (byte) (resultData.getQuantity() % 256);
					break;
				case F16_Write_Multiple_Registers:
					/* the register addresses */
					frameTCP[8] = (byte) (resultData.writeAddress / 256);
					/* the register addresses */
					frameTCP[9] = (byte) (resultData.writeAddress % 256);
					/* the number of registers written */
					int registerCount = (resultData.byteBuffer == null) ? 0
							: resultData.byteBuffer.length / (registerSize);
					frameTCP[10] = (byte) (registerCount / 256);
					/* the number of registers written */
					frameTCP[11] = (byte) (registerCount % 256);
					break;
				case F23_Read_Write_Multiple_Registers:
					/* number of bytes which have been read in response packet */
					frameTCP[8] = (byte) dataLength;
					/* let copy the data from response into the byte array */
					System.arraycopy(resultData.byteBuffer, 0, frameTCP, 9,
							dataLength);
					break;
				default:
					break;
				}
			}
			this.data = frameTCP;
			break;
		case RTU:
		case ASCII:
			/* get the size of the frame */
			switch (resultData.getFunction()) {
			case F01_Read_Coils:
			case F02_Read_Discrete_Inputs:
				dataLength = (resultData.bitBuffer == null) ? 0
						: resultData.bitBuffer.length;
				frameLength = 3 + core.bytesForBits(0, dataLength);
				break;
			case F03_Read_Holding_Registers:
			case F04_Read_Input_Register:
				dataLength = (resultData.byteBuffer == null) ? 0
						: resultData.byteBuffer.length;
				frameLength = dataLength + 3;
				break;
			case F05_Write_Single_Coil:
			case F06_Write_Single_Register:
			case F15_Write_Multiple_Coils:
			case F16_Write_Multiple_Registers:
				dataLength = 0;
				frameLength = 4 + registerSize;
				break;
			case F08_Diagnostic:
				dataLength = (resultData.byteBuffer == null) ? 0
						: resultData.byteBuffer.length;
				frameLength = dataLength + 4;
				break;
			case F23_Read_Write_Multiple_Registers:
				dataLength = (resultData.byteBuffer == null) ? 0
						: resultData.byteBuffer.length;
				frameLength = dataLength + 3;
				break;
			default:
				dataLength = 0;
				frameLength = 3;
				break;
			}
			/* an exception answer carries only the function code and the error code */
			if (resultData instanceof FunctionCodeResult)
				frameLength = 3;
			/* create a byte array with corresponding length */
			byte[] frame = new byte[frameLength];

			/* the slave id */
			frame[0] = (byte) resultData.slaveID;
			/* function code */
			if (resultData instanceof FunctionCodeResult) {
				/* if result contain error */
				if (resultData.getQuality() != OperationResult.eQuality.GOOD) {
					// Error responses set the high bit of the function code, and the quality value
					// follows as the exception code.
					frame[1] = (byte) ((((FunctionCodeResult) resultData)
							.getFunctionCode()) + 0x80);
					// let add error code in the byte array
					frame[2] = (byte) (resultData.getQuality().getValue());
				} else
					frame[1] = (byte) ((FunctionCodeResult) resultData).getFunctionCode();
			} else {
				/* function code */
				frame[1] = (byte) resultData.getFunction().getValue();
				/* let splitting and putting the data into byte array */
				switch (resultData.getFunction()) {
				case F01_Read_Coils:
				case F02_Read_Discrete_Inputs:
					/* number of bytes which have been read in response packet */
					frame[2] = (byte) core.bytesForBits(0, dataLength);
					int bitIndex = 0;
					// Fill each byte with 8 coil values
					for (boolean arrangedBooleanData : resultData.bitBuffer) {
						if (arrangedBooleanData)
							frame[3 + bitIndex / 8] = core.setBit(
									frame[3 + bitIndex / 8], bitIndex % 8);
						bitIndex++;
					}
					break;
				case F03_Read_Holding_Registers:
				case F04_Read_Input_Register:
					/* number of bytes which have been read in response packet */
					frame[2] = (byte) dataLength;
					/* let copy the data from response into the byte array */
					System.arraycopy(resultData.byteBuffer, 0, frame, 3,
							dataLength);
					break;
				case F05_Write_Single_Coil:
					/* the register addresses */
					frame[2] = (byte) (resultData.writeAddress / 256);
					/* the register addresses */
					frame[3] = (byte) (resultData.writeAddress % 256);
					/* the coil value */
					frame[4] = (resultData.bitBuffer[0]) ? (byte) 0xFF
							: (byte) 0x00;
					frame[5] = (byte) 0x00;
					break;
				case F06_Write_Single_Register:
					/* the register addresses */
					frame[2] = (byte) (resultData.writeAddress / 256);
					/* the register addresses */
					frame[3] = (byte) (resultData.writeAddress % 256);
					/* the value bytes */
					frame[4] = resultData.byteBuffer[0];
					frame[5] = resultData.byteBuffer[1];
					if (resultData.getFunction() == eMBFunction.F06_Write_Single_Register
							&& registerMode.equals(eRegisterMode._32Bit)) {
						frame[6] = resultData.byteBuffer[2];
						frame[7] = resultData.byteBuffer[3];
					}
					break;
				case F08_Diagnostic:
					subFunction = ((DiagnosticResult2) resultData).subFunction;
					/* sub-function code */
					frame[2] = (byte) (subFunction / 256);
					/* sub-function code */
					frame[3] = (byte) (subFunction % 256);
					/* copy the data */
					System.arraycopy(resultData.byteBuffer, 0, frame, 4,
							dataLength);
					break;
				case F15_Write_Multiple_Coils:
					/* the register address */
					frame[2] = (byte) (resultData.writeAddress / 256);
					/* the register address */
					frame[3] = (byte) (resultData.writeAddress % 256);
					/* the number of values written */
					frame[4] = (byte) (resultData.quantity / 256);
					/* the number of values written */
					frame[5] = (byte) (resultData.quantity % 256);
					break;
				case F16_Write_Multiple_Registers:
					/* the register address */
					frame[2] = (byte) (resultData.writeAddress / 256);
					/* the register address */
					frame[3] = (byte) (resultData.writeAddress % 256);
					/* the number of registers written */
					int registerCount = (resultData.byteBuffer == null) ? 0
							: resultData.byteBuffer.length / (registerSize);
					frame[4] = (byte) (registerCount / 256);
					/* the number of registers written */
					frame[5] = (byte) (registerCount % 256);
					break;
				case F23_Read_Write_Multiple_Registers:
					/* number of bytes which have been read in response packet */
					frame[2] = (byte) dataLength;
					/* let copy the data from response into the byte array */
					System.arraycopy(resultData.byteBuffer, 0, frame, 3,
							dataLength);
					break;
				default:
					break;
				}
			}
			/* append the check bytes */
			if (communicationType == eTypeOfCommunication.RTU) {
				byte[] crc = computeCrc16(frame);
				data = new byte[frame.length + 2];
				/* copy the crc check bytes the end of the data */
				System.arraycopy(crc, 0, data, frame.length, 2);
			} else {
				byte lrc = computeLrc(frame);
				data = new byte[frame.length + 1];
				data[data.length - 1] = lrc;
			}
			/* copy frame bytes into data byte array */
			System.arraycopy(frame, 0, data, 0, frame.length);
			break;
		}
	}

	/*
	 * the method which parses request data (data which is received from modbus
	 * client). Request (master) frame.
	 * 
	 * @param frame
	 */
	final boolean parseRequest(byte[] frame) {
		/* for function code values look to: eMBFunction class */
		switch (communicationType) {
		case TCP:
		case UDP:
			// check if the frame length valid
			if (frame == null || frame.length < 8)
				return false;
			else {
				// save the received frame into raw binary array
				receivedFrame = frame;
				// get transaction ID
				transactionId = (core.toUnsigned(frame[0]) << 8) | core.toUnsigned(frame[1]);
				// get the unit ID
				unitId = core.toUnsigned(frame[6]);
				// get function code
				functionCode = core.toUnsigned(frame[7]);
				// convert the functionCode to eMBFunction enum
				eMBFunction function = eMBFunction.getEnum(functionCode);
				if (function != null)
					switch (function) {
					case F01_Read_Coils:
					case F02_Read_Discrete_Inputs:
					case F03_Read_Holding_Registers:
					case F04_Read_Input_Register:
						// check if the frame length valid
						if (frame.length < 12)
							return false;
						// get the reading start address
						readAddress = (core.toUnsigned(frame[8]) << 8)
								+ (core.toUnsigned(frame[9]));
						// the number of values which should be read from
						// server
						quantity = (core.toUnsigned(frame[10]) << 8)
								+ (core.toUnsigned(frame[11]));
						break;
					case F05_Write_Single_Coil:
					case F06_Write_Single_Register:
						// check if the frame length valid
						if (frame.length < 12)
							return false;
						// get the address of register(s) or values of binary
						address = (core.toUnsigned(frame[8]) << 8)
								+ (core.toUnsigned(frame[9]));
						// the value bytes
						data = new byte[registerSize];
						data[0] = frame[10];
						data[1] = frame[11];
						// if 32 bit mode add 2 more bytes
						if (functionCode == eMBFunction.F06_Write_Single_Register
								.getValue()
								&& registerMode.equals(eRegisterMode._32Bit)) {
							// check if the frame length is valid
							if (frame.length < 14)
								return false;
							data[2] = frame[12];
							data[3] = frame[13];
						}
						break;
					case F08_Diagnostic:
						// check if the frame length valid
						if (frame.length < 10)
							return false;
						// get sub-function
						subFunction = (core.toUnsigned(frame[8]) << 8)
								+ (core.toUnsigned(frame[9]));
						length = frame.length - 10;
						data = new byte[length];
						System.arraycopy(frame, 10, data, 0, length);
						break;
					case F15_Write_Multiple_Coils:
						// check if the frame length valid
						if (frame.length < 13)
							return false;
						// get the writing start address
						address = (core.toUnsigned(frame[8]) << 8)
								+ (core.toUnsigned(frame[9]));
						// the number of values to be written
						quantity = (core.toUnsigned(frame[10]) << 8)
								+ (core.toUnsigned(frame[11]));
						// number of bytes to be written in server
						length = core.toUnsigned(frame[12]);
						if (frame.length < length + 13)
							return false;
						data = new byte[length];
						// copy the data into the array
						System.arraycopy(frame, 13, data, 0, length);
						break;
					case F16_Write_Multiple_Registers:
						// check if the frame length valid
						if (frame.length < (registerMode
								.equals(eRegisterMode._32Bit) ? 14 : 13))
							return false;
						// get the writing start address
						address = (core.toUnsigned(frame[8]) << 8)
								+ (core.toUnsigned(frame[9]));
						// the number of registers to be written
						quantity = (core.toUnsigned(frame[10]) << 8)
								+ (core.toUnsigned(frame[11]));
						// number of bytes to be written in server
						length = core.toUnsigned(frame[12]);
						if (frame.length < length + 13)
							return false;
						data = new byte[length];
						// copy the data into the array
						System.arraycopy(frame, 13, data, 0, length);
						break;
					case F23_Read_Write_Multiple_Registers:
						// check if the frame length valid
						if (frame.length < (registerMode
								.equals(eRegisterMode._32Bit) ? 18 : 17))
							return false;
						// get the reading start address
						readAddress = (core.toUnsigned(frame[8]) << 8)
								+ (core.toUnsigned(frame[9]));
						// the number of registers which should be read from
						// server
						quantity = (core.toUnsigned(frame[10]) << 8)
								+ (core.toUnsigned(frame[11]));
						// the address of registers which should be written
						address = (core.toUnsigned(frame[12]) << 8)
								+ (core.toUnsigned(frame[13]));
						// the number of bytes
						length = core.toUnsigned(frame[16]);
						if (frame.length < length + 17)
							return false;
						data = new byte[length];
						// copy the data into the array
						System.arraycopy(frame, 17, data, 0, length);
						break;
					default:
						break;
					}
			}
			break;
		case RTU:
		case ASCII:
			// check if the frame length valid
			if (frame == null || frame.length < 2)
				return false;
			else {
				// save the received frame into raw binary array
				receivedFrame = frame;
				// transaction ID takes the unit ID
				transactionId = core.toUnsigned(frame[0]);
				// get the unit ID
				unitId = core.toUnsigned(frame[0]);
				// get function code
				functionCode = core.toUnsigned(frame[1]);
				// convert the functionCode to eMBFunction enum
				eMBFunction function = eMBFunction.getEnum(functionCode);
				if (function != null)
					switch (function) {
					case F01_Read_Coils:
					case F02_Read_Discrete_Inputs:
					case F03_Read_Holding_Registers:
					case F04_Read_Input_Register:
						// check if the frame length valid
						if (frame.length < 7)
							return false;
						// get the reading start address
						readAddress = (core.toUnsigned(frame[2]) << 8)
								+ (core.toUnsigned(frame[3]));
						// the number of values which should be read from
						// server
						quantity = (core.toUnsigned(frame[4]) << 8)
								+ (core.toUnsigned(frame[5]));
						break;
					case F05_Write_Single_Coil:
					case F06_Write_Single_Register:
						// check if the frame length valid
						if (frame.length < 7)
							return false;
						// get the address of register(s) or values of binary
						address = (core.toUnsigned(frame[2]) << 8)
								+ (core.toUnsigned(frame[3]));
						// the value bytes
						data = new byte[registerSize];
						data[0] = frame[4];
						data[1] = frame[5];
						// if 32 bit mode add 2 more bytes
						if (functionCode == eMBFunction.F06_Write_Single_Register
								.getValue()
								&& registerMode.equals(eRegisterMode._32Bit)) {
							// check if the frame length is valid
							if (frame.length < 8)
								return false;
							data[2] = frame[6];
							data[3] = frame[7];
						}
						break;
					case F08_Diagnostic:
						// get sub-function
						// check if the frame length valid
						if (frame.length < 5)
							return false;
						subFunction = (core.toUnsigned(frame[2]) << 8)
								+ (core.toUnsigned(frame[3]));
						// The check bytes (RTU: CRC, ASCII: LRC) are left out of the data, while
						// the copy starts at offset 4.
						length = frame.length - (communicationType == eTypeOfCommunication.RTU ? 6 : 5);
						data = new byte[length];
						System.arraycopy(frame, 4, data, 0, length);
						break;
					case F15_Write_Multiple_Coils:
						// check if the frame length valid
						if (frame.length < 7)
							return false;
						// get the writing start address
						address = (core.toUnsigned(frame[2]) << 8)
								+ (core.toUnsigned(frame[3]));
						// the number of values to be written
						quantity = (core.toUnsigned(frame[4]) << 8)
								+ (core.toUnsigned(frame[5]));
						// number of bytes to be written in server
						length = core.toUnsigned(frame[6]);
						if (frame.length < length + 7)
							return false;
						data = new byte[length];
						// copy the data into the array
						System.arraycopy(frame, 7, data, 0, length);
						break;
					case F16_Write_Multiple_Registers:
						// check if the frame length valid
						if (frame.length < (registerMode
								.equals(eRegisterMode._32Bit) ? 9 : 7))
							return false;
						// get the writing start address
						address = (core.toUnsigned(frame[2]) << 8)
								+ (core.toUnsigned(frame[3]));
						// the number of registers to be written
						quantity = (core.toUnsigned(frame[4]) << 8)
								+ (core.toUnsigned(frame[5]));
						// number of bytes to be written in server
						length = core.toUnsigned(frame[6]);
						if (frame.length < length + 7)
							return false;
						data = new byte[length];
						// copy the data into the array
						System.arraycopy(frame, 7, data, 0, length);
						break;
					case F23_Read_Write_Multiple_Registers:
						// check if the frame length valid
						if (frame.length < (registerMode
								.equals(eRegisterMode._32Bit) ? 13 : 11))
							return false;
						// get the reading start address
						readAddress = (core.toUnsigned(frame[2]) << 8)
								+ (core.toUnsigned(frame[3]));
						// the number of registers which should be read from
						// server
						quantity = (core.toUnsigned(frame[4]) << 8)
								+ (core.toUnsigned(frame[5]));
						// the address of registers which should be written
						address = (core.toUnsigned(frame[6]) << 8)
								+ (core.toUnsigned(frame[7]));
						// the number of bytes
						length = core.toUnsigned(frame[10]);
						// The declared byte count is checked so the copy below can't read past the
						// frame.
						if (frame.length < length + 11)
							return false;
						data = new byte[length];
						// copy the data into the array
						System.arraycopy(frame, 11, data, 0, length);
						break;
					default:
						break;
					}
			}
			break;
		default:
			return false;
		}
		return true;
	}

	/*
	 * the method which calculates LRC code of a message
	 * 
	 * @param command=the modbus command
	 * 
	 * @return the byte value of LRC code
	 */
	static byte computeLrc(byte[] command) {
		int lrc = 0;
		// The sum is taken in an int and only cut to a byte at the end, so overflow past 255
		// doesn't matter.
		for (byte b : command)
			lrc += core.toUnsigned(b);
		// ones complement, then add one, then convert to byte
		return (byte) ((lrc ^ 0xff) + 1);
	}

	/*
	 * the method which calculates CRC16 code of a message
	 * 
	 * @param data=the array of bytes (message)
	 * 
	 * @return the computed CRC16 in array of 2 bytes
	 */
	static byte[] computeCrc16(byte[] data) {
		int crc = 0xffff;
		for (int i = 0; i < data.length; i++) {
			// Sign extension of negative bytes only sets bits above bit 7, and the loop consumes
			// just the low 8 bits, so the high bits never reach the result.
			int value = data[i];
			/* process the byte bit by bit, lowest bit first */
			for (int j = 0; j < 8; j++) {
				if (((crc ^ value) & 1) == 1) {
					// The reflected polynomial is applied after the shift because bits are
					// processed lowest first; the register starts at 0xffff.
					crc = (crc >> 1) ^ 0xa001;
				} else {
					crc = crc >> 1;
				}
				value >>= 1;
			}
		}
		// The CRC goes out low byte first: a crc of 0x1234 yields { 0x34, 0x12 }, and this order
		// is what the caller appends after the frame.
		return new byte[] { (byte) (crc % 256), (byte) (crc / 256) };
	}
}
