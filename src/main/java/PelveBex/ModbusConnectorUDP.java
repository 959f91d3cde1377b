/*
 * Talks Modbus over a UDP DatagramSocket connected to one host and remote port, from a fixed or
 * system-chosen local port. connectDevice replaces the socket under connectLock, sets its timeout,
 * connects it and raises or lowers the connected flag by the result. disconnect closes the socket
 * under the same lock. send sends each request as one datagram, and receive waits for a datagram
 * large enough for the 6-byte header plus the length it announces, then returns exactly that many
 * bytes. Results come back as quality codes with log entries.
 */
package PelveBex;

import PelveBex.Enums.eConnectionState;
import PelveBex.Enums.eLogLevel;
import PelveBex.Enums.eTypeOfCommunication;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.locks.ReentrantLock;

public class ModbusConnectorUDP extends ModbusConnector {
    /**
     * Defaults to remote port 502 and local port 0; with 0, the DatagramSocket made in
     * connectDevice binds to a port the system chooses.
     */
    public ModbusConnectorUDP(String sHostName) {
        super();
        portName = "ModbusConnectorUDP";
        connectionGuard = new ConnectionGuard(this);
        this.sHostName = sHostName;
        this.iPortNumber = 502;
        this.iLocalPortNumber = 0;
        this.TypeOfCommunication = PelveBex.Enums.eTypeOfCommunication.UDP;
    }

    public ModbusConnectorUDP(String sHostName, int iPortNumber) {
        super();
        portName = "ModbusConnectorUDP";
        connectionGuard = new ConnectionGuard(this);
        this.sHostName = sHostName;
        this.iPortNumber = iPortNumber;
        this.iLocalPortNumber = 0;
        this.TypeOfCommunication = PelveBex.Enums.eTypeOfCommunication.UDP;
    }

    /**
     * A nonzero local port is bound directly when connectDevice creates the socket.
     */
    public ModbusConnectorUDP(String sHostName, int iPortNumber, int iLocalPortNumber) {
        super();
        portName = "ModbusConnectorUDP";
        connectionGuard = new ConnectionGuard(this);
        this.sHostName = sHostName;
        this.iPortNumber = iPortNumber;
        this.iLocalPortNumber = iLocalPortNumber;
        this.TypeOfCommunication = PelveBex.Enums.eTypeOfCommunication.UDP;
    }

    /**
     * Null until the first connectDevice, then closed and replaced on each connect.
     */
    private DatagramSocket socket;
    private String sHostName = "";
    private int iPortNumber = 502;
    private int iLocalPortNumber = 0;
    private ReentrantLock connectLock = new ReentrantLock();

    @Override
    protected void finalize() throws Throwable {
        try {
            connectionGuard.stop();
            connectionGuard.finalize();
        } finally {
            super.finalize();
        }
    }

    public String getHostAdress() {
        return sHostName;
    }

    public int getLocalPort() {
        return iLocalPortNumber;
    }

    public int getRemotePort() {
        return iPortNumber;
    }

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

    public eTypeOfCommunication getTypeOfCommunication() {
        return PelveBex.Enums.eTypeOfCommunication.UDP;
    }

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

    @Override
    final void setConnected(boolean value) {
        if (this.connected != value) {
            this.fireConnectionStateChanged((value ? eConnectionState.open : eConnectionState.closed));
        }
        this.connected = value;
    }

