package PelveBex;

import PelveBex.Enums.eBaudrate;
import PelveBex.Enums.eConnectionState;
import PelveBex.Enums.eDataBits;
import PelveBex.Enums.eFlowControl;
import PelveBex.Enums.eLogLevel;
import PelveBex.Enums.eMBFunction;
import PelveBex.Enums.eParity;
import PelveBex.Enums.eRegisterMode;
import PelveBex.Enums.eStopBits;
import PelveBex.Enums.eTypeOfCommunication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ModbusRTU implementation
 */
final class ModbusRtuListener extends ModbusListener
{
	private jssc.SerialPort _serialPort=null;
	private String _portName="";
	private eBaudrate _baudrate=eBaudrate.b9600;
	private eDataBits _dataBits=eDataBits.DataBits8;
	private eParity _parity=eParity.None;
	private eStopBits _stopBits=eStopBits.One;
	private eFlowControl _flowControl=eFlowControl.None;

	private eRegisterMode _registermode=eRegisterMode._16Bit;
	private volatile boolean _listening=false;
	private Statistics _statistik=null;
	private ReentrantLock lckObject=new ReentrantLock();

	/**
	 * Constructor of ModbusRtuListener
	 * @param name Name of listener
	 * @param portName Name of com-port
	 * @param statistik Reference to statistics object
	 */
	ModbusRtuListener(String name, String portName, Statistics statistik)
	{
		super();
		description = "ModbusListenerRTU";
		_statistik = statistik;
		setName(name);
		_portName = portName;
		// Baudrate and parity keep their field defaults of 9600 and None.
		_stopBits = eStopBits.One;
		_flowControl = eFlowControl.None;
		_dataBits = eDataBits.DataBits8;
		setTypeOfCommunication(eTypeOfCommunication.RTU);
	}

	/**
	 * Constructor of ModbusRtuListener
	 * @param name Name of listener
	 * @param portName Name of com-port
	 * @param baudrate the Baudrate-Settings for com-port
	 * @param databits the DataBits-Settings for com-port
	 * @param parity the Parity-Settings for com-port
	 * @param stopbits the StopBits-Settings for com-port
	 * @param flowControl the FlowControl-Settings for com-port
	 * @param statistik Reference to statistics object
	 */
	ModbusRtuListener(String name, String portName, eBaudrate baudrate, eDataBits databits, eParity parity, eStopBits stopbits, eFlowControl flowControl, Statistics statistik)
	{
		super();
		description = "ModbusListenerRTU";
		_statistik = statistik;
		setName(name);
		_portName = portName;
		_baudrate = baudrate;
		_dataBits = databits;
		_parity = parity;
		_stopBits = stopbits;
		_flowControl = flowControl;
		setTypeOfCommunication(eTypeOfCommunication.RTU);
	}

	/***
	 * Destructor
	 * close communication
	 */
	@Override
	protected final void finalize() throws Throwable
	{
		try
		{
			// disconnect() closes the port, so finalization releases it.
			disconnect();
		}
		finally
		{
			super.finalize();
		}
	}

	/**
	 * Returns all Parameter of listener
	 * @return Parameter
	 */
	@Override
	public final String getListenerParameterString()
	{
		StringBuilder retVal = new StringBuilder();
		retVal.append("SerialPort=").append(_portName).append(" / ");
		retVal.append("Baudrate=").append(_baudrate).append(" / ");
		retVal.append("DataBits=").append(_dataBits).append(" / ");
		retVal.append("Parity=").append(_parity).append(" / ");
		retVal.append("StopBits=").append(_stopBits).append(" / ");
		retVal.append("Handshake=").append(_flowControl);
		return retVal.toString();
	}

	/**
	 * Returns parameters of listener as HashMap
	 * @return key=parametername as string
	 * value=object with value as string
	 */
	@Override
	public final java.util.HashMap<String, Object> getListenerParameter()
	{
		HashMap<String, Object> retVal = new HashMap<String, Object>();
		retVal.put("SerialPortName", _portName);
		retVal.put("Baudrate", _baudrate);
		retVal.put("DataBits", _dataBits);
		retVal.put("Parity", _parity);
		retVal.put("StopBits", _stopBits);
		retVal.put("FlowControl", _flowControl);
		return retVal;
	}

