/*
 * Runs a Modbus ASCII slave over a serial port using jssc. connect checks that the named port
 * exists, opens it with the configured line settings and calls startReading. startReading starts a
 * thread that reads one ':'-to-CR LF frame with readTelegram, decodes its hex text, checks the LRC
 * and the slave address, and hands one request to the registered handlers. sendResponse encodes a
 * result back into ':' hex CR LF form on the same port. The volatile running flag, set by connect
 * and cleared by disconnect, tells the reader thread when to give up.
 */
package PelveBex;

import PelveBex.Enums.eBaudrate;
import PelveBex.Enums.eConnectionState;
import PelveBex.Enums.eDataBits;
import PelveBex.Enums.eFlowControl;
import PelveBex.Enums.eLogLevel;
import PelveBex.Enums.eParity;
import PelveBex.Enums.eRegisterMode;
import PelveBex.Enums.eStopBits;
import PelveBex.Enums.eTypeOfCommunication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import jssc.SerialPort;
import jssc.SerialPortList;

final class ModbusListenerASCII extends ModbusListener {

	/**
	 * Null until connect creates it; disconnect calls closePort on it and swallows any exception,
	 * including the one raised when it is still null.
	 */
	private SerialPort port = null;
	private String serialPortName = "";
	private eBaudrate baudrate = eBaudrate.b9600;
	private eDataBits dataBits = eDataBits.DataBits8;
	private eParity parity = eParity.None;
	private eStopBits stopBits = eStopBits.One;
	private eFlowControl flowControl = eFlowControl.None;
	/**
	 * Replaced by the argument of connect and used both to parse requests and to build responses.
	 */
	private eRegisterMode registerMode = eRegisterMode._16Bit;
	/**
	 * Volatile because the reader thread polls it while disconnect clears it from another thread.
	 */
	private volatile boolean running = false;
	private Statistics statistics = null;
	/**
	 * Serialises disconnect, so concurrent closes and their 500 ms pauses run one after another.
	 */
	private ReentrantLock lock = new ReentrantLock();
	
	/**
	 * Keeps the field defaults: 9600 baud, 8 data bits, no parity, one stop bit, no flow control.
	 */
	ModbusListenerASCII(String name, String serialPortName, Statistics statistics) {
		super();
		description = "ModbusListenerASCII";
		this.statistics = statistics;
		setName(name);
		this.serialPortName = serialPortName;
		setTypeOfCommunication(eTypeOfCommunication.ASCII);
		
	}

	ModbusListenerASCII(String name, String serialPortName, eBaudrate baudrate, eDataBits dataBits, eParity parity, eStopBits stopBits, eFlowControl flowControl, Statistics statistics) {
		super();
		description = "ModbusListenerASCII";
		this.statistics = statistics;
		setName(name);
		this.serialPortName = serialPortName;
		this.baudrate = baudrate;
		this.dataBits = dataBits;
		this.parity = parity;
		this.stopBits = stopBits;
		this.flowControl = flowControl;
		setTypeOfCommunication(eTypeOfCommunication.ASCII);
		
	}
	
	@Override
	protected final void finalize() throws Throwable {
		try {
		    disconnect();
		} finally {
		    super.finalize();
		}
	}	
	
