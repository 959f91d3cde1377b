package PelveBex;

import PelveBex.Enums.eConnectionState;
import PelveBex.Enums.eTypeOfCommunication;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

/**
 * connector for the different type of interfaces
 */
public abstract class ModbusConnector {

    /**
     * Base class for a Modbus transport; subclasses supply the connect, transfer and release
     * behaviour.
     */
    String portName = "";
    boolean connected = false;
    private eConnectionState connectionState = eConnectionState.closed;
    int readTimeout = 2000;
    int connectTimeout = 2000;
    ConnectionGuard connectionGuard;
    ElapsedTimer idleTimer = new ElapsedTimer();
    ReentrantLock lock = new ReentrantLock();
    /**
     * Handlers are keyed by UUID, so the same handler is registered at most once. Access is
     * guarded by handlersLock.
     */
    private HashMap<UUID, PortStateEventHandler> connectionStateHandlers = new HashMap<UUID, PortStateEventHandler>();

    /**
     * Adds the connection state handler.
     * handler for the event-listener
     *
     * @param handler connection state handler
     */
    public void addConnectionStateEventHandler(PortStateEventHandler handler) {
        // Null handlers are ignored silently.
        if (handler == null) {
            return;
        }
        try {
            this.handlersLock.lock();
            // A duplicate registration is ignored, so repeated adds do not cause double
            // notification.
            if (connectionStateHandlers.containsKey(handler.getUUID())) {
                return;
            } else {
                this.connectionStateHandlers.put(handler.getUUID(), handler);
            }
        } finally {
            this.handlersLock.unlock();
        }
    }

    /**
     * Removes the connection state handler.
     * Interface for the event-listener
     *
     * @param handler connection state handler
     */
    public void removeConnectionStateEventHandler(PortStateEventHandler handler) {
        // Removing a null or unregistered handler is a no-op.
        if (handler == null) {
            return;
        }
        try {
            this.handlersLock.lock();
            if (!connectionStateHandlers.containsKey(handler.getUUID())) {
                return;
            } else {
                this.connectionStateHandlers.remove(handler.getUUID());
            }
        } finally {
            this.handlersLock.unlock();
        }
    }

    abstract boolean isConnected();

    abstract void setConnected(boolean connected);
    private ReentrantLock handlersLock = new ReentrantLock();

    /**
     * Gets the read timeout
     *
     * @return read timeout
     */
    public int getReadtimeout() {
        return this.readTimeout;
    }

    /**
     * Sets the read timeout
     *
     * @param readtimeout timeout
     */
    public void setReadtimeout(int readtimeout) {
        // No range check is applied; the value is taken as it is.
        this.readTimeout = readtimeout;
    }

    /**
     * Gets the Connection timeout
     *
     * @return connect timeout
     */
    public int getConnecttimeout() {
        return this.connectTimeout;
    }

    /**
     * Sets the Connection timeout
     *
     * @param timeout timeout
     */
    public void setConnecttimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    private int maxIdleTime = 10000;

    /**
     * gets the maximum time that a connection may stay idle.
     *
     * @return Returns the max idle time.
     */
    public int getMaxIdleTime() {
        return this.maxIdleTime;
    }

    /**
     * sets the maximum time that a connection may stay idle.
     *
     * @param maxIdleTime The max idle time to set.
     */
    public void setMaxIdleTime(int maxIdleTime) {
        this.maxIdleTime = maxIdleTime;
    }

    /**
     * The type of communication.
     */
    public eTypeOfCommunication TypeOfCommunication;

    /**
     *
     * Gets the Connection state.
     *
     * Returns the actual Connection state.
     */
    public eConnectionState getConnectionState() {
        return this.connectionState;
    }

    /**
     * Fires the on connection state changed event.
     *
     * @param connectionState State of the connection.
     */
    final void fireConnectionStateChanged(eConnectionState connectionState) {
        // The state is updated and handlers are notified under the same lock, so they are never
        // added or removed during iteration. Handlers run while the lock is held.
        try {
            this.handlersLock.lock();
            this.connectionState = connectionState;
            for (Map.Entry<UUID, PortStateEventHandler> entry : this.connectionStateHandlers.entrySet()) {
                entry.getValue().notifyStateChange(connectionState);
            }
        } finally {
            this.handlersLock.unlock();
        }
    }

    abstract ConnectResult connectDevice();

    abstract void disconnect();

    abstract TransferResult send(byte[] data);

    abstract TransferResult receive();

    abstract void release();

    /**
     * Connects if needed, then reports success or failure to connectionGuard in every
     * case, including when an exception is thrown, in which case the failure branch runs.
     */
    final ConnectResult connect() {
        ConnectResult connectionResult = new ConnectResult();
        try {
            // An existing connection counts as success without reconnecting.
            if (!isConnected()) {
                connectionResult = this.connectChecked();
            } else {
                connectionResult.setQuality(OperationResult.eQuality.GOOD);
            }
            return connectionResult;
        } finally {
            if (connectionResult.getQuality().equals(OperationResult.eQuality.GOOD)) {
                this.connectionGuard.start();
            } else {
                this.connectionGuard.stop();
            }
        }
    }

    /**
     * Announces the opening or connecting state, checks the license, then connects the device. The
     * finally block always publishes the resulting state.
     */
    private ConnectResult connectChecked() {
        try {
            // UDP has no connection, so it reports opening rather than connecting.
            switch (this.TypeOfCommunication) {
                case UDP:
                    fireConnectionStateChanged(eConnectionState.opening);
                    break;
                default:
                    this.fireConnectionStateChanged(eConnectionState.connecting);
            }
            ConnectResult connectionResult = new ConnectResult();

            // An invalid license returns before connectDevice is called, and the finally block
            // then reports closed.
            if (!core.LicenceChecker.isLicenceValid()) {
                connectionResult.setQuality(OperationResult.eQuality.BAD_LICENSE_ERROR);
                connectionResult.setMessage(ListenerInfo.getCoreVersion());
                return connectionResult;
            }
            if (isConnected()) {
                connectionResult.setQuality(OperationResult.eQuality.GOOD);
            } else {
                connectionResult = connectDevice();
            }
            return connectionResult;
        } finally {
            // Connectionless and serial transports report open or closed. The others report
            // connected or closed, based on the connected field.
            switch (this.TypeOfCommunication) {
                case UDP:
                case RTU:
                case ASCII:
                    fireConnectionStateChanged((connected) ? eConnectionState.open : eConnectionState.closed);
                    break;
                default:
                    fireConnectionStateChanged((connected) ? eConnectionState.connected : eConnectionState.closed);
            }

        }
    }

}
