/*
 * Implements a Modbus ASCII link over a serial port using the jssc library, as a ModbusConnector
 * subclass. connectDevice checks that the named port is listed by the system. It then opens the
 * port with the stored baud rate, data bits, parity, stop bits and flow control, and sets the
 * connected flag. disconnect closes the port under the same lock. send turns each request byte
 * into two uppercase hex characters framed by ':' and CR LF, and receive collects characters until
 * CR LF, then turns the hex text back into bytes. A ConnectionGuard created in each constructor is
 * stopped on disconnect and on finalization, and the connected flag is read and written by
 * isConnected, setConnected and connectDevice.
 */
package PelveBex;

import PelveBex.Enums.eBaudrate;
import PelveBex.Enums.eConnectionState;
import PelveBex.Enums.eDataBits;
import PelveBex.Enums.eFlowControl;
import PelveBex.Enums.eLogLevel;
import PelveBex.Enums.eParity;
import PelveBex.Enums.eStopBits;
import PelveBex.Enums.eTypeOfCommunication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;

public class ModbusConnectorASCII extends ModbusConnector
{
    /**
     * Uses 9600 baud, 8 data bits, odd parity, one stop bit and no flow control. Field
     * initializers run before this body, so the values assigned here are the ones that remain.
     */
    public ModbusConnectorASCII(String serialPortName)
    {
        portName = "ModbusConnectorASCII";
        connectionGuard = new ConnectionGuard(this);
        this.serialPortName = serialPortName;
        this.baudrate = eBaudrate.b9600;
        this.dataBits = eDataBits.DataBits8;
        this.parity = eParity.Odd;
        this.stopBits = eStopBits.One;
        this.flowControl = eFlowControl.None;
        this.TypeOfCommunication = eTypeOfCommunication.ASCII;
    }
    /**
     * Takes every serial setting from the caller without checking it. A null setting makes the
     * getValue call in connectDevice throw, and that ends in BAD_CANNOT_CONNECT_TO_DEVICE.
     */
    public ModbusConnectorASCII(String serialPortName,eBaudrate baudrate,eDataBits dataBits,eParity parity,eStopBits stopBits,eFlowControl flowControl)
    {
        portName = "ModbusConnectorASCII";
        connectionGuard = new ConnectionGuard(this);
        this.serialPortName = serialPortName;
        this.baudrate = baudrate;
        this.dataBits = dataBits;
        this.parity = parity;
        this.stopBits = stopBits;
        this.flowControl = flowControl;
        this.TypeOfCommunication = eTypeOfCommunication.ASCII;
    }
    
    /**
     * Serial settings are fixed at construction, since this class offers only getters for them, so
     * other settings need a new connector.
     */
    private String serialPortName = "";
    private eBaudrate baudrate = eBaudrate.b9600;
    private eDataBits dataBits = eDataBits.DataBits8;
    private eParity parity = eParity.Odd;
    private eStopBits stopBits = eStopBits.One;
    private eFlowControl flowControl = eFlowControl.None;
    
    /**
     * Null until the first connectDevice that finds the port name. send, receive and release call
     * it without a null check, and their catch blocks absorb the resulting exception.
     */
    private SerialPort port;

    //region Dispose

    @Override
    protected void finalize() throws Throwable {
        // Stops the guard before finalizing it. The finally block makes the superclass finalizer
        // run even if either call throws.
        try
        {
            this.connectionGuard.stop();
            this.connectionGuard.finalize();
        } finally {
            super.finalize();
        }
    }