    @Override
    final ConnectResult connectDevice() {
        ConnectResult ReturnValue = new ConnectResult();

        try {
            try {
                connectLock.lock();
                setConnected(false);
                // Set explicitly, so the final check can tell an attempt that set no result from
                // one that did.
                ReturnValue.setQuality(OperationResult.eQuality.UNDEFINED);

                ReturnValue.diagnosticLog
                        .add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorUDP", "Startup UDP DataAdapter",
                                PelveBex.Enums.eLogLevel.Information));
                ReturnValue.diagnosticLog.add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorUDP",
                        "Host=" + this.sHostName + " RemotePort=" + String.valueOf(this.iPortNumber) + " LocalPort="
                                + String.valueOf(this.iLocalPortNumber),
                        PelveBex.Enums.eLogLevel.Information));

                try {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ex) {
                        }
                    }
                    // If creating the socket fails, the outer catch reports this error as
                    // BAD_UNKNOWN_ERROR.
                    socket = new DatagramSocket(this.iLocalPortNumber);
                    try {
                        InetSocketAddress endpoint = new InetSocketAddress(this.sHostName, this.iPortNumber);
                        // The timeout set here uses connectTimeout. That value is what limits
                        // socket.receive in receive, not readTimeout.
                        socket.setSoTimeout(this.connectTimeout);
                        // Connecting fixes the peer, so send needs no address per packet and only
                        // datagrams from that host and port are received.
                        socket.connect(endpoint);
                    } catch (java.net.SocketException ex) {
                        ReturnValue.setInnerException(ex);
                        ReturnValue.diagnosticLog.add(new LogEntry(java.util.Calendar.getInstance(),
                                "ModbusConnectorUDP",
                                "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(),
                                eLogLevel.Error));
                        ReturnValue.setQuality(OperationResult.eQuality.BAD_CANNOT_CONNECT_TO_DEVICE);
                        // On this path, disconnect runs before the early return, so its 500 ms
                        // pause delays the return. The quality check below is skipped.
                        disconnect();
                        return ReturnValue;
                    }
                    ReturnValue.setQuality(OperationResult.eQuality.GOOD);
                } catch (Exception ex) {
                    ReturnValue.setQuality(OperationResult.eQuality.BAD_UNKNOWN_ERROR);
                    ReturnValue.setInnerException(ex);
                    ReturnValue.diagnosticLog.add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorUDP",
                            "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(),
                            eLogLevel.Error));
                }
                try {
                    if (!(ReturnValue.getQuality().equals(OperationResult.eQuality.GOOD))) {
                        // disconnect takes connectLock again on this thread. The lock is
                        // reentrant, so this does not block.
                        disconnect();
                        setConnected(false);
                    } else {
                        // Raising the flag fires the open event.
                        setConnected(true);
                    }
                } catch (Exception ignored) {
                }
            } finally {
                // Also runs on the early return, so the lock is always released.
                connectLock.unlock();
            }

        } finally {
            if (ReturnValue.quality.equals(OperationResult.eQuality.UNDEFINED)) {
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
            try {
                this.socket.close();
            } catch (Exception ex1) {
            }
            this.fireConnectionStateChanged(eConnectionState.closed);
            Thread.sleep(500);
        } catch (InterruptedException ex) {
        } finally {
            connectLock.unlock();
        }
    }

    @Override
    final void release() {
    }

    @Override
    final TransferResult send(byte[] Request) {
        TransferResult ReturnValue = new TransferResult();

        try {
            try {

                DatagramPacket outPkt = new DatagramPacket(Request, Request.length);
                socket.send(outPkt);

                ReturnValue.logEntries.add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorUDP",
                        "Outgoing data: ", Request, eLogLevel.Information));
                ReturnValue.setErrorCode(OperationResult.eQuality.GOOD.getValue());
            } catch (SocketException ex) {
                ReturnValue.setErrorCode(OperationResult.eQuality.BAD_TIMEOUT.getValue());
                ReturnValue.logEntries.add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorUDP",
                        "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
            }
        } catch (IOException ex) {
            ReturnValue.setErrorCode(OperationResult.eQuality.BAD_UNKNOWN_ERROR.getValue());
            ReturnValue.logEntries.add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorUDP",
                    "Inner Exeption: " + ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));

        }
        return ReturnValue;
    }

    @Override
    final TransferResult receive() {
        TransferResult ReturnValue = new TransferResult();

        try {
            boolean blnHasHeader = false;
            int BytesToReceive = 0;

            ElapsedTimer stopwatch = new ElapsedTimer();
            stopwatch.start();
            try { // Header einlesen
                byte[] data = new byte[1024];

                while (true) {

                    try {
                        Thread.sleep(3);
                    } catch (InterruptedException e) {
                    }
                    if (!blnHasHeader) {
                        DatagramPacket inPkt = new DatagramPacket(data, 1024);
                        socket.receive(inPkt);
                        // header size plus its length field, read as unsigned bytes
                        BytesToReceive = 6 + ((data[4] & 0xFF) << 8) + (data[5] & 0xFF);
                        // A datagram shorter than its header, or than its length field claims, is
                        // not taken; the loop then waits for the next one.
                        if (inPkt.getLength() >= 6 && inPkt.getLength() >= BytesToReceive) {
                            blnHasHeader = true;
                        }

                    }
                    if (blnHasHeader && BytesToReceive > 0) {
                        stopwatch.reset();
                        stopwatch.start();

                        try {
                            // Only the announced bytes are copied; any bytes after them in the
                            // datagram are dropped.
                            ReturnValue.data = new byte[BytesToReceive];
                            System.arraycopy(data, 0, ReturnValue.data, 0, BytesToReceive);
                            ReturnValue.setErrorCode(OperationResult.eQuality.GOOD.getValue());

                            ReturnValue.logEntries.add(new LogEntry(java.util.Calendar.getInstance(),
                                    "ModbusConnectorUDP", "IN: ", ReturnValue.data, eLogLevel.Information));

                            break;
                        } catch (Exception ex) {
                            break;
                        }
                    }
                    // Reached only after a receive call returns. While no datagram arrives, the
                    // blocking receive and its socket timeout decide when the call ends.
                    if (stopwatch.elapsedMillis() > this.readTimeout) {
                        ReturnValue.setErrorCode(OperationResult.eQuality.BAD_TIMEOUT.getValue());
                        ReturnValue.logEntries.add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectorUDP",
                                "Timeout occurred within " + String.valueOf(this.readTimeout) + "ms",
                                eLogLevel.Error));
                        // Logs the whole 1024-byte buffer, whatever part of it the last datagram
                        // filled.
                        ReturnValue.logEntries.add(new LogEntry(java.util.Calendar.getInstance(), "ModbusConnectoUDP",
                                "Incoming incomplete Data", data, eLogLevel.Error));

                        break;
                    }
                }
            } finally {
                stopwatch.stop();
            }

        } catch (IOException ex) {
            // A socket timeout from receive lands here, as does any other IOException; all give
            // BAD_TIMEOUT.
            ReturnValue.setErrorCode(OperationResult.eQuality.BAD_TIMEOUT.getValue());
        }

        return ReturnValue;
    }
}
