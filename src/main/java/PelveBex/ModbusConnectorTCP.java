/*
 * Talks Modbus over one TCP connection to a host and remote port, optionally from a fixed local
 * port. connectDevice closes any earlier socket, opens a fresh one under connectLock and sets the
 * connected flag from the result. disconnect closes the socket under the same lock. send writes a
 * request frame as is, and receive polls the input stream until a 6-byte header and the body
 * length it announces have arrived, then returns both as one array. Each operation reports its
 * outcome as a quality code plus log entries rather than by throwing, and isConnected combines the
 * socket's own state with the flag kept by setConnected.
 */
package PelveBex;

import PelveBex.Enums.eConnectionState;
import PelveBex.Enums.eLogLevel;
import PelveBex.Enums.eTypeOfCommunication;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Modbus connector over one TCP socket. The socket field is replaced on every connect, and connect
 * and disconnect are serialized by connectLock.
 */
public class ModbusConnectorTCP extends ModbusConnector {
    /**
     * Defaults to remote port 502 and local port 0. A local port of 0 leaves binding to the
     * system, because connectDevice only binds when the value is above 0. Each constructor gives
     * the connector its own ConnectionGuard.
     */
    public ModbusConnectorTCP(final String sHostName) {
        super();
        portName = "ModbusConnectorTCP";
        connectionGuard = new ConnectionGuard(this);
        this.sHostName = sHostName;
        iPortNumber = 502;
        iLocalPortNumber = 0;
        TypeOfCommunication = PelveBex.Enums.eTypeOfCommunication.TCP;
    }

    /**
     * Same as the one-argument form but with a chosen remote port; the local port stays 0, so the
     * system picks it.
     */
    public ModbusConnectorTCP(final String sHostName, final int iPortNumber) {
        super();
        portName = "ModbusConnectorTCP";
        connectionGuard = new ConnectionGuard(this);
        this.sHostName = sHostName;
        this.iPortNumber = iPortNumber;
        iLocalPortNumber = 0;
        TypeOfCommunication = PelveBex.Enums.eTypeOfCommunication.TCP;
    }

    /**
     * A local port above 0 makes connectDevice bind to it, with address reuse, before connecting.
     */
    public ModbusConnectorTCP(final String sHostName, final int iPortNumber, final int iLocalPortNumber) {
        super();
        portName = "ModbusConnectorTCP";
        connectionGuard = new ConnectionGuard(this);
        this.sHostName = sHostName;
        this.iPortNumber = iPortNumber;
        this.iLocalPortNumber = iLocalPortNumber;
        TypeOfCommunication = PelveBex.Enums.eTypeOfCommunication.TCP;
    }

    /**
     * Stops and finalizes this connector's ConnectionGuard first; the superclass finalize sits in
     * finally, so it runs even if stopping the guard throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            connectionGuard.stop();
            connectionGuard.finalize();
        } finally {
            super.finalize();
        }
    }

    /**
     * Starts as an unconnected socket, so the null checks below pass before the first connect;
     * connectDevice closes and replaces it on each attempt.
     */
    private Socket socket = new Socket();
    private String sHostName = "";
    private int iPortNumber = 502;
    private int iLocalPortNumber = 0;
    /**
     * Held for a whole connect attempt and for disconnect, including its 500 ms pause, so a
     * connect and a disconnect never interleave on the socket.
     */
    private ReentrantLock connectLock = new ReentrantLock();

    public String getHostAdress() {
        return sHostName;
    }

    public int getLocalPort() {
        return iLocalPortNumber;
    }

    public int getRemotePort() {
        return iPortNumber;
    }

    /**
     * Builds two lines: the port name with the idle time in ms, then host, remote port and local
     * port. A local port of 0 prints as managed by system instead of the number.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.portName);
        builder.append(" with IdleTimespan=");
        builder.append(String.valueOf(this.getMaxIdleTime()));
        builder.append("ms ");
        builder.append(System.getProperty("line.separator"));
        builder.append("IP/Host=");
        builder.append(this.sHostName);
        builder.append(" RemotePort=");
        builder.append(this.iPortNumber);
        builder.append(" LocalPort=");
        builder.append(this.iLocalPortNumber == 0 ? "managed by system" : String.valueOf(this.iLocalPortNumber));
        return builder.toString();
    }

    /**
     * Returns TCP as a constant, independent of the TypeOfCommunication field set in the
     * constructors.
     */
    public eTypeOfCommunication getTypeOfCommunication() {
        return PelveBex.Enums.eTypeOfCommunication.TCP;
    }