	/**
	 * open the serial port with the given register mode and start listening
	 */
	@Override
	final void connect(eRegisterMode registermode) throws Exception
	{
		try
		{
			// Any port left open by an earlier start is closed before the new one is opened.
			if (_serialPort != null)
				disconnect();
			dispatchLogEntry(new LogEntry(Calendar.getInstance(), getClass()
					.getName() + " => " + getName(), "Startup listener",
					eLogLevel.Information));
			dispatchLogEntry(new LogEntry(Calendar.getInstance(), getClass()
					.getName() + " => " + getName(), "Serial Port: "
					+ _portName + " Baudrate: " + _baudrate + " Parity: "
					+ _parity + " StopBits: " + _stopBits + " DataBits: "
					+ _dataBits, eLogLevel.Information));
			try
			{
				// Test ob Library korrekt vorhanden ist
				Class.forName("jssc.SerialPort");
			} catch (ClassNotFoundException ex)
			{
				this.dispatchLogEntry(new LogEntry(Calendar.getInstance(), this.description
						+ " => " + getName(),
						"Library jssc.jar not found! For support of serial Ports please copy file jssc.jar to the directory [jre HOME]\\lib\\ext and start application again!",
						eLogLevel.Error));
				throw ex;
			}

			// Test COM-Port Existent
			boolean exists = false;
			String[] ports = jssc.SerialPortList.getPortNames();
			for (String port : ports)
			{
				if (port.equalsIgnoreCase(_portName))
				{
					exists = true;
					break;
				}
			}
			// A missing port is only logged; the method returns without throwing and the state
			// stays unchanged.
			if (!exists)
			{
				this.dispatchLogEntry(new LogEntry(Calendar.getInstance(), this.description
						+ " => " + getName(), "critical error -> serial port "
						+ _portName + " not found", eLogLevel.Error));
				return;
			}
			// Set Connection State to opening
			this.setConnectionState(eConnectionState.opening);
			// The register mode is stored before listening starts, because the reader thread
			// parses frames with it.
			_registermode = registermode;
			// initialize
			_listening = true;
			// initialize connection
			_serialPort = new jssc.SerialPort(_portName);
			_serialPort.openPort();
			_serialPort.setParams(_baudrate.getValue(),
					_dataBits.getValue(),
					_stopBits.getValue(),
					_parity.getValue());
			_serialPort.setFlowControlMode(_flowControl.getValue());
			// DTR and RTS are held low after opening.
			_serialPort.setDTR(false);
			_serialPort.setRTS(false);

			// set connection state to opened
			this.setConnectionState(eConnectionState.open);
			// Starts the first background read on the newly opened port.
			startReading(this._portName);
		} catch (Exception ex)
		{
			this.dispatchLogEntry(new LogEntry(Calendar.getInstance(), getClass()
					.getName() + " => " + getName(), ex.getClass().getName()
					+ " " + ex.getMessage(), eLogLevel.Error));
			// If opening fails, the port is closed again and the exception is rethrown.
			if (_serialPort != null)
				disconnect();
			throw ex;
		}
	}

	/**
	 * close the serial port and stop listening
	 */
	@Override
	final void disconnect()
	{
		try
		{
			// The lock keeps concurrent shutdowns from interleaving their state changes.
			lckObject.lock();
			this.setConnectionState(eConnectionState.closing);
			dispatchLogEntry(new LogEntry(Calendar.getInstance(), getClass()
					.getName() + " => " + getName(), "shutdown listener",
					eLogLevel.Information));
			_listening = false;
			try
			{
				// Exceptions are swallowed so shutdown also completes when the port was never
				// opened; a null port is handled the same way.
				_serialPort.closePort();
			} catch (Exception e)
			{
			}
			this.setConnectionState(eConnectionState.closed);
			try
			{
				// The pause gives the reader thread time to see _listening as false after the port
				// closes.
				Thread.sleep(500);
			} catch (InterruptedException e)
			{
			}
		} finally
		{
			lckObject.unlock();
		}
	}