	@Override
	public final String getListenerParameterString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SerialPort=");
		sb.append(String.valueOf(this.serialPortName));
		sb.append(" / ");
		sb.append("Baudrate=");
		sb.append(String.valueOf(this.baudrate));
		sb.append(" / ");
		sb.append("DataBits=");
		sb.append(String.valueOf(this.dataBits));
		sb.append(" / ");
		sb.append("Parity=");
		sb.append(String.valueOf(this.parity));
		sb.append(" / ");
		sb.append("StopBits=");
		sb.append(String.valueOf(this.stopBits));
		sb.append(" / ");
		sb.append("Handshake=");
		sb.append(String.valueOf(this.flowControl));
		return sb.toString();
	}

	@Override
	public final HashMap<String, Object> getListenerParameter() {
		HashMap<String, Object> parameter = new HashMap<String, Object>();
		parameter.put("SerialPortName", this.serialPortName);
		parameter.put("Baudrate", this.baudrate);
		parameter.put("DataBits", this.dataBits);
		parameter.put("Parity", this.parity);
		parameter.put("StopBits", this.stopBits);
		parameter.put("FlowControl", this.flowControl);
		return parameter;
	}
		
	@Override
	final void connect(eRegisterMode registerMode) throws Exception {
		try {			
			if (port != null)
				disconnect();
			dispatchLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName() + " => " + this.getName(), "Startup listener", eLogLevel.Information));
			dispatchLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName() + " => " + this.getName(), "Serial Port: " + this.serialPortName + " Baudrate: " + baudrate + " Parity: " + parity + " StopBits: " + stopBits + " DataBits: " + this.dataBits, eLogLevel.Information));
			try {
				// Rethrowing stops connect after logging, so nothing below touches jssc when the
				// library is absent.
				Class.forName("jssc.SerialPort");
			} catch (ClassNotFoundException ex) {
				dispatchLogEntry(new LogEntry(Calendar.getInstance(), description + " => " + this.getName(), "Library jssc.jar not found! For support of serial Ports please copy file jssc.jar to the directory [jre HOME]\\lib\\ext and start application again!", eLogLevel.Error));
				throw ex;
			}
			boolean portFound = false;
			String[] portNames = SerialPortList.getPortNames();
			for (String portName : portNames) {
				// Names are compared ignoring case, so "com3" matches a listed "COM3".
				if (portName.equalsIgnoreCase(this.serialPortName)) {
					portFound = true;
					break;
				}
			}
			if (!portFound) {
				dispatchLogEntry(new LogEntry(Calendar.getInstance(), this.description + " => " + this.getName(), "critical error -> serial port " + this.serialPortName + " not found", eLogLevel.Error));			
				// A missing port is only logged: no exception, no state change and no reader
				// thread.
				return;
			} else {
				setConnectionState(eConnectionState.opening);
				this.registerMode = registerMode;
				running = true;
				port = new SerialPort(this.serialPortName);
				port.openPort();
				port.setParams(this.baudrate.getValue(), this.dataBits.getValue(), this.stopBits.getValue(), this.parity.getValue());
				port.setFlowControlMode(this.flowControl.getValue());
				port.setDTR(false);
				port.setRTS(false);
				setConnectionState(eConnectionState.open);
			}
			startReading(this.serialPortName);
		} catch (Exception ex) {
			// Any failure closes a partly opened port before the exception goes back to the
			// caller.
			dispatchLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName() + " => " + this.getName(), ex.getClass().getName() + " " + ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
			if (port != null) {
				disconnect();
			}
			throw ex;
		}
	}	

	@Override
	final void disconnect() {
		try {
			lock.lock();
			setConnectionState(eConnectionState.closing);
			dispatchLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName() + " => " + this.getName(), "shutdown listener", eLogLevel.Information));
			running = false;
			try {
				port.closePort();
			} catch (Exception ex) {}
			setConnectionState(eConnectionState.closed);
			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {}
		} finally {
			lock.unlock();
		}
	}

	@Override
	final boolean startReading(Object source) {
		Thread task = new Thread() {
			@Override
			public final void run() {
				ModbusRequest request = null;
				try {
					if (!running)
						return;
					// An empty array means the listener stopped, the port was closed or the hex
					// text could not be decoded.
					byte[] telegram = readTelegram();
					try {
						// Clears both buffers so bytes left after the frame's CR LF are not read
						// as the start of the next telegram.
						if (port.isOpened())
							port.purgePort(SerialPort.PURGE_RXCLEAR | SerialPort.PURGE_TXCLEAR);
					} catch (Exception ex) { }
					// disconnect() may have closed the port while the read was blocked. A telegram
					// read after shutdown is dropped.
					if (!running)
						return;
					if (telegram != null && telegram.length > 0) {

						ModbusFrame modbusFrame = new ModbusFrame(eTypeOfCommunication.ASCII, registerMode);
						boolean checksumError = false;
						boolean noResponse = false;

						checksumError = false;
						try {
							// the last byte of the telegram is the LRC of the bytes before it
							byte[] part = new byte[telegram.length - 1];
							System.arraycopy(telegram, 0, part, 0, telegram.length - 1);
							byte b = ModbusFrame.computeLrc(part);
							// For a decoded telegram of 7 bytes, part holds bytes 0 to 5 and its
							// LRC is compared with byte 6.
							if (telegram[telegram.length - 1] != b) {
								dispatchLogEntry(new LogEntry(Calendar.getInstance(), description + " => " + ModbusListenerASCII.this.getName(), "CheckSumError detected", telegram, eLogLevel.Error));
								checksumError = true;
							}
						} catch (Exception ex) {
							dispatchLogEntry(new LogEntry(Calendar.getInstance(), description + " => " + ModbusListenerASCII.this.getName(), ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
							checksumError = true;
						}

						noResponse = false;
						// Only telegrams for this slave ID, and broadcast writes (address 0,
						// functions 5, 6, 15, 16), are parsed; sendResponse sends no reply to a
						// broadcast. Flagged telegrams go to the handlers raw, without being parsed.
						if ((telegram[0] & 0xFF) != getSlaveID() && !(telegram[0] == 0 && (telegram[1] == 05 || telegram[1] == 06 || telegram[1] == 15 || telegram[1] == 16))) {
							noResponse = true;
						}
						
						// A failed parseRequest also produces a raw request instead of a parsed
						// one.
						if (checksumError || noResponse || !modbusFrame.parseRequest(telegram)) {
							request = ModbusRequestFactory.createRawRequest(telegram);
							// The handlers receive the serial port name as the request payload.
							request.payload = serialPortName;
						} else {
							request = ModbusRequestFactory.createRequest(modbusFrame, registerMode);
							request.payload = serialPortName;
						}
					} else {
						// An empty telegram still reaches the handlers as a raw request, so every
						// run ends in exactly one notification unless running was cleared.
						request = ModbusRequestFactory.createRawRequest(telegram);
						request.payload = serialPortName;
					}
					notifyRequestHandlers(request);
				} catch (Exception ex) {
					// After shutdown, exceptions are dropped silently. While running, they are
					// logged and an empty raw request is sent so the handlers still get one.
					if (running) {
						dispatchLogEntry(new LogEntry(Calendar.getInstance(), description + " => " + ModbusListenerASCII.this.getName(), ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));						
						request = ModbusRequestFactory.createRawRequest(new byte[0]);
						request.payload = serialPortName;
						notifyRequestHandlers(request);
					}
				}
			}
		};
		task.start();		
		return true;
	}
	
	/**
	 * Collects bytes until the text ends in CR LF, drops ':' characters and the CR LF, and decodes
	 * the rest as hex pairs. For example, ":0103\r\n" gives the text "0103" and the bytes {0x01,
	 * 0x03}.
	 */
	private byte[] readTelegram() {
		byte[] telegram = new byte[0];
		List<Byte> telegramDataList = new ArrayList<Byte>();
		boolean firstReceived = false;
		ElapsedTimer timer = new ElapsedTimer();
		timer.start();
		try {
			StringBuilder telegramSb = new StringBuilder();
			do {
				byte[] data = new byte[1];
				try {
					if (!port.isOpened())
						return new byte[0];
					// The first byte is waited for in short sleeps (a jssc read with a timeout
					// would keep the processor busy) until a master sends or the listener stops.
					// Once a frame has started, each further byte must arrive within 2000 ms or
					// the read throws.
					if(!firstReceived) {
						while (port.getInputBufferBytesCount() == 0) {
							if (!running)
								return new byte[0];
							Thread.sleep(10);
						}
						// Reached only once the buffer holds at least one byte, so this read
						// returns at once.
						data = port.readBytes(1);
					} else {
						data = port.readBytes(1, 2000);
					}
				} catch (Exception ex) {
					// While stopping, the exception is dropped: data keeps its single zero byte
					// and the loop then ends because running is false.
					if (running)
						throw ex;
				}
				telegramDataList.add(data[0]);
				statistics.addIncomingBytes(data.length);
				if (!firstReceived)
					firstReceived = true;
				// skip the ':' start character
				if (data[0] != 0x3A) {
					telegramSb.append((char)data[0]);
				}
				if (telegramSb.toString().endsWith("\r\n")) {
					// Removes the CR LF so only the hex digits reach fromHexAscii.
					telegramSb.delete(telegramSb.length() - 2, telegramSb.length());
					try {
						// On odd length or non-hex text the error is logged, telegram stays empty
						// and the loop still ends below.
						telegram = ModbusListenerASCII.fromHexAscii(telegramSb.toString());
					} catch (NumberFormatException ex) {
						dispatchLogEntry(new LogEntry(Calendar.getInstance(), "ModbusConnectorASCII", "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
					} catch (java.lang.IllegalArgumentException ex) {
						dispatchLogEntry(new LogEntry(Calendar.getInstance(), "ModbusConnectorASCII", "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
					}
					// Stops at the first CR LF, so one call returns at most one frame.
					break;
				}
			} while (running);
		} catch (Exception ex) {
			dispatchLogEntry(new LogEntry(Calendar.getInstance(), description + " => " + this.getName(), ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
		} finally {
			timer.stop();
		}
		// Logs the raw bytes as received, including ':' and CR LF, and only while running.
		if (running && telegramDataList.size() > 0) {
			byte[] logData = new byte[telegramDataList.size()];
			int i = 0;
			for (Byte b : telegramDataList) {
				logData[i++] = b;
			}
			dispatchLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName() + " => " + this.getName(), "Incoming Data", logData, eLogLevel.Information));
		}
		return telegram;
	}

	@Override
	final boolean sendResponse(final Object source, final ModbusResult result) {
		ModbusFrame frame = new ModbusFrame(eTypeOfCommunication.ASCII, registerMode);
		try {
			if (result.getSlaveID() != this.getSlaveID() || result.getSlaveID() == 0)
				return true;
			frame.buildResponse(result);
			byte[] data = ModbusListenerASCII.buildFrame(frame.getData());
			port.writeBytes(data);
			statistics.addOutgoingBytes(data.length);
			dispatchLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName() + " => " + this.getName(), "Outgoing data", data, eLogLevel.Information));
		} catch (Exception ex) {
			dispatchLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName() + " => " + this.getName(), ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
			return false;
		}
		return true;
	}	
	
	/**
	 * Wraps the hex text as ':' + hex + CR LF. For example, {0x01, 0x03} becomes the seven bytes
	 * ':' '0' '1' '0' '3' CR LF.
	 */
	private static byte[] buildFrame(byte[] data) {
		List<Byte> dataList = new ArrayList<Byte>();
		byte[] b = null;
		try {
			b = ":".getBytes("ASCII");
		} catch (UnsupportedEncodingException exe) {
			b = new byte[0];
		}
		for (byte by : b) {
			dataList.add(by);
		}
		for (byte by : toHexAscii(data)) {
			dataList.add(by);
		}
		try {
			b = "\r\n".getBytes("ASCII");
		} catch (UnsupportedEncodingException exe) {
			b = new byte[0];
		}
		for (byte by : b) {
			dataList.add(by);
		}
		data = new byte[dataList.size()];
		int i = 0;
		for (Byte by : dataList.toArray(new Byte[dataList.size()])) {
			data[i++] = by;
		}
		return data;
	}

	/**
	 * Each byte becomes two upper-case hex characters, so n bytes give 2n. Masking with 0xFF turns
	 * byte -85 into "AB" instead of a sign-extended value.
	 */
	private static byte[] toHexAscii(byte[] data) {
		List<Byte> dataList = new ArrayList<Byte>();
		byte[] b = null;
		for (byte by : data) {
			try {
				b = String.format("%02X", (by & 0xFF)).getBytes("ASCII");
			} catch (UnsupportedEncodingException ex) {
				b = new byte[0];
			}
			for (byte by2 : b) {
				dataList.add(by2);
			}
		}
		data = new byte[dataList.size()];
		int i = 0;
		for (Byte by : dataList.toArray(new Byte[dataList.size()])) {
			data[i++] = by;
		}
		return data;
	}

	/**
	 * Null throws IllegalArgumentException and an odd length throws NumberFormatException. Non-hex
	 * pairs make parseInt throw NumberFormatException, and the cast to byte turns "FF" into -1.
	 */
	private static byte[] fromHexAscii(String data) {
		if (data == null)
			throw new IllegalArgumentException("No Data in Telegram");
		if ((data.length() % 2) != 0)
			throw new NumberFormatException("Data count in telegram not even");
		byte[] result = new byte[data.length() / 2];
		for (int i = 0; i < data.length(); i += 2) {
			result[i / 2] = (byte) Integer.parseInt(data.substring(i, i + 2), 16);
		}
		return result;
	}
}
