package PelveBex;

import PelveBex.Enums.eConnectionState;
import PelveBex.Enums.eRegisterMode;
import PelveBex.Enums.eTypeOfCommunication;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The abstract Modbus listener: a port or socket on which the slave receives requests and answers them.
 */
public abstract class ModbusListener implements iConnectionStateChangeEvent, iIncomingLogEntryEvent {
	/**
	 * Opens the port or socket in the given register mode and starts listening. Implementations
	 * may throw to reject a register mode that the concrete connection cannot use.
	 */
	abstract void connect(eRegisterMode mode) throws Exception;

	/**
	 * Stops listening and closes the port or socket.
	 */
	abstract void disconnect();

	/**
	 * Starts reading the next request from the given source; the meaning of false is left to the
	 * implementation.
	 */
	abstract boolean startReading(Object source);

	/**
	 * Builds the answer frame from the result and sends it to the source of the request.
	 */
	abstract boolean sendResponse(Object source, ModbusResult result);

	/**
	 * abstract collection for all log entry handling classes!
	 */
	private HashMap<UUID, IncomingLogEntryEventHandler> incomingLogEntryHandlers = new HashMap<UUID, IncomingLogEntryEventHandler>();
	/**
	 * Guards incomingLogEntryHandlers. Registration and dispatch both hold it, so a handler can't
	 * be added or removed while entries are being dispatched.
	 */
	private ReentrantLock incomingLogEntryLock = new ReentrantLock();

	/**
	 * abstract collection for all statechange handling classes!
	 */
	private HashMap<UUID, PortStateEventHandler> stateChangeHandlers = new HashMap<UUID, PortStateEventHandler>();
	/**
	 * Guards stateChangeHandlers in the same way for On_ConnectionStateChange.
	 */
	private ReentrantLock stateChangeLock = new ReentrantLock();

	/**
	 * abstract collection for all Requests handling classes!
	 */
	private HashMap<UUID, MessageNotifier> requestHandlers = new HashMap<UUID, MessageNotifier>();
	/**
	 * Guards requestHandlers in the same way for notifyRequestHandlers.
	 */
	private ReentrantLock requestLock = new ReentrantLock();

	/**
	 * Addet einen Statushandler hinzu.
	 * 
	 * 
	 */
	final void addStateChangeHandler(PortStateEventHandler h) {
		// A null handler is ignored rather than rejected, so callers need no null check.
		if (h == null)
			return;

		try {
			stateChangeLock.lock();
			// Handlers are keyed by their UUID. Adding the same handler twice keeps one entry, so
			// it is notified only once.
			if (stateChangeHandlers.containsKey(h.getUUID()))
				return;

			stateChangeHandlers.put(h.getUUID(), h);
		} finally {
			stateChangeLock.unlock();
		}
	}

	/**
	 * Entfernt einen StatusHandler
	 * 
	 * 
	 */
	final void removeStateChangeHandler(PortStateEventHandler h) {
		if (h == null)
			return;

		try {
			stateChangeLock.lock();
			// Removing a handler that isn't registered does nothing.
			if (!stateChangeHandlers.containsKey(h.getUUID()))
				return;

			stateChangeHandlers.remove(h.getUUID());
		} finally {
			stateChangeLock.unlock();
		}
	}

	/**
	 * Adds an IncomingLogEntry handler to the list
	 * 
	 * 
	 */
	final void addIncomingLogEntryHandler(IncomingLogEntryEventHandler h) {
		if (h == null)
			return;

		try {
			incomingLogEntryLock.lock();
			// Duplicate registration is ignored, so each log entry reaches a handler only once.
			if (incomingLogEntryHandlers.containsKey(h.getUUID()))
				return;

			incomingLogEntryHandlers.put(h.getUUID(), h);
		} finally {
			incomingLogEntryLock.unlock();
		}
	}

	/**
	 * Removes an IncomingLogEntry handler from the list
	 * 
	 * 
	 */
	final void removeIncomingLogEntryHandler(IncomingLogEntryEventHandler h) {
		if (h == null)
			return;

		try {
			incomingLogEntryLock.lock();
			// Removing an unknown handler does nothing.
			if (!incomingLogEntryHandlers.containsKey(h.getUUID()))
				return;

			incomingLogEntryHandlers.remove(h.getUUID());
		} finally {
			incomingLogEntryLock.unlock();
		}
	}

	/**
	 * Addet ein Request Handler hinzu.
	 * 
	 * 
	 */
	final void addRequestHandler(MessageNotifier h) {
		if (h == null)
			return;

		try {
			requestLock.lock();
			// Request handlers are keyed by getHandlerId, not by object identity. Two notifiers
			// with the same id cannot both be registered.
			if (requestHandlers.containsKey(h.getHandlerId()))
				return;

			requestHandlers.put(h.getHandlerId(), h);
		} finally {
			requestLock.unlock();
		}
	}

	/**
	 * Entfernt einen Request Handler
	 * 
	 * 
	 */
	final void removeRequestHandler(MessageNotifier h) {
		if (h == null)
			return;

		try {
			requestLock.lock();
			// Removing a handler whose id isn't registered does nothing.
			if (!requestHandlers.containsKey(h.getHandlerId()))
				return;

			requestHandlers.remove(h.getHandlerId());
		} finally {
			requestLock.unlock();
		}
	}