	/**
	 * read a telegram from the serial port in a background thread
	 * and pass the resulting request on
	 */
	@Override
	final boolean startReading(Object data)
	{
		Thread t = new Thread()
		{
			@Override
			public final void run()
			{
				try
				{
					boolean fabort = false;
					// The listener may have been shut down between the thread being started and
					// this thread running.
					if (!_listening)
						return;
					// Purging after each telegram drops any leftover bytes so the next read starts
					// on a new frame.
					byte[] buffer = readTelegram();
					try
					{
						if (_serialPort.isOpened())
							_serialPort.purgePort(jssc.SerialPort.PURGE_RXCLEAR
									| jssc.SerialPort.PURGE_TXCLEAR);
					} catch (Exception e)
					{
					}

					if (!_listening)
						return;

					ModbusRequest requestData = null;
					if (buffer != null && buffer.length > 0)
					{
						ModbusFrame requestFrame = new ModbusFrame(eTypeOfCommunication.RTU, _registermode);

						// CRCCheck
						try
						{
							// A buffer shorter than 2 bytes makes this length negative; that
							// exception sets fabort rather than escaping.
							byte[] crcData = new byte[buffer.length - 2];
							System.arraycopy(buffer, 0, crcData, 0, buffer.length - 2);
							byte[] crc = ModbusFrame.computeCrc16(crcData);
							if ((buffer[buffer.length - 1] != crc[1]) || (buffer[buffer.length - 2] != crc[0]))
							{
								fabort = true;
								dispatchLogEntry(new LogEntry(Calendar.getInstance(), description + " => " + ModbusRtuListener.this.getName(), "CheckSumError detected", buffer, eLogLevel.Error));
							}
						} catch (Exception exc)
						{
							fabort = true;
							dispatchLogEntry(new LogEntry(Calendar.getInstance(), description + " => " + ModbusRtuListener.this.getName(), exc.getClass().getName() + " " + exc.getMessage(), eLogLevel.Error));
						}

						// no response for other slaves; broadcast write requests are executed
						boolean fNoResponse = false;
						// Requests addressed to another slave are not parsed, except broadcast
						// (address 0) writes with function 5, 6, 15 or 16, which sendResponse
						// leaves unanswered.
						if (((buffer[0] & 0xFF) != getSlaveID()) && !(buffer[0] == 0 && (buffer[1] == 5 || buffer[1] == 6 || buffer[1] == 15 || buffer[1] == 16)))
						{
							fNoResponse = true;
						}
						// Requests that fail the CRC check, are not for this slave, or do not
						// parse are passed on as raw bytes instead of as a parsed request.
						if (!fabort && !fNoResponse && requestFrame.parseRequest(buffer))
						{
							requestData = ModbusRequestFactory.createRequest(requestFrame, _registermode);
							requestData.payload = (_portName);
						} else
						{
							requestData = ModbusRequestFactory.createRawRequest(buffer);
							requestData.payload = (_portName);
						}
					} else
					{
						requestData = ModbusRequestFactory.createRawRequest(buffer);
						requestData.payload = (_portName);
					}
					// startReading() is given only the port name and does not call itself again, so
					// any further telegrams depend on what the request handlers do.
					notifyRequestHandlers(requestData);
					return;
				} catch (Exception e)
				{
					// Errors after shutdown are expected from closing the port and are neither
					// logged nor reported.
					if (_listening)
					{
						dispatchLogEntry(new LogEntry(Calendar.getInstance(), description + " => " + ModbusRtuListener.this.getName(), e.getClass().getName() + " " + e.getMessage() + " ", eLogLevel.Error));
						// Handlers are always notified, here with an empty request, so they still
						// learn that a read ended.
						ModbusRequest requestData = ModbusRequestFactory.createRawRequest(new byte[0]);
						requestData.payload = (_portName);
						notifyRequestHandlers(requestData);
					}
				}
			}
		};
		// Start the Thread
		t.start();
		return true;
	}