    //endregion
    //region Properties
    public String getSerialPortName() {
        return serialPortName;
    }
    public eBaudrate getBaudrate() {
        return baudrate;
    }
    public eDataBits getDataBits() {
        return dataBits;
    }
    public eParity getParity() {
  	  return parity;
    }
    public eStopBits getStopBits() {
  	  return stopBits;
    }
    public eFlowControl getFlowControl() {
  	  return flowControl;
    }
    @Override
    public String toString()
    {
        // Builds a two-line description: the connector name and idle time in milliseconds, then a
        // platform line separator, then the serial settings.
        StringBuilder stringBuilder = new StringBuilder().append(this.portName);
        stringBuilder.append(" with IdleTimespan=");
        stringBuilder.append(String.valueOf(this.getMaxIdleTime()));
        stringBuilder.append("ms ");
        stringBuilder.append(System.getProperty("line.separator"));
        stringBuilder.append("SerialPortName=");
        stringBuilder.append(this.serialPortName);
        stringBuilder.append(" Baudrate=");
        stringBuilder.append(String.valueOf(this.baudrate));
        stringBuilder.append(" DataBits=");
        stringBuilder.append(String.valueOf(this.dataBits));
        stringBuilder.append(" Parity=");
        stringBuilder.append(String.valueOf(this.parity));
        stringBuilder.append(" StopBits=");
        stringBuilder.append(String.valueOf(this.stopBits));
        stringBuilder.append(" Handshake=");
        stringBuilder.append(String.valueOf(this.flowControl));
        return stringBuilder.toString();
    }
    //endregion
    //region Communication

    //region Connection