	/**
	 * Dispatches an incoming log entry.
	 * 
	 * 
	 */
	final void dispatchLogEntry(LogEntry entry) {
		// A single entry is wrapped in a one-element array so it uses the same path as batched
		// entries from OnIncomingLogEntry.
		fireIncomingLogEntries(new LogEntry[] { entry });
	}

	/**
	 * Feuert den IncomingLogEntry Event
	 * 
	 * 
	 */
	private void fireIncomingLogEntries(LogEntry[] entries) {

		// Handlers run on the calling thread while the lock is held. A slow handler delays every
		// other dispatch, and a handler that blocks on another thread stalls it.
		try {
			incomingLogEntryLock.lock();
			for (Map.Entry<UUID, IncomingLogEntryEventHandler> h : incomingLogEntryHandlers.entrySet()) {
				h.getValue().fireIncomingLogEntry(entries);
			}
		} finally {
			incomingLogEntryLock.unlock();
		}
	}

	/**
	 * Ein Statushandler, der High- und Lowseitig den aktuelleb Verbindungsstatus
	 * weitermeldet.
	 */
	public PortStateEventHandler StateChangeNotifier;

	/**
	 * Methode zur Annahme Events bei Statuswechsel.
	 * 
	 * 
	 */
	@Override
	public void On_ConnectionStateChange(eConnectionState e) {

		// Every registered state handler is called with the reported state while stateChangeLock
		// is held.
		try {
			stateChangeLock.lock();
			for (Map.Entry<UUID, PortStateEventHandler> h : stateChangeHandlers.entrySet()) {
				h.getValue().notifyStateChange(e);
			}
		} finally {
			stateChangeLock.unlock();
		}

	}

	/**
	 * Annahme IncomingLogEntry Events
	 * 
	 * 
	 */
	@Override
	public void OnIncomingLogEntry(LogEntry entries[]) {
		// Log entries received from a lower layer are passed on to this listener's own handlers.
		fireIncomingLogEntries(entries);
	}

	/**
	 * Notifies the RequestHandlers of incoming messages
	 * 
	 * 
	 */
	final void notifyRequestHandlers(ModbusRequest message) {

		// Each registered handler receives this listener as the source, together with the message.
		// All of them run in turn under requestLock.
		try {
			requestLock.lock();
			for (Map.Entry<UUID, MessageNotifier> handler : requestHandlers.entrySet()) {
				handler.getValue().forwardMessage(this, message);
			}

		} finally {
			requestLock.unlock();
		}
	}

	@Override
	public String toString() {

		// Combines the free-text description with the parameter text supplied by the subclass.
		return description + " with " + this.getListenerParameterString();
	}

	String description = "";

	private String listenerName = "";

	/**
	 * Gets the name of the port.
	 * 
	 * 
	 */
	public String getName() {
		return this.listenerName;
	}

	/**
	 * Sets the Name of the Port.
	 * 
	 * 
	 */
	final void setName(String name) {
		this.listenerName = name;
	}

	/**
	 * Gets the connection parameter as string.
	 * 
	 * 
	 */
	public abstract String getListenerParameterString();

	/**
	 * Gets the connection parameter in a hash table.
	 * 
	 * 
	 */
	public abstract HashMap<String, Object> getListenerParameter();

	/**
	 * The default Slave ID used for this port.
	 */
	private int slaveID = 1;

	/**
	 * Gets the default slave ID for this port.
	 * 
	 * 
	 */
	public int getSlaveID() {
		// Defaults to 1 until setSlaveID is called.
		return slaveID;
	}

	/**
	 * Sets the default slave ID for this port.
	 * 
	 * 
	 */
	final void setSlaveID(int slaveID) {
		this.slaveID = slaveID;
	}

	/**
	 * The connection state for this port.
	 */
	private eConnectionState connectionState = eConnectionState.closed;

	/**
	 * The type of communication for this port.
	 */
	private eTypeOfCommunication typeOfCommunication;

	/**
	 * Gets the type of communication
	 * 
	 * 
	 */
	public eTypeOfCommunication getTypeOfCommunication() {
		return typeOfCommunication;
	}

	/**
	 * Sets the type of communication
	 * 
	 * 
	 */
	final void setTypeOfCommunication(eTypeOfCommunication type) {
		this.typeOfCommunication = type;
	}

	/**
	 * Gets the connection state for this ModbusPort.
	 * 
	 * 
	 */
	public eConnectionState getConnectionState() {
		return this.connectionState;
	}

	/**
	 * Sets the connection state for this ModbusPort
	 * 
	 * 
	 */
	final void setConnectionState(eConnectionState state) {

		// The state is stored first, so the notifier and any handler that reads getConnectionState
		// see the new value.
		this.connectionState = state;

		// The StateChangeNotifier field and the handlers in stateChangeHandlers are called.
		if (this.StateChangeNotifier != null)
			this.StateChangeNotifier.notifyStateChange(this.connectionState);
		On_ConnectionStateChange(state);
	}
}