	/**
	 * read a rtu telegram from the serial port
	 *
	 * @return the readed telegram
	 */
	private byte[] readTelegram()
	{
		List<Byte> readBuffer = new ArrayList<Byte>();
		try
		{
			byte[] inputBuffer = new byte[1];
			/*
			 * Warte auf das erste Byte der Nachricht
			 */
			try
			{
				if (!_serialPort.isOpened())
					return new byte[0];
				// Waits for the first byte in short sleeps (a jssc read with a timeout would keep
				// the processor busy), so the thread ends once the listener stops; a read error is
				// rethrown only while still listening.
				while (_serialPort.getInputBufferBytesCount() == 0)
				{
					if (!_listening)
						return new byte[0];
					Thread.sleep(10);
				}
				inputBuffer = _serialPort.readBytes(1);
			} catch (jssc.SerialPortException e)
			{
				if (_listening)
				{
					throw (e);
				}
			}
			if (!this._listening)
			{
				return new byte[0];
			}
			for (byte b : inputBuffer)
				readBuffer.add(b);
			_statistik.addIncomingBytes(inputBuffer.length);

			/*
			 * Warte auf die nächsten 3 Byte (Funktion und die ersten beiden
			 * Datenbytes)
			 */
			inputBuffer = new byte[3];
			try
			{
				if (!_serialPort.isOpened())
					return new byte[0];
				inputBuffer = _serialPort.readBytes(3, 2000);
			} catch (jssc.SerialPortException e)
			{
				if (_listening)
				{
					throw (e);
				}
			}
			for (byte b : inputBuffer)
				readBuffer.add(b);
			_statistik.addIncomingBytes(inputBuffer.length);

			// Index 1 exists only if the 3-byte read returned data; if it returned fewer bytes,
			// this access throws and the catch below returns the bytes gathered so far.
			byte funktion = (Byte) readBuffer.toArray()[1];
			switch (eMBFunction.getEnum(funktion))
			{
				/*
				 * Lese die verbleibenden Bytes zur Bestimmung der Payloadlänge
				 */
				case F15_Write_Multiple_Coils:
				// For these functions 3 more bytes are read so that the byte-count field of F15 and
				// F16 at index 6 is available before the payload length is computed.
				case F16_Write_Multiple_Registers:
				case F23_Read_Write_Multiple_Registers:
					inputBuffer = new byte[3];
					try
					{
						if (!_serialPort.isOpened())
							return new byte[0];
						inputBuffer = _serialPort.readBytes(3, 2000);
					} catch (jssc.SerialPortException e)
					{
						if (_listening)
						{
							throw (e);
						}
					}
					for (byte b : inputBuffer)
						readBuffer.add(b);
					_statistik.addIncomingBytes(inputBuffer.length);
					break;
			}

			byte[] data = new byte[readBuffer.size()];
			int i = 0;
			for (byte b : readBuffer.toArray(new Byte[readBuffer.size()]))
				data[i++] = b;

			int payloadLen = 0;
			// For F15/F16 the header is slave, function, four address/quantity bytes, then a
			// byte count at index 6; the payload is that count plus 2 CRC bytes. Example: byte
			// count 4 gives 6 more bytes, 13 in total. F23 has four more header bytes, and its
			// byte count at index 10.
			funktion = data[1];
			switch (eMBFunction.getEnum(funktion))
			{
				/*
				 * Bestimme die Payload-Länge
				 */
				case F23_Read_Write_Multiple_Registers:
					byte[] header = _serialPort.readBytes(4, 2000);
					for (byte b : header)
						readBuffer.add(b);
					_statistik.addIncomingBytes(header.length);
					payloadLen = (header[3] & 0xFF) + 2;
					break;
				case F15_Write_Multiple_Coils:
				case F16_Write_Multiple_Registers:
					byte byteAnzahl = data[6];
					payloadLen = (byteAnzahl & 0xFF) + 2;
					break;
				case F01_Read_Coils:
				case F02_Read_Discrete_Inputs:
				case F03_Read_Holding_Registers:
				case F04_Read_Input_Register:
				case F05_Write_Single_Coil:
				case F06_Write_Single_Register:
				case F08_Diagnostic:
					// These requests have a fixed 4 data bytes after the function code, so only 4
					// more bytes are read here; the 2 CRC bytes are not included in this count.
					payloadLen = 4;
					break;
			}
			// An unknown function code gives no length, so the rest of the frame is discarded by
			// waiting briefly and then purging the port.
			if (payloadLen == 0)
			{
				Thread.sleep(50);
				// Flush the serialport buffer
				if (_serialPort.isOpened())
					_serialPort.purgePort(jssc.SerialPort.PURGE_RXCLEAR
							| jssc.SerialPort.PURGE_TXCLEAR);
			}

			if (payloadLen > 0)
			{
				inputBuffer = new byte[payloadLen];
				try
				{
					if (!_serialPort.isOpened())
						return new byte[0];
					inputBuffer = _serialPort.readBytes(payloadLen, 2000);
				} catch (jssc.SerialPortException e)
				{
					if (_listening)
					{
						throw (e);
					}
				}
				for (byte b : inputBuffer)
					readBuffer.add(b);
				_statistik.addIncomingBytes(inputBuffer.length);
			} else
			{
				if (_serialPort.isOpened())
				{
					dispatchLogEntry(new LogEntry(Calendar.getInstance(), description + " => " + getName(), "wrong telegram body length", eLogLevel.Error));
				}
			}

			data = new byte[readBuffer.size()];
			i = 0;
			for (byte b : readBuffer.toArray(new Byte[readBuffer.size()]))
				data[i++] = b;
			return data;
		} catch (Exception e)
		{
			this.dispatchLogEntry(new LogEntry(Calendar.getInstance(), getClass()
					.getName() + " => " + getName(), e.getClass().getName()
					+ " " + e.getMessage(), eLogLevel.Error));

			byte[] data = new byte[readBuffer.size()];
			int i = 0;
			for (byte b : readBuffer.toArray(new Byte[readBuffer.size()]))
				data[i++] = b;
			return data;
		} finally
		{
			// Runs on every exit path, so every byte received is logged even when the read fails
			// partway.
			if (readBuffer.size() > 0)
			{
				byte[] data = new byte[readBuffer.size()];
				int i = 0;
				for (byte b : readBuffer.toArray(new Byte[readBuffer.size()]))
					data[i++] = b;
				this.dispatchLogEntry(new LogEntry(Calendar.getInstance(), description + " => " + this.getName(), "Incoming Data", data, eLogLevel.Information));
			}
		}
	}

	/**
	 * check response and send AnwserTelegram to Client
	 */
	@Override
	final boolean sendResponse(Object source, ModbusResult result)
	{
		ModbusFrame responseFrame = new ModbusFrame(eTypeOfCommunication.RTU, _registermode);
		try
		{
			// Broadcast requests and those for other slaves get no reply; returning true treats
			// this as handled.
			if ((result.getSlaveID() != this.getSlaveID()) || result.getSlaveID() == 0)
				return true;
			responseFrame.buildResponse(result);
			_serialPort.writeBytes(responseFrame.getData());
			this.dispatchLogEntry(new LogEntry(Calendar.getInstance(), getClass()
					.getName() + " => " + getName(), "Outgoing data",
					responseFrame.getData(), eLogLevel.Information));
			_statistik.addOutgoingBytes(responseFrame.getData().length);
		} catch (Exception e)
		{
			dispatchLogEntry(new LogEntry(Calendar.getInstance(), getClass()
					.getName() + " => " + getName(), e.getClass().getName()
					+ " " + e.getMessage(), eLogLevel.Error));
			return false;
		}
		return true;
	}
}
