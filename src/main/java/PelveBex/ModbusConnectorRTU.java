/*
 * Drives a Modbus RTU link over a jssc serial port. connectDevice opens and configures the named
 * port, send writes one frame, and receive reads one reply frame whose length it works out from
 * the function code. send and receive share one timer that each restarts when it finishes, so send
 * busy-waits until frameTimeout milliseconds have passed since the previous transfer ended,
 * keeping the silent gap RTU framing needs between frames. connectLock serializes connectDevice
 * and disconnect. isConnected reports true only while the connected flag is set and the port is
 * also open.
 */
package PelveBex;

import PelveBex.Enums.eBaudrate;
import PelveBex.Enums.eConnectionState;
import PelveBex.Enums.eDataBits;
import PelveBex.Enums.eFlowControl;
import PelveBex.Enums.eLogLevel;
import PelveBex.Enums.eMBFunction;
import PelveBex.Enums.eParity;
import PelveBex.Enums.eStopBits;
import PelveBex.Enums.eTypeOfCommunication;
import PelveBex.OperationResult.eQuality;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ModbusConnectorRTU extends ModbusConnector 
{
	/**
	 * Stays null until connectDevice finds the configured name among the system ports; the other
	 * methods catch the resulting exceptions instead of checking for null.
	 */
	private jssc.SerialPort serialPort;
    private String serialPortName = "";
    private eBaudrate baudrate = eBaudrate.b9600;
    private eDataBits dataBits = eDataBits.DataBits8;
    private eParity parity = eParity.Odd;
    private eStopBits stopBits = eStopBits.One;
    private eFlowControl flowControl = eFlowControl.None;
    
    /**
     * Held for the whole of connectDevice and disconnect. Because it is reentrant, the disconnect
     * call made from inside connectDevice does not deadlock.
     */
    private ReentrantLock connectLock = new ReentrantLock();   
    
    /**
     * Minimum gap in milliseconds before the next send. Both constructors overwrite this initial 5
     * with a value derived from the baudrate.
     */
    private int frameTimeout = 5; //Zeit zwischen den Frames
    /**
     * Restarted in the finally blocks of send and receive, so it measures the idle time since the
     * last transfer ended.
     */
    private ElapsedTimer timer = new ElapsedTimer();

    /**
     * Uses the same serial defaults as the field initializers: 9600 setting, 8 data bits, odd
     * parity, one stop bit, no flow control.
     */
    public ModbusConnectorRTU(String serialPortName)
    {
    	portName = "ModbusConnectorRTU";
    	
    	// The guard is bound to this connector and is stopped again in disconnect and finalize.
    	connectionGuard = new ConnectionGuard(this);
    	
        this.serialPortName = serialPortName;
        this.baudrate = eBaudrate.b9600;
        this.dataBits = eDataBits.DataBits8;
        this.parity = eParity.Odd;
        this.stopBits = eStopBits.One;
        this.flowControl = eFlowControl.None;
        
        // The gap is 32 bit times in milliseconds, truncated and then raised by 1. For a baudrate
        // value of 9600: 1000/9600·32 ≈ 3.33, truncated to 3, giving 4 ms.
        frameTimeout = (int) (1000f / baudrate.getValue() * (8f * 4)) + 1;
        TypeOfCommunication = eTypeOfCommunication.RTU;
    }
    
    public ModbusConnectorRTU(String serialPortName, eBaudrate baudrate, eDataBits dataBits, eParity parity, eStopBits stopBits, eFlowControl flowControl) {
    		portName = "ModbusConnectorRTU";
    	
    		connectionGuard = new ConnectionGuard(this);
    		
        this.serialPortName = serialPortName;
        this.baudrate = baudrate;
        this.dataBits = dataBits;
        this.parity = parity;
        this.stopBits = stopBits;
        this.flowControl = flowControl;
        
        // Same derivation as the single-argument constructor, but using the baudrate that was
        // passed in. A slower rate gives a longer gap: at 1200 it is 26 + 1 = 27 ms.
        frameTimeout = (int) (1000f / this.baudrate.getValue() * (8f * 4)) + 1;
        TypeOfCommunication = eTypeOfCommunication.RTU;
    }
    
    @Override 
    protected void finalize() throws Throwable { try {
    	
    		// The guard is stopped before its own finalize runs, and super.finalize still runs in
    		// the finally block even if either call throws.
    		connectionGuard.stop();
    		connectionGuard.finalize();
        
    } finally {
         super.finalize();
    }
    }//finalize
    
    public String getSerialPortName() {
        return this.serialPortName; 
    }
    
    public eBaudrate getBaudrate() {
        return this.baudrate; 
    }
    
    public eDataBits getDataBits() {
        return this.dataBits; 
    }
    
    public eParity getParity() {
        return this.parity; 
    }
    
    public eStopBits getStopBits() {
        return this.stopBits;
    }
    
    public eFlowControl getFlowControl() {
        return this.flowControl; 
    }
    
    /// <summary>
    /// Gibt eine Beschreibung des Adapters zurück. Hier SerialPort 
    /// </summary>
    @Override
    public String toString() { 
        // Builds two lines: the port label with the idle time from getMaxIdleTime, then the serial
        // settings, separated by the platform line separator.
        StringBuilder sb = new StringBuilder();
        sb.append(portName);
        sb.append(" with IdleTimespan=");
        sb.append(String.valueOf(this.getMaxIdleTime()));
        sb.append("ms ");
        sb.append(System.getProperty("line.separator"));
        
        sb.append("SerialPortName=");
        sb.append(this.serialPortName);
        sb.append(" Baudrate=");
        sb.append(String.valueOf(this.baudrate));
        sb.append(" DataBits=");
        sb.append(String.valueOf(this.dataBits));
        sb.append(" Parity=");
        sb.append(String.valueOf(this.parity));
        sb.append(" StopBits=");
        sb.append(String.valueOf(this.stopBits));
        sb.append(" Handshake=");
        sb.append(String.valueOf(this.flowControl)); 
        
        return sb.toString();
    }
    
    /**
     * Returns the constant RTU directly instead of reading the TypeOfCommunication field set in
     * the constructors.
     */
    public eTypeOfCommunication getTypeOfCommunication() {
        return eTypeOfCommunication.RTU;
    }
    
    /// <summary>
    /// Liefert zurück, ob eine Verbindung zum Gerät besteht.
    /// </summary>
    @Override
    final boolean isConnected() {
    		// A closed port clears the stored flag, so a later call keeps returning false until
    		// connectDevice sets the flag again. Any exception from the port query yields false.
    		if (serialPort != null) {
	        try {
				boolean connectedNew = serialPort.isOpened() && connected;
				
	            if (connected != connectedNew) {
	            		connected = connectedNew;
	            }
	            return connectedNew;
			} catch (Exception e) { return false; }
    		} else { return false; }
    }
    
    
    /// <summary>
    /// Setzt den Verbundenstatus
    /// </summary>
    @Override
    final void setConnected(boolean value) {
        // The event fires only on a real change, and it fires before the field is updated.
        // Repeated calls with the same value stay silent.
        if (this.connected != value) {
        		fireConnectionStateChanged(value == true? eConnectionState.open : eConnectionState.closed);
        } 
        
        this.connected = value;
    }
    
    /// <summary>
    /// Öffnet den COM-Port und kontrolliert den Verbindungsstatus.
    /// </summary>
    @Override
    final ConnectResult connectDevice() {
    		ConnectResult result = new ConnectResult();
    		
        try
        {
        		// The lock is released in the finally block, so every early return below still
        		// unlocks it.
        		connectLock.lock();
            // Fires a closed event if the connector was marked connected, so listeners see the
            // reconnect start.
            this.setConnected(false);
            
            result.setQuality(eQuality.UNDEFINED);
            
            LogEntry logEntry = new LogEntry(Calendar.getInstance(), "ModbusConnectorRTU", "Startup ModbusConnectorRTU", eLogLevel.Information);
            result.diagnosticLog.add(logEntry);
            
            logEntry = new LogEntry(Calendar.getInstance(), "ModbusConnectorASCII", "Serial Port: " + this.serialPortName + " Baudrate: " + String.valueOf(this.baudrate) + " Parity: " + String.valueOf(this.parity) + " StopBits: " + String.valueOf(this.stopBits) + " DataBits: " + String.valueOf(this.dataBits), eLogLevel.Information);
            result.diagnosticLog.add(logEntry);
            
            try {
                // Checks that the jssc classes are on the classpath before any port call is
                // attempted. If they are not, the method returns RESULT_RXTX_NOT_AVAILABLE.
                Class.forName("jssc.SerialPort");
            } catch(ClassNotFoundException e) {
            		result.setQuality(eQuality.RESULT_RXTX_NOT_AVAILABLE);
            		result.setInnerException(e);
            		
                return result;
            }
            
            // Matching is case-insensitive, so a configured name of "com3" matches a listed
            // "COM3". A name that is not listed returns BAD_CANNOT_OPEN_SERIAL_PORT without a log
            // entry.
            String[] portNames = jssc.SerialPortList.getPortNames();   
            
            boolean portFound = false; 
            for (String  port : portNames) {
                if (!port.equalsIgnoreCase(this.serialPortName)) {
                    continue;
                }
                portFound = true;
                break;
            }
            
            if (portFound) {
            		// Closes any port left over from an earlier connect. On the first connect
            		// serialPort is null, and that exception is ignored.
            		try { serialPort.closePort(); } catch(Exception f) { }   
            	
            		try {
                    serialPort = new jssc.SerialPort(serialPortName);
                
                    //COM-Port öffnen
                    serialPort.openPort();
                    
                    // The port is opened first and then configured; the numeric settings come from
                    // each enum's getValue.
                    serialPort.setParams(baudrate.getValue(), dataBits.getValue(), stopBits.getValue(), parity.getValue());
                    
                    serialPort.setFlowControlMode(flowControl.getValue());
                    // Both modem control lines are driven low after configuration.
                    serialPort.setDTR(false);
                    serialPort.setRTS(false);
                    result.setQuality(eQuality.GOOD);
                
            		} catch (jssc.SerialPortException e) {
            	
            			result.setQuality(eQuality.BAD_CANNOT_OPEN_SERIAL_PORT);
            			result.setInnerException(e);
            			// A port that opened but could not be configured is closed again before
            			// the failure is returned, with the exception logged.
            			try { serialPort.closePort(); } catch(Exception f) { }
            			logEntry = new LogEntry(Calendar.getInstance(), "ModbusConnectorRTU", "Inner Exeption: " + e.getClass().getName() + " " + e.getMessage(), eLogLevel.Error);
                result.diagnosticLog.add(logEntry);
      
            			return result;
            		}
            } else {
            		result.setQuality(eQuality.BAD_CANNOT_OPEN_SERIAL_PORT);
            		return result;
            }  
            
            //grundlegende Verbindungsprüfung
            try { 
            	
            		if (!result.getQuality().equals(eQuality.GOOD)) {
                this.disconnect();
                this.connected = false;
                return result;
            		}
            
            		// The field is set directly, so no open event is fired here, unlike the closed
            		// event from setConnected at the start.
            		this.connected = true;
            		
            } catch (Exception e) { }
        } 
        catch (Exception e) {
        
        		// Any unexpected exception becomes BAD_CANNOT_CONNECT_TO_DEVICE, and the port
        		// close is attempted afterwards.
        		result.setQuality(eQuality.BAD_CANNOT_CONNECT_TO_DEVICE);
        		result.setInnerException(e);
        		
        		LogEntry logEntry = new LogEntry(Calendar.getInstance(), "ModbusConnectorRTU", "Inner Exeption: " + e.getClass().getName() + " " + e.getMessage(), eLogLevel.Error);
            result.diagnosticLog.add(logEntry);
         
            // Falls es einen Fehler gab, versuchen wir den COM-Port zu schließen
            try
            {
                serialPort.closePort();
            }
            catch (Exception ex) { }
        } 
        finally
        {
           connectLock.unlock();  
           
            // eventuell ist noch kein Fehler gesetzt, dann wurde ein unerwartetet 1 zurückgegeben
            if (result.quality.equals(eQuality.UNDEFINED)) {
                // Any path that leaves the quality UNDEFINED is reported as
                // BAD_UNEXPECTED_FUNCTION_CODE, so callers never receive UNDEFINED.
                result.setQuality(eQuality.BAD_UNEXPECTED_FUNCTION_CODE);
            }
        }
        
        return result;
    }
    
    /// <summary>
    /// Schließt den COM-Port und kontrolliert den Status der Verbindung
    /// </summary>
    @Override
    final void disconnect() {
        try { 
        		connectLock.lock();
            
        		// Listeners see closing and then closed around the guard stop and port close. The
        		// connected flag is not cleared here, but isConnected reads false once the port is
        		// no longer open.
        		this.fireConnectionStateChanged(eConnectionState.closing);
            connectionGuard.stop();  
            
            try {
                serialPort.closePort();
            } catch (Exception e) { }
            
            this.fireConnectionStateChanged(eConnectionState.closed);
            
            // The 500 ms pause happens while the lock is still held, so a concurrent connectDevice
            // waits it out. An interrupt ends the pause early and is swallowed.
            Thread.sleep(500);
        } catch (InterruptedException e) { } 
        finally { connectLock.unlock(); }
    }
    
    /// <summary>
    /// Verwirft die noch anstehenden Daten im Ein- und Ausgangspuffer
    /// </summary>
    @Override
    final void release() {
        try {
			// Clears both buffers so stale bytes are not mistaken for the next reply. A null or
			// closed port is ignored.
			serialPort.purgePort(jssc.SerialPort.PURGE_RXCLEAR | jssc.SerialPort.PURGE_TXCLEAR); //Purges both the input and output buffers (num 12)
			
        } catch (Exception e) { }
    }
    
    /// <summary>
    /// Versendet den Datenframe
    /// </summary>
    /// <param name="rtuFrame">Datenframe</param>
    @Override
    final TransferResult send(byte[] rtuFrame) {
        TransferResult tr = new TransferResult();
        
        // The empty while loop spins until frameTimeout ms have passed since the previous
        // transfer; if the timer is not running, there is no wait. Example: receive ends at t = 0
        // and the gap is 4 ms, so the write starts at about t = 4.
        try {
        		while(timer.isRunning() && timer.elapsedMillis() < frameTimeout);
            timer.stop();
            
            try { 
            	
            		serialPort.writeBytes(rtuFrame);
                
            		LogEntry logEntry = new LogEntry(Calendar.getInstance(), "ModbusConnectorRTU", "Outgoing data: ", rtuFrame, eLogLevel.Information);
	            tr.logEntries.add(logEntry);
               
            		tr.setErrorCode(eQuality.GOOD.getValue());
            } catch (jssc.SerialPortException e) {
            	
               	// A write failure is reported as BAD_TIMEOUT, while any other exception becomes
               	// BAD_UNKNOWN_ERROR.
               	tr.setErrorCode(eQuality.BAD_TIMEOUT.getValue());
               	LogEntry logEntry = new LogEntry(Calendar.getInstance(), "ModbusConnectorRTU", "Inner Exeption: " + e.getClass().getName() + " " + e.getMessage(), eLogLevel.Error);
		            tr.logEntries.add(logEntry);
		            
            } 
        } catch (Exception e) {

        		tr.setErrorCode(eQuality.BAD_UNKNOWN_ERROR.getValue());
        		LogEntry logEntry = new LogEntry(Calendar.getInstance(), "ModbusConnectorRTU", "Inner Exeption: " + e.getClass().getName() + " " + e.getMessage(), eLogLevel.Error);
            tr.logEntries.add(logEntry);
            
		} finally {
			
			// Restarted whether the write succeeded or failed, so the next send also keeps the
			// gap.
			timer.reset();
        	timer.start();
        }
        
        return tr;
    }
    
    /// <summary>
    /// Liest die Antwort vom Gerät
    /// </summary>
    @Override
    final TransferResult receive() {
        TransferResult tr = new TransferResult();
        
        try {
        		// Collects every byte read, header and payload, so that a partial reply can be
        		// logged on timeout.
        		List<Byte> allData = new ArrayList<Byte>(); //alle empfangenen Bytes sammeln
        		int payLoadLen = -1;
        		boolean receivedHeader = false;
    
        		// watch starts once per call and is not reset until the frame is complete, so
        		// readTimeout bounds the whole reply. The loop polls without sleeping.
        		ElapsedTimer watch = new ElapsedTimer();
        		watch.start();
        		
        		byte[] rtuHeader = new byte[3]; //für die Ablage des Headers
        		try {
               while (true) {
                  // At least three bytes (address, function code, byte count or first data byte)
                  // are needed before the rest of the length can be known; after the header the
                  // payload check below waits for the rest, which may be only the two CRC bytes.
                  if (receivedHeader || serialPort.getInputBufferBytesCount() >= 3) {
                      		
                      		// The header is read only once; later passes go straight to waiting
                      		// for the payload length fixed here.
                      		if (!receivedHeader) {
                         	
                      			rtuHeader = serialPort.readBytes(3); //3 Byte lesen 
                      			for(byte b :rtuHeader) { allData.add(b); } //Bytes in die Liste sammeln
                         	
                         //
                         // Es wird die bytes der Nutzdaten ermittelt um zu wissen wie lang die Daten sind und wann die Übertragung abgeschlossen ist.
                         //
                         byte funcCode = rtuHeader[1]; //BYTE
                             
                         int payLoadLengthNoHeader;
                         payLoadLengthNoHeader = 0;
                         
                         // The function code is the second header byte and picks how many bytes
                         // follow the three header bytes, not counting the CRC.
                         eMBFunction key = eMBFunction.getEnum(funcCode);
                         
                         if (key != null) {
                             switch (key) {
                             case F01_Read_Coils:
                             case F02_Read_Discrete_Inputs:
                             case F03_Read_Holding_Registers:
                             case F04_Read_Input_Register:
                                 // The third header byte is a byte count. Masking with 0xFF reads
                                 // it as 0–255, so 0xC8 gives 200 instead of −56. For F03 with
                                 // count 4, the code waits for 4 + 2 = 6 more bytes, a 9-byte
                                 // frame.
                                 payLoadLengthNoHeader = rtuHeader[2] & 0xFF;
                                 break;
                             case F05_Write_Single_Coil:
                             case F06_Write_Single_Register:
                                 // The echo of a single write is address, code, 2 address bytes
                                 // and 2 value bytes. Three of those four follow the header byte,
                                 // plus the CRC: 3 + 2 = 5 more bytes.
                                 payLoadLengthNoHeader = 3;
                                 break;
                             case F07_Read_Exception_status:
                                 // the third header byte is the status itself
                                 payLoadLengthNoHeader = 0;
                                 break;
                             case F08_Diagnostic:
                                 payLoadLengthNoHeader = 3;
                                 break;
                             case F11_Get_Com_event_counter:
                                 payLoadLengthNoHeader = 3;
                                 break;
                             case F12_Get_Com_Event_Log:
                                 payLoadLengthNoHeader = rtuHeader[2] & 0xFF;
                                 break;
                             case F15_Write_Multiple_Coils:
                             case F16_Write_Multiple_Registers:
                                 payLoadLengthNoHeader = 3;
                                 break;
                             case F17_Report_Server_ID:
                                 payLoadLengthNoHeader = rtuHeader[2] & 0xFF;
                                 break;
                             case F22_Mask_Write_Register:
                                 // The F22 echo carries reference, AND mask and OR mask (6 bytes).
                                 // One is already in the header, so 5 follow.
                                 payLoadLengthNoHeader = 5;
                                 break;
                             case F23_Read_Write_Multiple_Registers:
                                 payLoadLengthNoHeader = rtuHeader[2] & 0xFF;
                                 break;
                             }
                         }
                         else {
                             // A code with no enum match waits only for the 2 CRC bytes. That
                             // gives a 5-byte frame, the size of a standard Modbus exception
                             // reply.
                             payLoadLengthNoHeader = 0;
                         }

                         //payLoadLengthNoHeader ist jetzt Länge der Nutzdaten ohne Header
                         //2 Byte für den CRC
                         payLoadLen = (payLoadLengthNoHeader + 2);

                         if (payLoadLen >= 0) {
                             receivedHeader = true;
                         }
                      }

                      if (receivedHeader && (payLoadLen >= 0)) {
                          // The remaining bytes are read only once all of them are buffered. Until
                          // then the loop keeps polling and checking the timeout.
                          if (serialPort.getInputBufferBytesCount() >= payLoadLen) {
                              watch.reset();
                              watch.start();
                              
                              byte[] rtuPayLoad = serialPort.readBytes(payLoadLen);
                              for(byte b : rtuPayLoad) { allData.add(b); }
                              
                              //zuweisen der Empfangenen Daten
                              try {
                            	  // The reply is the 3 header bytes followed by payload and CRC,
                            	  // with the CRC left in place and not checked here.
                            	  tr.data = new byte[rtuHeader.length + rtuPayLoad.length];
                            	  System.arraycopy(rtuHeader, 0 , tr.data, 0, rtuHeader.length);
                            	  System.arraycopy(rtuPayLoad, 0, tr.data, rtuHeader.length, rtuPayLoad.length);
                            	  
                            	  tr.setErrorCode(eQuality.GOOD.getValue());
                            	  //weil wir fertig sind
                            	  break; //Schleife verlassen
                            	  
                              } catch (Exception ex) { break; } 
                      }
                  }
                }
                     
                // On timeout, tr.data stays unset and the bytes gathered so far are logged as an
                // incomplete reply.
                if (watch.elapsedMillis() > readTimeout) {  // Zeit ist abgelaufen  
                    tr.setErrorCode(eQuality.BAD_TIMEOUT.getValue());
                    
                    LogEntry logEntry = new LogEntry(Calendar.getInstance(), "ModbusConnectorRTU", "Timeout occurred within " + String.valueOf(readTimeout) + "ms", eLogLevel.Error);
                    tr.logEntries.add(logEntry);
                    
                    if (allData.size() > 0) {
                    		int i = 0; int len = allData.size();
                    		byte[] incomingData = new byte[len];
                    		for(byte in : allData) { incomingData[i++] = in; }
                    	
                    		logEntry = new LogEntry(Calendar.getInstance(), "ModbusConnectorRTU", "Incoming incomplete Data", incomingData, eLogLevel.Error);
                        tr.logEntries.add(logEntry);
                   }
                   break;
                 } // END: if (watch.elapsedMillis() > readTimeout)
                  
                }// END: while(true)
            }
            finally {
                   watch.stop();
            } // END: Finally
        
            // Logged after the loop on both the success path and the timeout path, so a timeout
            // logs the same bytes twice.
            if (allData.size() > 0) {
            		int i = 0; int len = allData.size();
            		byte[] incomingData = new byte[len];
            		for(byte in : allData) { incomingData[i++] = in; }
            	
            		LogEntry logEntryOK = new LogEntry(Calendar.getInstance(), "ModbusConnectorRTU", "Incoming Data", incomingData, eLogLevel.Information);
            		tr.logEntries.add(logEntryOK);
            }
        } catch (Exception e) {
        
        		// Any exception during reading, including a null port, is reported as BAD_TIMEOUT.
        		tr.setErrorCode(eQuality.BAD_TIMEOUT.getValue());
        		LogEntry logEntryError = new LogEntry(Calendar.getInstance(), "ModbusConnectorRTU", "Inner Exeption: " + e.getClass().getName() + " " + e.getMessage(), eLogLevel.Error);
        		tr.logEntries.add(logEntryError); 
    	    
		} finally {
			
			// Restarting the shared timer here makes the next send wait frameTimeout after this
			// reply.
			timer.reset();
    		timer.start();
    	}
    
        return tr;
    }
}