    public eTypeOfCommunication getTypeOfCommunication()
    {
        // Returns the constant rather than the TypeOfCommunication field that the constructors
        // set.
        return eTypeOfCommunication.ASCII;
    }
    @Override
    final boolean isConnected() {
        // Reconciles the flag with the port. If the port was closed elsewhere, the flag drops to
        // false here by direct assignment, so no state-change event is fired. Any exception from
        // isOpened is reported as not connected.
        if (port != null) {
            try {
                boolean newState = port.isOpened() && this.connected;
                if (this.connected != newState) {
                    this.connected = newState;
                }
                return newState;
            } catch (Exception ex) {
                return false;
            }
        } else {
            return false;
        }
    }
    @Override
    final void setConnected(boolean value) {
        // Fires the event only on an actual change, before storing the value. For example, setting
        // true twice fires one open event.
        if (this.connected != value) {
            fireConnectionStateChanged(value?eConnectionState.open:eConnectionState.closed);
        }
        this.connected = value;
    }
    /**
     * Serializes connectDevice and disconnect across threads, so an open cannot interleave with a
     * close.
     */
    private ReentrantLock connectLock = new ReentrantLock();
    /**
     * Holds connectLock for the whole open sequence so it cannot interleave with disconnect. Quality
     * starts UNDEFINED. The finally block turns a still-UNDEFINED result into
     * BAD_UNEXPECTED_FUNCTION_CODE. A port name that is not listed gives BAD_CANNOT_OPEN_SERIAL_PORT.
     */
    @Override
    final ConnectResult connectDevice() {
        ConnectResult result = new ConnectResult();
        try
        {
            this.connectLock.lock();
            try {
                // Resets the flag first, which fires a closed event if the connector was
                // connected, so a failed reconnect never leaves it reporting connected.
                this.setConnected(false);
                result.setQuality(OperationResult.eQuality.UNDEFINED);
                result.diagnosticLog.add(new LogEntry(Calendar.getInstance(),"ModbusConnectorASCII", "Startup ModbusConnectorASCII", eLogLevel.Information));
                result.diagnosticLog.add(new LogEntry(Calendar.getInstance(),"ModbusConnectorASCII", "Serial Port: " + serialPortName + " Baudrate: " + String.valueOf(this.baudrate) + " Parity: " + String.valueOf(this.parity) + " StopBits: " + String.valueOf(this.stopBits) + " DataBits: " + String.valueOf(this.dataBits), eLogLevel.Information));
                // check if jssc is available
                try
                {
                    Class.forName("jssc.SerialPort");
                }
                catch(ClassNotFoundException ex){
                    result.setQuality(OperationResult.eQuality.RESULT_RXTX_NOT_AVAILABLE);
                    result.setInnerException(ex);
                    return result;
                }
                boolean found = false;
            
                // The match ignores case, so a listed COM3 accepts a configured com3.
                for (String p : SerialPortList.getPortNames())
                {
                    if (p.equalsIgnoreCase(this.serialPortName))
                    {
                        found = true;
                        break;
                    }
                }

                if (found)
                {

                    try {
                        // Closes any previous port before replacing it. On the first connect the
                        // port is still null, and the resulting exception is ignored.
                        this.port.closePort();
                    } catch (Exception e) {
                    }
                    try
                    {
                        // Order matters: jssc needs the port open before setParams, flow control
                        // and the DTR and RTS lines can be set. Both control lines are driven low
                        // once configuration succeeds.
                        this.port = new SerialPort(this.serialPortName);

                        this.port.openPort();//Open serial port
                        this.port.setParams(this.baudrate.getValue(), this.dataBits.getValue(),
                                            this.stopBits.getValue(), this.parity.getValue()); 
                        this.port.setFlowControlMode(this.flowControl.getValue());
                        this.port.setDTR(false);
                        this.port.setRTS(false);

                        result.setQuality(OperationResult.eQuality.GOOD);
                    }
                    catch(SerialPortException ex){

                        // Any jssc failure during open or configuration closes the port again and
                        // returns early. The finally block still releases the lock.
                        result.setQuality(OperationResult.eQuality.BAD_CANNOT_OPEN_SERIAL_PORT);
                        result.setInnerException(ex);
                        try {
                            this.port.closePort();
                        } catch (Exception e) {
                        }
                        result.diagnosticLog.add(new LogEntry(Calendar.getInstance(),"ModbusConnectorASCII", "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
                        return result;
                    } 
                                    
                    try
                    {
                        if (!result.getQuality().equals(OperationResult.eQuality.GOOD))
                        {
                            this.disconnect();
                            this.connected = false;
                            return result;
                        }
                        else
                        {
                            // Set directly rather than through setConnected, so no open event is
                            // fired from here.
                            this.connected = true;
                        }
                    }
                    catch (Exception e)
                    {
                        return result;
                    }
                }
                else
                {
                    // The port name is not in the system list, so no open is attempted.
                    result.setQuality(OperationResult.eQuality.BAD_CANNOT_OPEN_SERIAL_PORT);
                }
            } catch (Exception ex) {
                // Any other exception, such as one from a null setting, lands here, and the port
                // is closed with errors ignored.
                result.setQuality(OperationResult.eQuality.BAD_CANNOT_CONNECT_TO_DEVICE);
                result.setInnerException(ex);
                result.diagnosticLog.add(new LogEntry(Calendar.getInstance(),"ModbusConnectorASCII", "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
                try
                {
                    port.closePort();
                }
                catch (Exception ex2)
                {
                }

            }
        }
        finally
        {
            this.connectLock.unlock();
            if (result.quality.equals(OperationResult.eQuality.UNDEFINED))
            {
                result.setQuality(OperationResult.eQuality.BAD_UNEXPECTED_FUNCTION_CODE);
            }
        }

        return result;
    }
    @Override
    final void disconnect() {
        // The connected flag is not touched here. Afterwards isConnected reports false because the
        // port is no longer open.
        try
        {
            this.connectLock.lock();
            // Listeners get closing, then closed, around the guard stop and the port close. Close
            // errors, including a null port, are ignored.
            this.fireConnectionStateChanged(eConnectionState.closing);
            this.connectionGuard.stop();
            try
            {
                this.port.closePort();
            }
            catch (Exception ex)
            {
            }
            this.fireConnectionStateChanged(eConnectionState.closed);
            // The 500 ms pause runs while the lock is still held, so a connectDevice waiting on
            // the lock starts at least that long after the close. An interrupt cuts the pause
            // short and is swallowed.
            Thread.sleep(500);

        }
        catch (InterruptedException ex)
        {
        }
        finally
        {
            this.connectLock.unlock();
        }

    }
    @Override
    final
    void release()
    {
        try
        {
            // Discards anything waiting in the driver's receive and transmit buffers. Errors, such
            // as those from a port that was never opened, are ignored.
            port.purgePort(SerialPort.PURGE_RXCLEAR | SerialPort.PURGE_TXCLEAR);
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    final TransferResult send(byte[] data) {
        TransferResult transferResult = new TransferResult();
        try
        {
            try
            {
                // The frame is ':' plus two hex characters per byte plus CR LF. For example,
                // {0x01, 0x03} is sent as the seven bytes of :0103 followed by CR LF. Nothing else
                // is appended to the caller's data here.
                byte[] buffer = buildFrame(data);
                port.writeBytes(buffer);
                transferResult.logEntries.add(new LogEntry(Calendar.getInstance(),"ModbusConnectorASCII","Outgoing data: ", buffer, eLogLevel.Information));
                transferResult.setErrorCode(OperationResult.eQuality.GOOD.getValue());
            }
            catch (SerialPortException ex)
            {
                // A jssc write error is reported as a timeout. Any other exception, such as one
                // from a port that was never opened, becomes BAD_UNKNOWN_ERROR.
                transferResult.setErrorCode(OperationResult.eQuality.BAD_TIMEOUT.getValue());
                transferResult.logEntries.add(new LogEntry(Calendar.getInstance(),"ModbusConnectorASCII","Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));            }
        }
        catch (Exception ex)
        {
            transferResult.setErrorCode(OperationResult.eQuality.BAD_UNKNOWN_ERROR.getValue());
            transferResult.logEntries.add(new LogEntry(Calendar.getInstance(),"ModbusConnectorASCII", "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
        }
        return transferResult;
    }
    
    @Override
    final TransferResult receive() {
        TransferResult transferResult = new TransferResult();
        try {
            List<Byte> data = new ArrayList<Byte>();
            ElapsedTimer timer = new ElapsedTimer();
            timer.start();
            // leaving this block early skips the timeout result
            receiving:
            try
            {
                StringBuilder buffer = new StringBuilder();

                // The condition is checked after each pass, so at least one poll happens even when
                // the readTimeout inherited from the base class is zero.
                do
                {
                    // Polls without sleeping: when nothing is buffered, the loop spins until the
                    // timeout.
                    if (port.getInputBufferBytesCount() > 0)
                    {
                        // Reads one byte at a time. Every byte, colons included, is also kept in
                        // data for the log.
                        byte[] read = port.readBytes(1);
                        for (byte b : read)
                        {
                            data.add(b);
                        }
                        // Every ':' is dropped wherever it appears. Every other byte goes into the
                        // text buffer, including any that arrived before the start colon.
                        if (read[0] != ':')
                        {
                            buffer.append((char)read[0]);
                        }
                        if (buffer.toString().endsWith("\r\n"))
                        {
                            // Strips the trailing CR LF. For example, :0103 followed by CR LF
                            // leaves the text 0103, which parses to {0x01, 0x03}.
                            buffer.delete(buffer.length() - 2, buffer.length());

                            try
                            {
                                transferResult.data = parseHex(buffer.toString());
                            }
                            catch (NumberFormatException ex)
                            {
                                // NumberFormatException is caught before IllegalArgumentException
                                // because it is a subclass. An odd length, or a non-hex pair such
                                // as 0G, ends here.
                                transferResult.setErrorCode(OperationResult.eQuality.BAD_INVALID_DATA_IN_RESPONSE.getValue());
                                transferResult.logEntries.add(new LogEntry(Calendar.getInstance(),"ModbusConnectorASCII", "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
                                break receiving;
                            }
                            catch (IllegalArgumentException ex)
                            {
                                transferResult.setErrorCode(OperationResult.eQuality.BAD_NO_DATA_IN_ANSWER_AVAILABLE.getValue());
                                transferResult.logEntries.add(new LogEntry(Calendar.getInstance(),"ModbusConnectorASCII", "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
                                break receiving;
                            }
                            transferResult.setErrorCode(OperationResult.eQuality.GOOD.getValue());
                            break receiving;
                        }
                    }
                }
                while (timer.elapsedMillis() <= this.readTimeout);

                // Reached only when the loop ends without a complete CR LF terminated frame.
                transferResult.setErrorCode(OperationResult.eQuality.BAD_TIMEOUT.getValue());
                transferResult.logEntries.add(new LogEntry(Calendar.getInstance(), "ModbusConnectorASCII", "Timeout occurred within " + String.valueOf(this.readTimeout) + "ms", eLogLevel.Error));
            }
            finally
            {
                timer.stop();
            }

            // Whatever arrived is logged raw, also after a timeout or parse error, so partial
            // frames stay visible.
            if (data.size() > 0)
            {
                byte[] a = new byte[data.size()];
                int i = 0;
                for(Byte b : data) a[i++] = b;
                transferResult.logEntries.add(new LogEntry(Calendar.getInstance(),"ModbusConnectorASCII","Incoming Data", a, eLogLevel.Information));
            }
        } catch (Exception ex) {
            // Any exception here, such as one from a null port or a failed read, is also reported
            // as a timeout.
            transferResult.setErrorCode(OperationResult.eQuality.BAD_TIMEOUT.getValue());
            transferResult.logEntries.add(new LogEntry(Calendar.getInstance(),"ModbusConnectorASCII", "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
        }
        return transferResult;
    }

    /**
     * ASCII is a charset every Java platform supports, so the empty-array fallbacks are not
     * expected to run. The Byte list is copied into a primitive array at the end.
     */
    private static byte[] buildFrame(byte[] data)
    {
        List<Byte> list = new ArrayList<Byte>();
        byte[] sign;
        try {
            sign = ":".getBytes("ASCII");
        } catch (UnsupportedEncodingException ex) {
            sign = new byte[0];
        }
        for(Byte b : sign) list.add(b);
        byte[] hex = toHexAscii(data);
        for(Byte b : hex) list.add(b);
        try {
            sign = "\r\n".getBytes("ASCII");
        } catch (UnsupportedEncodingException ex) {
            sign = new byte[0];
        }
        for(Byte b : sign) list.add(b);

        byte[] a = new byte[list.size()];
        int i = 0;
        for(Byte b : list.toArray(new Byte[list.size()])) a[i++] = b;
        return a;
    }

    /**
     * Masking with 0xff makes each byte unsigned before formatting, so -1 becomes 255 and prints
     * as FF. The output is exactly two uppercase characters per input byte; for example, {0x0A,
     * 0xFF} gives 0AFF.
     */
    private static byte[] toHexAscii(byte[] data) {
        List<Byte> list = new ArrayList<Byte>();
        for (byte b : data)
        {
            byte[] text;
            try {
                text = String.format("%02X", b&0xff).getBytes("ASCII");
            } catch (UnsupportedEncodingException ex) {
                text = new byte[0];
            }
            for(Byte c : text) list.add(c);
        }
        byte[] a = new byte[list.size()];
        int i = 0;
        for(Byte b : list.toArray(new Byte[list.size()])) a[i++] = b;
        return a;
    }
    /**
     * Reverses toHexAscii: each pair is read in base 16 and narrowed to a byte, so FF gives 255
     * and then -1. An empty string gives an empty array. An odd length throws
     * NumberFormatException before any parsing, and null throws IllegalArgumentException; receive
     * maps these two to different error codes.
     */
    private static byte[] parseHex(String str) {
        if (str == null) {
            throw new IllegalArgumentException("No Data in Telegram");
        }
        if ((str.length() % 2) != 0)
        {
           throw new NumberFormatException("Data count in telegram not even");
        }
        int len = str.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
        {
            data[i / 2] = (byte) Integer.parseInt(str.substring(i, i + 2), 16);
        }
        return data;
    }
    //endregion
    //endregion
}