    /**
     * True only when the socket has connected, is not closed and the flag is set. When the socket
     * state disagrees, the flag is lowered here directly, without the event that setConnected
     * fires. It is never raised here, and any exception counts as not connected.
     */
    @Override
    final boolean isConnected() {
        boolean s;
        if (socket != null) {
            try {
                s = socket.isConnected() && !socket.isClosed() && this.connected;
                if (this.connected != s) {
                    this.connected = s;
                }
                return s;
            } catch (Exception ex) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Fires connected or closed only when the value changes, so repeated calls with the same value
     * raise no event; the flag is stored after the event fires.
     */
    @Override
    final void setConnected(boolean value) {
        if (this.connected != value) {
            this.fireConnectionStateChanged(value ? eConnectionState.connected : eConnectionState.closed);
        }
        this.connected = value;
    }

    /**
     * Closes and recreates the socket, then connects with connectTimeout. Any quality other than
     * GOOD runs disconnect. A result still UNDEFINED at the end is reported as
     * BAD_UNEXPECTED_FUNCTION_CODE.
     */
    @Override
    final ConnectResult connectDevice() {
        ConnectResult ReturnValue = new ConnectResult();

        try {
            try {
                connectLock.lock();
                // Lowering the flag first fires closed if the connector was connected, so
                // listeners see the old link end before the new attempt starts.
                setConnected(false);

                ReturnValue.diagnosticLog.add(
                        new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorTCP", "Startup TCP DataAdapter",
                                PelveBex.Enums.eLogLevel.Information));
                ReturnValue.diagnosticLog.add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorTCP",
                        "Host=" + this.sHostName + " RemotePort=" + String.valueOf(this.iPortNumber) + " LocalPort="
                                + String.valueOf(this.iLocalPortNumber),
                        PelveBex.Enums.eLogLevel.Information));

                try { // Open TCP-Connection**************************************
                    try {
                        // Closing the old socket releases its stream and local port before a new
                        // one is made; errors from closing are ignored because the socket is
                        // replaced anyway.
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        socket = new Socket();
                    } catch (Exception ex) {
                    }
                    if (iLocalPortNumber > 0) {
                        // The fresh socket, the one that connects, is bound to the local port; reuse
                        // lets a reconnect bind it while the last link's port waits out TIME_WAIT.
                        socket.setReuseAddress(true);
                        // If binding fails, the exception is outside the inner try and reaches the
                        // generic catch below, giving BAD_UNKNOWN_ERROR.
                        socket.bind(new InetSocketAddress(iLocalPortNumber));
                    }
                    try {

                        if (socket != null) {
                            InetSocketAddress endpoint = new InetSocketAddress(this.sHostName, this.iPortNumber);
                            // The read timeout set here also bounds the blocking reads in receive,
                            // while connectTimeout only bounds the connect itself.
                            socket.setSoTimeout(this.readTimeout);
                            socket.connect(endpoint, this.connectTimeout);
                        }
                    } catch (Exception ex) {
                        // Every connect failure, a timeout included, ends here as
                        // BAD_CANNOT_CONNECT_TO_DEVICE. The early return skips the quality check
                        // below, so disconnect is not called and the flag stays false from the
                        // start of the method; both finally blocks still run.
                        ReturnValue.setInnerException(ex);
                        ReturnValue.diagnosticLog.add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorTCP",
                                "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(),
                                eLogLevel.Error));
                        ReturnValue.setQualityValue(OperationResult.eQuality.BAD_CANNOT_CONNECT_TO_DEVICE.getValue());
                        return ReturnValue;
                    }
                    // Reached only when connect returned normally.
                    ReturnValue.setQuality(OperationResult.eQuality.GOOD);
                } catch (IllegalArgumentException ex) {
                    ReturnValue.setQuality(OperationResult.eQuality.BAD_UNKNOWN_ERROR);
                    ReturnValue.setInnerException(ex);
                    ReturnValue.diagnosticLog
                            .add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorTCP",
                                    "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(),
                                    eLogLevel.Error));
                } catch (SocketTimeoutException ex) {
                    ReturnValue.setQuality(OperationResult.eQuality.BAD_TIMEOUT);
                    ReturnValue.setInnerException(ex);
                    ReturnValue.diagnosticLog
                            .add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorTCP",
                                    "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(),
                                    eLogLevel.Error));
                } catch (Exception ex) {
                    ReturnValue.setQuality(OperationResult.eQuality.BAD_UNKNOWN_ERROR);
                    ReturnValue.setInnerException(ex);
                    ReturnValue.diagnosticLog
                            .add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorTCP",
                                    "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(),
                                    eLogLevel.Error));
                }
                try {
                    // disconnect locks connectLock again while this thread holds it. ReentrantLock
                    // allows this, and each lock is paired with an unlock.
                    if (!(ReturnValue.getQuality().equals(OperationResult.eQuality.GOOD))) {
                        disconnect();
                        setConnected(false);
                    } else {
                        // Only here is the flag raised, firing connected while the lock is still
                        // held.
                        setConnected(true);
                    }
                } catch (Exception ignored) {
                }
            } finally {
                // Also runs on the early return, so the lock is released on every path out.
                connectLock.unlock();
            }

        } finally {
            if (ReturnValue.getQuality() == OperationResult.eQuality.UNDEFINED) {
                ReturnValue.setQuality(OperationResult.eQuality.BAD_UNEXPECTED_FUNCTION_CODE);
            }
        }
        return ReturnValue;
    }

    @Override
    final void disconnect() {
        try {
            connectLock.lock();
            this.fireConnectionStateChanged(eConnectionState.closing);
            this.connectionGuard.stop();
            // Close errors are ignored so that the closed event still fires.
            try {
                this.socket.close();
            } catch (Exception ex1) {
            }
            this.fireConnectionStateChanged(eConnectionState.closed);
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
            }
        } finally {
            connectLock.unlock();
        }
    }

    @Override
    final void release() {
        try {
            if (socket.getInputStream().available() > 0) {
                socket.getInputStream().skip(socket.getInputStream().available());
            }
        } catch (Exception ex) {

        }
    }

    @Override
    final TransferResult send(byte[] Request) {
        TransferResult ReturnValue = new TransferResult();

        try {
            try {

                socket.getOutputStream().write(Request, 0, Request.length);
                ReturnValue.logEntries.add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorTCP",
                        "Outgoing data: ", Request, eLogLevel.Information));
                ReturnValue.setErrorCode(OperationResult.eQuality.GOOD.getValue());
            } catch (SocketException ex) {
                ReturnValue.setErrorCode(OperationResult.eQuality.BAD_TIMEOUT.getValue());
                ReturnValue.logEntries.add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorTCP",
                        "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
            }
        } catch (IOException ex) {
            ReturnValue.setErrorCode(OperationResult.eQuality.BAD_UNKNOWN_ERROR.getValue());
            ReturnValue.logEntries.add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorTCP",
                    "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
        }
        return ReturnValue;
    }

    @Override
    final TransferResult receive() {
        TransferResult ReturnValue = new TransferResult();
        // Collects every byte read, header and body, only for the log entries.
        List<Byte> DataInc = new ArrayList<Byte>();

        try {
            boolean blnHasHeader = false;
            int BytesToReceive = 0;

            // Counts from the start of the call; the loop compares it with readTimeout on every
            // pass.
            ElapsedTimer stopwatch = new ElapsedTimer();
            stopwatch.start();
            try { // Header einlesen
                byte[] InHeaderBytes = new byte[6];
                byte[] Data = new byte[0];
                while (true) {
                    Thread.sleep(3);
                    // The header read waits for 6 bytes, the body read for the whole body, so a
                    // short reply such as an exception answer is read too.
                    if (socket.getInputStream().available() >= (blnHasHeader ? BytesToReceive : 6)) {
                        if (!blnHasHeader) {
                            // available already showed the 6 bytes, so readFully returns at once;
                            // if they were missing, the socket read timeout would end it with an
                            // exception caught by the outer catch.
                            new java.io.DataInputStream(socket.getInputStream()).readFully(InHeaderBytes, 0, InHeaderBytes.length);
                            for (byte headByte : InHeaderBytes) {
                                DataInc.add(headByte);
                            }

                            // length field of the header, read as unsigned bytes
                            BytesToReceive = (InHeaderBytes[4] & 0xFF) << 8;
                            // Example: header bytes 00 01 00 00 00 06 give (0 << 8) + 6 = 6 body
                            // bytes, so the whole reply is 12 bytes. Masking keeps a byte such as
                            // 0x80 at 128 instead of -128.
                            BytesToReceive += InHeaderBytes[5] & 0xFF;

                            // A length of 0 leaves the flag false, so the next pass reads another
                            // 6 bytes into the same header buffer; the earlier bytes remain only
                            // in DataInc.
                            if (BytesToReceive > 0) {
                                blnHasHeader = true;
                                Data = new byte[BytesToReceive];
                            }
                        }
                        if (blnHasHeader && BytesToReceive > 0) {
                            // Checked again on the same pass, so a body that arrived together with
                            // the header is read at once instead of after another 3 ms sleep.
                            if (socket.getInputStream().available() >= BytesToReceive) {
                                stopwatch.reset();
                                stopwatch.start();
                                new java.io.DataInputStream(socket.getInputStream()).readFully(Data, 0, BytesToReceive);
                                for (byte Byt : Data)
                                    DataInc.add(Byt);

                                try {
                                    // The result puts the header in front of the body; with a
                                    // length field of 6, the array has 12 bytes.
                                    ReturnValue.data = new byte[6 + Data.length];
                                    System.arraycopy(InHeaderBytes, 0, ReturnValue.data, 0, 6);
                                    System.arraycopy(Data, 0, ReturnValue.data, 6, Data.length);
                                    ReturnValue.setErrorCode(OperationResult.eQuality.GOOD.getValue());
                                    ReturnValue.logEntries.add(new LogEntry(java.util.Calendar.getInstance(),
                                            "ModbusConnectorTCP", "IN: ", ReturnValue.data, eLogLevel.Information));
                                    break;
                                } catch (Exception ex) {
                                    break;
                                }
                            }

                        }
                    }

                    // Ends the loop after readTimeout ms without a full reply. The bytes read so
                    // far are logged as incomplete.
                    if (stopwatch.elapsedMillis() > this.readTimeout) {
                        ReturnValue.setErrorCode(OperationResult.eQuality.BAD_TIMEOUT.getValue());

                        ReturnValue.logEntries.add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorTCP",
                                "Timeout occurred within " + String.valueOf(readTimeout) + "ms", eLogLevel.Error));

                        // Logg incomplete
                        if (DataInc.size() > 0) {
                            byte[] IncBytes = new byte[DataInc.size()];
                            int i = 0;
                            for (Byte b : DataInc.toArray(new Byte[DataInc.size()]))
                                IncBytes[i++] = b;
                            ReturnValue.logEntries.add(new LogEntry(java.util.Calendar.getInstance(),
                                    "ModbusConnectorTCP", "Incoming incomplete Data", IncBytes, eLogLevel.Error));
                        }

                        break;
                    }
                }
            } finally {
                stopwatch.stop();
            }

            // Logs all collected bytes, both after a full reply and after a timeout.
            if (DataInc.size() > 0) {
                byte[] IncBytes = new byte[DataInc.size()];
                int i = 0;
                for (Byte b : DataInc.toArray(new Byte[DataInc.size()]))
                    IncBytes[i++] = b;
                ReturnValue.logEntries.add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorTCP",
                        "Incoming Data", IncBytes, eLogLevel.Information));
            }

        } catch (Exception ex) {
            // Any exception, including an interrupt during the 3 ms sleep or a socket read
            // timeout, is reported as BAD_TIMEOUT.
            ReturnValue.setErrorCode(OperationResult.eQuality.BAD_TIMEOUT.getValue());

            ReturnValue.logEntries.add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorTCP",
                    "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage() + " ", eLogLevel.Error));
        }

        return ReturnValue;
    }
}
