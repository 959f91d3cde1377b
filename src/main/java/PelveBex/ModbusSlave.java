/*
 * Acts as a Modbus server device. It owns a DataStore of coils, inputs and registers, keeps
 * transport listeners (TCP, UDP, RTU, ASCII) keyed by name, and answers each request they deliver.
 * A request enters OnIncommingMessage, is counted in the shared Statistics, and goes through
 * processRequest, which checks licence, enabled function codes and address ranges before reading
 * or writing the store; the result goes back through the listener registered under the sender's
 * name. Store reads, store changes and log entries are queued by callbacks and drained by three
 * background threads that each constructor starts. Those threads pass batches to caller handlers
 * kept under UUID keys and loop until finalize or unload clears running.
 */
package PelveBex;

import PelveBex.Enums.eBaudrate;
import PelveBex.Enums.eByteOrder;
import PelveBex.Enums.eConnectionState;
import PelveBex.Enums.eDataBits;
import PelveBex.Enums.eDataStoreEventActivator;
import PelveBex.Enums.eFlowControl;
import PelveBex.Enums.eLogLevel;
import PelveBex.Enums.eModbusRegion;
import PelveBex.Enums.eParity;
import PelveBex.Enums.eRegisterMode;
import PelveBex.Enums.eStopBits;
import PelveBex.UnsignedDatatypes.UBuilder;
import PelveBex.UnsignedDatatypes.UInteger;
import PelveBex.UnsignedDatatypes.UShort;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The Modbus Slave class
 */
public class ModbusSlave implements iIncomingMessageEvent, iConnectionStateChangeEvent, iDataStoreItemChangeEvent, iDataStoreItemReadEvent, iIncomingLogEntryEvent {

    /**
     * Unhooks this slave's log, state and request handlers from every listener before
     * disconnecting it, then empties the store and clears running so the worker loops stop. The
     * listeners map itself keeps its entries.
     */
    @Override
    protected void finalize() throws Throwable {
        try {

            for (ModbusListener listener : listeners.values()) {
                // A HashMap can hold null values, so each entry is checked before it is used.
                if (listener != null) {
                    listener.removeIncomingLogEntryHandler(incomingLogEntryHandler);
                    listener.removeStateChangeHandler(portStateHandler);
                    listener.removeRequestHandler(slaveEventHandler);
                    listener.disconnect();
                }
            }
            dataStore.clear();
            // All three worker loops read this volatile flag at the top of each pass, so each one
            // stops within one sleep period (100 or 200 ms) plus any batch it is still
            // dispatching.
            running = false;
        } finally {
            super.finalize();
        }
    }

    /**
     * Removes the all references on the ModbusSlave
     */
    public void unload() {
        try {
            // Every Throwable from the cleanup, including one from super.finalize, is swallowed,
            // so the caller gets no sign that a disconnect failed.
            finalize();
        } catch (Throwable e) {
            // just get out
        }
    }

    /// <summary>
    /// Data storage of the slave.
    /// </summary>
    private DataStore dataStore = null;

    /**
     * Each flag enables one Modbus function code. processRequest answers a disabled code with
     * ILLEGAL_FUNCTION before any address check. All of them start enabled and are changed only
     * through the matching setters.
     */
    private boolean supportsFunction01 = true;
    private boolean supportsFunction02 = true;
    private boolean supportsFunction03 = true;
    private boolean supportsFunction04 = true;
    private boolean supportsFunction05 = true;
    private boolean supportsFunction06 = true;
    private boolean supportsFunction08 = true;
    private boolean supportsFunction15 = true;
    private boolean supportsFunction16 = true;
    private boolean supportsFunction23 = true;
    /**
     * Register width. It sets how many bytes make one register in processRequest (2 in 16-bit
     * mode, 4 otherwise) and which values setValue accepts. The constructors pass it to the
     * DataStore, and each listener receives it through connect.
     */
    private eRegisterMode registerMode = eRegisterMode._16Bit;

    /// <summary>
    /// ModbusID of the device.
    /// </summary>
    private int slaveID = 1;

    /// <summary>
    /// Interface for transfer device.
    /// </summary>
    /// <remarks>Binding Modbus slave to external device (for example TCP,  port) like a transfer device.</remarks>
    private HashMap<String, ModbusListener> listeners = new HashMap<String, ModbusListener>();

    /// <summary>
    /// ConcurrentQueue saves every DataStoreItemEventArg in FIFO mode for fast read DataStoreItemEventArgs
    /// </summary>
    private java.util.concurrent.ConcurrentLinkedQueue<DataStoreItemChangeArg> pendingChangeArgs = new java.util.concurrent.ConcurrentLinkedQueue<DataStoreItemChangeArg>();

    /// <summary>
    /// ConcurrentQueue saves every DataStoreItemEventArg in FIFO mode for fast read DataStoreItemEventArgs
    /// </summary>
    private java.util.concurrent.ConcurrentLinkedQueue<DataStoreItemReadArg> pendingReadArgs = new java.util.concurrent.ConcurrentLinkedQueue<DataStoreItemReadArg>();

    /// <summary>
    /// ConcurrentQueue saves every LogEntry in FIFO mode for fast read LogEntrys
    /// </summary>
    private java.util.concurrent.ConcurrentLinkedQueue<LogEntry> pendingLogEntries = new java.util.concurrent.ConcurrentLinkedQueue<LogEntry>();

    /// <summary>
    /// ConcurrentQueue saves every LogEntry in FIFO mode for fast read LogEntrys
    /// </summary>
    private java.util.concurrent.ConcurrentLinkedQueue<LogEntry> diagnosticLog = new java.util.concurrent.ConcurrentLinkedQueue<LogEntry>();

    /// <summary>
    /// Capacity of the diagnostic log. Default value is 1000.
    /// </summary>
    private int diagnosticLogCapacity = 1000;

    /**
     * Caller handlers are keyed by the handler's own UUID, so the same handler is stored only
     * once. The paired lock guards both registration and the worker loop that iterates the map,
     * because a HashMap is not thread-safe.
     */
    private HashMap<UUID, IncomingLogEntryEventHandler> incomingLogEntryHandlers = new HashMap<UUID, IncomingLogEntryEventHandler>();
    private java.util.concurrent.locks.ReentrantLock incomingLogEntryLock = new java.util.concurrent.locks.ReentrantLock();

    /**
     * Change handlers follow the same keying. dataStoreItemChangeLock is also held by
     * runDataStoreChangeLoop for a whole dispatch.
     */
    private HashMap<UUID, DataStoreItemChangeEventHandler> dataStoreItemChangeHandlers = new HashMap<UUID, DataStoreItemChangeEventHandler>();
    private java.util.concurrent.locks.ReentrantLock dataStoreItemChangeLock = new java.util.concurrent.locks.ReentrantLock();

    /**
     * Read handlers follow the same keying. dataStoreItemReadLock is also held by
     * runDataStoreReadLoop for a whole dispatch.
     */
    private HashMap<UUID, DataStoreItemReadEventHandler> dataStoreItemReadHandlers = new HashMap<UUID, DataStoreItemReadEventHandler>();
    private java.util.concurrent.locks.ReentrantLock dataStoreItemReadLock = new java.util.concurrent.locks.ReentrantLock();

    /**
     * Port-state handlers follow the same keying, but they are called directly from
     * On_ConnectionStateChange rather than from a worker thread.
     */
    private HashMap<UUID, PortStateEventHandler> portStateHandlers = new HashMap<UUID, PortStateEventHandler>();
    private java.util.concurrent.locks.ReentrantLock portStateLock = new java.util.concurrent.locks.ReentrantLock();

    /**
     * Each of these is built with this instance. The constructors register the read and change
     * ones on the DataStore. Every listener add method registers the log, state and request ones
     * on the new listener, and the remove, replace and cleanup paths remove the same objects
     * again.
     */
    private DataStoreItemReadEventHandler dataStoreItemReadHandler = new DataStoreItemReadEventHandler(this);
    private DataStoreItemChangeEventHandler dataStoreItemChangeHandler = new DataStoreItemChangeEventHandler(this);
    private IncomingLogEntryEventHandler incomingLogEntryHandler = new IncomingLogEntryEventHandler(this);
    private PortStateEventHandler portStateHandler = new PortStateEventHandler(this);
    private MessageNotifier slaveEventHandler = new MessageNotifier(this);
    /**
     * One Statistics object is handed to every listener's constructor and is also updated here in
     * OnIncommingMessage, so all counts for this slave go to one place.
     */
    private Statistics statistics = new Statistics();

    /// <summary>
    /// Order of bytes for Float, Int32 and Int64
    /// </summary>
    private eByteOrder byteOrder = eByteOrder.AB_CD;

    /**
     * volatile so that the worker threads see the value that finalize writes on another thread.
     */
    private volatile boolean running = true;
    /**
     * Each constructor replaces this with a fresh random UUID. toString falls back to the class
     * name only when it is null.
     */
    private UUID deviceUUID = UUID.randomUUID();
    /**
     * Read once in each constructor from the licence checker. While it is false, processRequest
     * answers every parsed request with SERVER_DEVICE_BUSY and licenceMessage.
     */
    private boolean licensed = false;
    private String licenceMessage = "";


/**
 * registerMode auf 16Bit setzen
 *
 * @param user licence user
 * @param serial licence serial
 * @param slaveID of the device
 */
public ModbusSlave(String user, String serial, int slaveID){

    // User and serial go into static ListenerInfo fields, so every slave in the process shares
    // them and the last constructor to run decides what getUser and getSerial return.
    ListenerInfo.listenerName = user;
    ListenerInfo.version = serial;

    // The licence is checked after those fields are set and before the store is built, because the
    // DataStore constructor receives the licensed flag and the message.
    licensed = core.LicenceChecker.isLicenceValid();
    licenceMessage = getLicenceMessage();

    // Only IDs 1 to 247 are accepted. Anything else throws before a store or thread exists,
    // although the static ListenerInfo values have already been overwritten by then.
    if (!(slaveID > 0 && slaveID <= 247)) {
        throw new IllegalArgumentException("SlaveID is out of range! SlaveID must be between 1 and 247!");
    }
    else {
        this.slaveID = slaveID;

        // This constructor always uses 16-bit registers, and the byte order stays at the field
        // default AB_CD.
        registerMode = eRegisterMode._16Bit;
        deviceUUID = UUID.randomUUID();

        // addLogEntry only queues entries. Handlers cannot see them until the worker threads start
        // at the end of the constructor and a handler has been registered.
        addLogEntry(
                new LogEntry(Calendar.getInstance(), this.getClass().getName(), "Startup ModbusSlave with SlaveID " + String.valueOf(this.slaveID) + " and RegisterMode " + String.valueOf(registerMode), eLogLevel.Information));

        // The store is built with the chosen mode and byte order. This slave's read and change
        // handlers are attached to it so that the store can report reads and changes back into
        // this object's queues.
        dataStore = new DataStore(registerMode, this.byteOrder,licensed,licenceMessage);
        dataStore.addReadHandler(dataStoreItemReadHandler);
        dataStore.addChangeHandler(dataStoreItemChangeHandler);

        addLogEntry(
                new LogEntry(Calendar.getInstance(), this.getClass().getName(), "DataStore successfully created and appended!", eLogLevel.Information));
        addLogEntry(
                new LogEntry(Calendar.getInstance(), this.getClass().getName(), "ModbusSlave is ready", eLogLevel.Information));

        // The threads start last, after the store and handlers exist. Each constructed slave
        // starts its own three threads.
        startWorkerThreads();

    }
}
/**
 * @param user licence user
 * @param serial licence serial
 * @param slaveID of the device
 * @param registerMode 16Bit or 32Bit
 */
public ModbusSlave(String user, String serial, int slaveID, eRegisterMode registerMode){

    // Follows the same sequence as the first constructor, except that the caller's register mode
    // is kept; the byte order stays AB_CD.
    ListenerInfo.listenerName = user;
    ListenerInfo.version = serial;

    licensed = core.LicenceChecker.isLicenceValid();
    licenceMessage = getLicenceMessage();

    if (!(slaveID > 0 && slaveID <= 247)) {
        throw new IllegalArgumentException("SlaveID is out of range! SlaveID must be between 1 and 247!");
    }
    else {
        this.slaveID = slaveID;
        // The caller's mode is stored before the store is built, and the store receives the
        // parameter itself.
        this.registerMode = registerMode;
        deviceUUID = UUID.randomUUID();

        addLogEntry(
                new LogEntry(Calendar.getInstance(), this.getClass().getName(), "Startup ModbusSlave with SlaveID " + String.valueOf(this.slaveID) + " and RegisterMode " + String.valueOf(registerMode), eLogLevel.Information));

        dataStore = new DataStore(registerMode, this.byteOrder,licensed,licenceMessage);
        dataStore.addReadHandler(dataStoreItemReadHandler);
        dataStore.addChangeHandler(dataStoreItemChangeHandler);

        addLogEntry(
                new LogEntry(Calendar.getInstance(), this.getClass().getName(), "DataStore successfully created" + String.valueOf(this.slaveID), eLogLevel.Information));
        addLogEntry(
                new LogEntry(Calendar.getInstance(), this.getClass().getName(), "ModbusSlave is ready", eLogLevel.Information));

        startWorkerThreads();

    }
}

    /**
     * @param user licence user
     * @param serial licence serial
     * @param slaveID of the device
     * @param registerMode 16Bit or 32Bit
     * @param byteOrder order of bytes
     */
    public ModbusSlave(String user, String serial, int slaveID, eRegisterMode registerMode, eByteOrder byteOrder){

        // Follows the same sequence again, with the caller's byte order also passed on to the
        // store.
        ListenerInfo.listenerName = user;
        ListenerInfo.version = serial;

        licensed = core.LicenceChecker.isLicenceValid();
        licenceMessage = getLicenceMessage();

        if (!(slaveID > 0 && slaveID <= 247)) {
            throw new IllegalArgumentException("SlaveID is out of range! SlaveID must be between 1 and 247!");
        }
        else {
            // byteOrder must be assigned before the DataStore is built below, because the store is
            // given this.byteOrder rather than the parameter.
            this.byteOrder = byteOrder;
            this.slaveID = slaveID;
            this.registerMode = registerMode;
            deviceUUID = UUID.randomUUID();

            addLogEntry(
                    new LogEntry(Calendar.getInstance(), this.getClass().getName(), "Startup ModbusSlave with SlaveID " + String.valueOf(this.slaveID) + " and RegisterMode " + String.valueOf(registerMode), eLogLevel.Information));

            dataStore = new DataStore(registerMode, this.byteOrder,licensed,licenceMessage);
            dataStore.addReadHandler(dataStoreItemReadHandler);
            dataStore.addChangeHandler(dataStoreItemChangeHandler);

            addLogEntry(
                    new LogEntry(Calendar.getInstance(), this.getClass().getName(), "DataStore successfully created" + String.valueOf(this.slaveID), eLogLevel.Information));
            addLogEntry(
                    new LogEntry(Calendar.getInstance(), this.getClass().getName(), "ModbusSlave is ready", eLogLevel.Information));

            startWorkerThreads();

        }
    }

    /**
     * Starts three named threads, one per queue. The log loop polls every 200 ms and the read and
     * change loops every 100 ms. None is marked daemon, so unless the creating thread is a daemon
     * they keep the JVM alive until running turns false.
     */
    private void startWorkerThreads() {
        Thread incomingWorker = new Thread("tOnIncomingLogEntry") {
            @Override
            public final void run() {
                runIncomingLogLoop();
            }
        };
        incomingWorker.start();

        Thread changeWorker = new Thread("tOnDataStoreItemChange") {
            @Override
            public final void run() {
                runDataStoreChangeLoop();
            }
        };
        changeWorker.start();

        Thread readWorker = new Thread("tOnDataStoreItemRead") {
            @Override
            public final void run() {
                runDataStoreReadLoop();
            }
        };
        readWorker.start();
    }

    /**
     * Is the ModbusSlave serialized to a string
     * @return ModbusSlave as string
     */
    @Override
    public String toString() {
        // Builds a one-line description containing the slave ID, the mode and the device UUID. Any
        // mode other than _16Bit is printed as 32bit, and the text starts with a space.
        StringBuilder sb = new StringBuilder();

        if (deviceUUID != null) {
            sb.append(" ");
            sb.append("ModbusSlave with SlaveID ");
            sb.append(String.valueOf(slaveID));
            sb.append(" in ");
            sb.append(registerMode.equals(eRegisterMode._16Bit) ? "16bit" : "32bit");
            sb.append(" register mode with Guid ");
            sb.append(deviceUUID.toString());
        } else {
            sb.append(this.getClass().toString());
        }
        return String.format(java.util.Locale.getDefault(), sb.toString(), new Object());
    }

    /// <summary>
    /// Handler for incoming logEntry events, if registered on OnIncomingLogEntry
    /// </summary>
    /// <param name="handler">Handler</param>
    public void addIncomingLogEntryEventHandler(IncomingLogEntryEventHandler handler) {
            // A null handler is ignored without error. Otherwise the handler's UUID is the key, so
            // adding the same handler a second time keeps the first registration.
            if (handler == null) {
                return;
            }

        try {
            // runIncomingLogLoop holds this same lock, so a handler added during a dispatch waits
            // until that batch has reached every handler already present.
            this.incomingLogEntryLock.lock();

            if (this.incomingLogEntryHandlers.containsKey(handler.getUUID())) {
                return;
            }
            this.incomingLogEntryHandlers.put(handler.getUUID(), handler);
        } finally {
            this.incomingLogEntryLock.unlock();
        }
    }

    /**
     * Removement Handler for incoming logEntry events, if registered on OnIncomingLogEntry
     * @param handler
     */
    public void removeIncomingLogEntryEventHandler(IncomingLogEntryEventHandler handler) {
        if (handler == null) {
              return;
          }

        try {
            this.incomingLogEntryLock.lock();
            // Removing an unknown handler does nothing. After this returns, the handler gets no
            // later batch, because the dispatch loop iterates under the same lock.
            if (!this.incomingLogEntryHandlers.containsKey(handler.getUUID())) {
                return;
            }

            this.incomingLogEntryHandlers.remove(handler.getUUID());
        } finally {
            this.incomingLogEntryLock.unlock();
        }
    }

    /// <summary>
    /// Handler for dataStore item change events, if registered on DataStoreItemChanged
    /// </summary>
    /// <param name="handler">Handler</param>
    public void addDataStoreItemChangeEventHandler(DataStoreItemChangeEventHandler handler) {
        // Mirrors the log-handler registration, but works on the change-handler map and its lock.
        if (handler == null) {
            return;
        }
        try {
            this.dataStoreItemChangeLock.lock();
            if (this.dataStoreItemChangeHandlers.containsKey(handler.getUUID())) {
                return;
            }
            this.dataStoreItemChangeHandlers.put(handler.getUUID(), handler);
        }
        finally {
            this.dataStoreItemChangeLock.unlock();
        }
    }

    /// <summary>
    /// Handler for dataStore item change events, if registered on DataStoreItemChanged
    /// </summary>
    /// <param name="handler">Handler</param>
    public void removeDataStoreItemChangeEventHandler(DataStoreItemChangeEventHandler handler) {
        // Removal waits for any change batch being dispatched at that moment, so once this returns
        // the handler receives no further change batches.
        if (handler == null) {
            return;
        }
        try {
            this.dataStoreItemChangeLock.lock();
            if (!this.dataStoreItemChangeHandlers.containsKey(handler.getUUID())) {
                return;
            }
            this.dataStoreItemChangeHandlers.remove(handler.getUUID());
        }
        finally {
            this.dataStoreItemChangeLock.unlock();
        }
    }

    /// <summary>
    /// Handler for dataStore item read events, if registered to DataStoreItemRead
    /// </summary>
    /// <param name="handler">Handler</param>
    public void addDataStoreItemReadEventHandler(DataStoreItemReadEventHandler handler) {
        // Mirrors the other registrations, on the read-handler map that runDataStoreReadLoop
        // iterates.
        if (handler == null) {
            return;
        }
        try {
            this.dataStoreItemReadLock.lock();
            if (this.dataStoreItemReadHandlers.containsKey(handler.getUUID())) {
                return;
            }
            this.dataStoreItemReadHandlers.put(handler.getUUID(), handler);
        }
        finally {
            this.dataStoreItemReadLock.unlock();
        }
    }

    /// <summary>
    /// Handler for dataStore item read events, if registered to DataStoreItemRead
    /// </summary>
    /// <param name="handler">Handler</param>
    public void removeDataStoreItemReadEventHandler(DataStoreItemReadEventHandler handler) {
        // Removal waits for a running read dispatch to finish, so once this returns the handler
        // receives no further read batches.
        if (handler == null) {
            return;
        }
        try {
            this.dataStoreItemReadLock.lock();
            if (!this.dataStoreItemReadHandlers.containsKey(handler.getUUID())) {
                return;
            }

            this.dataStoreItemReadHandlers.remove(handler.getUUID());
        }
        finally {
            this.dataStoreItemReadLock.unlock();
        }
    }

    /**
     * Metode add a Handler for incoming Port events, if registered on On_ConnectionStateChange
     * @param handler
     */
    public void addPortStateEventHandler(PortStateEventHandler handler) {
        // Port-state handlers are invoked synchronously on whichever thread calls
        // On_ConnectionStateChange, so a slow handler delays that caller.
        if (handler == null) {
            return;
        }
        try {
            this.portStateLock.lock();
            if (this.portStateHandlers.containsKey(handler.getUUID())) {
                return;
            }
            this.portStateHandlers.put(handler.getUUID(), handler);
        } finally {
            this.portStateLock.unlock();
        }
    }

    /**
     * Remove handler for incoming Port events, if registered on On_ConnectionStateChange
     * @param handler
     */
    public void removePortStateEventHandler(PortStateEventHandler handler) {
        // Removal blocks while a state change is being forwarded, because both paths take
        // portStateLock.
        if (handler == null) {
            return;
        }
        try {
            this.portStateLock.lock();
            if (!this.portStateHandlers.containsKey(handler.getUUID())) {
                return;
            }
            this.portStateHandlers.remove(handler.getUUID());
        } finally {
            this.portStateLock.unlock();
        }
    }

    /// <param name="entrys">LogEntries</param>
    @Override
    public void OnIncomingLogEntry(LogEntry[] entrys) {
        // Entries handed in from outside are merged into this slave's own two queues, so they
        // reach the same handlers and the same diagnostic log as the slave's own entries. A null
        // array throws here, from the enhanced for loop.
        for (LogEntry item : entrys) {
            addLogEntry(item);
        }
    }


    @Override
    public void OnDataStoreItemChange(java.util.List<DataStoreItemChangeArg> args) {
        // Every change is queued for runDataStoreChangeLoop, whatever its values. Only when the
        // old and new values differ by equals is an Information entry also logged, so rewriting
        // the same value is reported to handlers but not logged. getOldValue must not return null,
        // because equals is called on it.
        for (DataStoreItemChangeArg item : args) {
            this.pendingChangeArgs.add(item);

            if (!item.getOldValue().equals(item.getNewValue())) {
                addLogEntry(
                        new LogEntry(java.util.Calendar.getInstance(), this.getClass().getName(), "Value in DataStore at region " + item.getModbusRegion() + " on Address " + String.valueOf(item.getAddress()) + " has been changed! old value: " + item.getOldValue().toString() + " new value: " + item.getNewValue().toString() + " activator: " + item.getDataStoreEventActivator().toString(), eLogLevel.Information));
            }
        }
    }

    @Override
    public void OnDataStoreItemRead(java.util.List<DataStoreItemReadArg> args) {
        // Reads are queued only. No log entry is written for them, unlike changes.
        for (DataStoreItemReadArg item : args) {
            this.pendingReadArgs.add(item);
        }
    }

    @Override
    public void On_ConnectionStateChange(eConnectionState state) {
        // The state is forwarded at once, on the calling thread, to every registered port-state
        // handler while portStateLock is held.
        try {
            this.portStateLock.lock();
            for (java.util.Map.Entry<UUID, PortStateEventHandler> item : this.portStateHandlers.entrySet()) {
                item.getValue().notifyStateChange(state);
            }
        } finally {
            this.portStateLock.unlock();
        }
    }
    /**
     * Every 100 ms, drains all queued read arguments into one list and passes that list to each
     * registered read handler in turn. An interrupt only cuts the sleep short. The queue is
     * drained whether or not any handler is registered, so reads that arrive while no handler
     * exists are discarded.
     */
    final void runDataStoreReadLoop() {
        while (running) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            if (this.pendingReadArgs.size() > 0) {
                java.util.ArrayList<DataStoreItemReadArg> items = new java.util.ArrayList<DataStoreItemReadArg>();
                // Entries are taken out one by one, so none added meanwhile is lost.
                for (DataStoreItemReadArg arg; (arg = this.pendingReadArgs.poll()) != null; )
                    items.add(arg);
                try {
                    // All handlers receive the same list instance, so a handler that modifies it
                    // changes what later handlers see.
                    this.dataStoreItemReadLock.lock();
                    for (java.util.Map.Entry<UUID, DataStoreItemReadEventHandler> handler : this.dataStoreItemReadHandlers.entrySet()) {
                        handler.getValue().fireDataStoreItemRead(items);
                    }
                } finally {
                    this.dataStoreItemReadLock.unlock();
                }
            }
            // The queue is trimmed once it holds more than capacity plus a tenth of it. With the
            // default 1000, trimming starts above 1100 and drops the oldest entries down to 1000.
            // Because the queue was just drained, this only happens when that many arrive during
            // one dispatch; with capacity 0, every leftover is dropped.
            if (this.pendingReadArgs.size() > this.diagnosticLogCapacity + this.diagnosticLogCapacity / 10) {
                while (this.pendingReadArgs.size() > this.diagnosticLogCapacity) {
                    this.pendingReadArgs.remove();
                }
            }
        }
    }

    /**
     * Works like runDataStoreReadLoop, on the change queue and the change-handler map, at the same
     * 100 ms interval.
     */
    final void runDataStoreChangeLoop() {
        while (running) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            if (this.pendingChangeArgs.size() > 0) {
                java.util.ArrayList<DataStoreItemChangeArg> items = new java.util.ArrayList<DataStoreItemChangeArg>();
                for (DataStoreItemChangeArg arg; (arg = this.pendingChangeArgs.poll()) != null; )
                    items.add(arg);
                try {
                    // Each change handler receives the same list, in map order, while the change
                    // lock is held, so registrations wait for the batch to finish.
                    this.dataStoreItemChangeLock.lock();
                    for (java.util.Map.Entry<UUID, DataStoreItemChangeEventHandler> handler : this.dataStoreItemChangeHandlers.entrySet()) {
                        handler.getValue().fireDataStoreItemChange(items);
                    }
                } finally {
                    this.dataStoreItemChangeLock.unlock();
                }
            }
            // Uses the same trim rule as the read queue: above capacity plus capacity/10, the
            // oldest change arguments are removed until the size equals the capacity.
            if (this.pendingChangeArgs.size() > this.diagnosticLogCapacity + this.diagnosticLogCapacity / 10) {
                while (this.pendingChangeArgs.size() > this.diagnosticLogCapacity) {
                    this.pendingChangeArgs.remove();
                }
            }
        }
    }

    /// <summary>
    /// Adds a entry to the diagnostic log of the slave.
    /// </summary>
    /// <param name="entry">LodEntry to add to the log.</param>
    private void addLogEntry(LogEntry entry) {
        // Every entry goes into two queues. pendingLogEntries is drained and handed to handlers,
        // while diagnosticLog keeps a rolling history for getDiagnosticLog and the exports. Both
        // are concurrent queues, so any thread may call this.
        this.pendingLogEntries.add(entry);
        this.diagnosticLog.add(entry);
    }

    /// <summary>
    /// Internal thread to work on incoming log entries.
    /// </summary>
    final void runIncomingLogLoop() {
        // Follows the same drain-and-dispatch pattern as the data store loops, but waits 200 ms
        // and hands handlers an array instead of a list.
        while (running) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            if (this.pendingLogEntries.size() > 0) {
                // Taken out one by one like the data store loops; trimming below only
                // runs when this pass found entries.
                java.util.ArrayList<LogEntry> entries = new java.util.ArrayList<LogEntry>();
                for (LogEntry entry; (entry = this.pendingLogEntries.poll()) != null; )
                    entries.add(entry);
                // The array is built once, and that same instance goes to every handler.
                LogEntry[] logEntries = entries.toArray(new LogEntry[entries.size()]);

                try {
                    this.incomingLogEntryLock.lock();
                    for (java.util.Map.Entry<UUID, IncomingLogEntryEventHandler> handler : this.incomingLogEntryHandlers.entrySet()) {
                        handler.getValue().fireIncomingLogEntry(logEntries);
                    }
                } finally {
                    this.incomingLogEntryLock.unlock();
                }

                // Uses the same capacity-plus-a-tenth threshold as the other queues, applied to
                // entries that arrived during this dispatch.
                if (this.pendingLogEntries.size() > this.diagnosticLogCapacity + this.diagnosticLogCapacity / 10) {
                    while (this.pendingLogEntries.size() > this.diagnosticLogCapacity) {
                        this.pendingLogEntries.remove();
                    }
                }
                // diagnosticLog is never drained, so this trim is the only thing that bounds it.
                // With capacity 1000, once it holds more than 1100 at a check it is cut back to
                // the newest 1000 entries.
                if (this.diagnosticLog.size() > this.diagnosticLogCapacity + this.diagnosticLogCapacity / 10) {
                    while (this.diagnosticLog.size() > this.diagnosticLogCapacity) {
                        this.diagnosticLog.remove();
                    }
                }
            }
        }
    }


    /**
     * Is called if an incoming Messrequest to the Listener
     * @param request
     */
    @Override
    public void OnIncommingMessage(Object sender, ModbusRequest request) {

// entsprechend der Anforderung werden alle bekannte Nachrichten aufgerufen und eine passende Antwort gesendet.
        statistics.incrementIncomingRequests(1);
        // Every request is counted before anything else. sender is cast to ModbusListener, and its
        // name is used to look up the listener that answers.
        ModbusResult result;

        // is the request already marked as unparseble
        if (((request instanceof QualityRequest) && ((QualityRequest) request).getQuality() == OperationResult.eQuality.BAD_UNEXPECTED_FUNCTION_CODE)) {
            // A request already marked BAD_UNEXPECTED_FUNCTION_CODE counts as both incorrect and
            // unparseable and gets no response. Its listener is only told to start reading again,
            // and an error entry is logged in every case.
            statistics.incrementIncorrectRequests(1);
            statistics.incrementUnparseableRequests(1);
            // Only a listener still registered under the sender's name is restarted. If the name
            // is no longer present, reading is not restarted from here.
            if (this.listeners.containsKey(((ModbusListener)sender).getName())) {
                ModbusListener listener = this.listeners.get(((ModbusListener)sender).getName());
                if (!listener.startReading(request.payload)) {
                    addLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName(),
                            "Error while Listener starting => " + request.payload, eLogLevel.Error));
                }
            }
                        addLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName(), "Incoming data not analyzable! Eventual wrong RegisterMode? ", eLogLevel.Error));
            return;
        }

        // Every other request goes through processRequest, including QualityRequests with other
        // qualities, which turn into error results there.
        result = processRequest(request);

        // Only a FunctionCodeResult counts as an incorrect request. It is logged at Information
        // level and is still sent back below like any other result.
        if (result instanceof FunctionCodeResult) {
            statistics.incrementIncorrectRequests(1);
            addLogEntry(
                    new LogEntry(Calendar.getInstance(), this.getClass().getName(),
                            "Unable to handle incoming request " + result.getMessage(),
                            eLogLevel.Information));
        }

            // The response is sent before reading restarts, on the listener registered under the
            // sender's name. The request payload is passed to both calls.
            if (this.listeners.containsKey(((ModbusListener)sender).getName())) {
                ModbusListener listener = this.listeners.get(((ModbusListener)sender).getName());
                listener.sendResponse(request.payload,result);

                if(!listener.startReading(request.payload)) {
                    addLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName(),
                            "Error while Listener starting => " + request.payload, eLogLevel.Error));
                }
            }
    }

/**
 Stellt die Funktionalität für einen TCP-Listener bereit.
 */

    public void addOrReplaceListener_TCP(String listenerName) throws Throwable {

        // An existing listener under this name is disconnected, unhooked from the slave's three
        // handlers and removed first, so afterwards the name maps only to the new listener.
        if (listeners.containsKey(listenerName)) {
            stopListener(listeners.get(listenerName));
            listeners.get(listenerName).removeIncomingLogEntryHandler(incomingLogEntryHandler);
            listeners.get(listenerName).removeStateChangeHandler(portStateHandler);
            listeners.get(listenerName).removeRequestHandler(slaveEventHandler);
            listeners.remove(listenerName);

            addLogEntry(
                    new LogEntry(Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully disconnected and removed!", eLogLevel.Information));
        }

        // The new TCP listener shares the slave's Statistics and receives this slave's ID. The
        // class has no setter for slaveID, so every listener a slave creates uses the same ID.
        ModbusListener modbusListener = new ModbusListenerTCP(listenerName,statistics);
        modbusListener.setSlaveID(slaveID);

        // The handlers are attached before connect, so they are in place for anything the listener
        // reports while connecting.
        modbusListener.addIncomingLogEntryHandler(incomingLogEntryHandler);
        modbusListener.addStateChangeHandler(portStateHandler);
        modbusListener.addRequestHandler(slaveEventHandler);

            // The listener is stored before connect so that the failure path below can find it by
            // name. connect receives the current register mode.
            listeners.put(listenerName, modbusListener);
            addLogEntry(
                    new LogEntry(Calendar.getInstance(), getClass().getName(), "Listener " + listenerName + " successfully created and appended!", eLogLevel.Information));
        try {
            modbusListener.connect(getRegisterMode());
        } catch (Exception e) {
            // When connect fails, the error is logged and the listener is disconnected, unhooked
            // and removed again; then the same exception is rethrown. The caller sees the failure,
            // and the name is left empty even if it held a different listener before.
            addLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName(), e.getClass().getName() + " " + e.getMessage(), eLogLevel.Error));
            stopListener(listeners.get(listenerName));
            listeners.get(listenerName).removeIncomingLogEntryHandler(incomingLogEntryHandler);
            listeners.get(listenerName).removeStateChangeHandler(portStateHandler);
            listeners.get(listenerName).removeRequestHandler(slaveEventHandler);
            if (listeners.containsKey(listenerName)) {
                listeners.remove(listenerName);
                addLogEntry(
                        new LogEntry(Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully disconnected and removed!", eLogLevel.Information));
            }

            throw e;
        }

    }

    /**
     * Uses the same replace, wire, store and connect sequence as the single-argument TCP method,
     * with the listener built for the given port.
     */
    public void addOrReplaceListener_TCP(String listenerName, int port) throws Throwable {

        if (listeners.containsKey(listenerName)) {

            stopListener(listeners.get(listenerName));

            listeners.get(listenerName).removeIncomingLogEntryHandler(incomingLogEntryHandler);
            listeners.get(listenerName).removeStateChangeHandler(portStateHandler);
            listeners.get(listenerName).removeRequestHandler(slaveEventHandler);
            listeners.remove(listenerName);

            addLogEntry(
                    new LogEntry(Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully disconnected and removed!", eLogLevel.Information));
        }

        // The port goes straight to ModbusListenerTCP; this method does not check its range.
        ModbusListener modbusListener = new ModbusListenerTCP(listenerName, port,statistics);
        modbusListener.setSlaveID(slaveID);

        modbusListener.addIncomingLogEntryHandler(incomingLogEntryHandler);
        modbusListener.addStateChangeHandler(portStateHandler);
        modbusListener.addRequestHandler(slaveEventHandler);

            listeners.put(listenerName, modbusListener);
            addLogEntry(
                    new LogEntry(Calendar.getInstance(), getClass().getName(), "Listener " + listenerName + " successfully created and appended!", eLogLevel.Information));
        try {
            modbusListener.connect( getRegisterMode());
        } catch (Exception e) {
            // Failure handling matches the other add methods: log, disconnect, unhook, remove by
            // name, rethrow.
            addLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName(), e.getClass().getName() + " " + e.getMessage(), eLogLevel.Error));
            stopListener(listeners.get(listenerName));
            listeners.get(listenerName).removeIncomingLogEntryHandler(incomingLogEntryHandler);
            listeners.get(listenerName).removeStateChangeHandler(portStateHandler);
            listeners.get(listenerName).removeRequestHandler(slaveEventHandler);
            if (listeners.containsKey(listenerName)) {
                listeners.remove(listenerName);
                addLogEntry(
                        new LogEntry(Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully disconnected and removed!", eLogLevel.Information));
            }
            throw e;
        }
    }
/**
 Stellt die Funktionalität für einen UDP-Listener bereit.
 */
        public void addOrReplaceListener_UDP(String listenerName) throws Throwable {

            // Uses the same sequence as the TCP methods, building a ModbusListenerUDP. All
            // transports share one name space, so a UDP listener given a TCP listener's name
            // replaces and disconnects that TCP listener.
            if (listeners.containsKey(listenerName)) {
                stopListener(listeners.get(listenerName));
                listeners.get(listenerName).removeIncomingLogEntryHandler(incomingLogEntryHandler);
                listeners.get(listenerName).removeStateChangeHandler(portStateHandler);
                listeners.get(listenerName).removeRequestHandler(slaveEventHandler);
                listeners.remove(listenerName);

                addLogEntry(
                        new LogEntry(Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully disconnected and removed!", eLogLevel.Information));
            }

            // Only the name and the shared Statistics are passed, so the port is chosen by the UDP
            // listener itself.
            ModbusListener modbusListener = new ModbusListenerUDP(listenerName,statistics);
            modbusListener.setSlaveID(slaveID);

            modbusListener.addIncomingLogEntryHandler(incomingLogEntryHandler);
            modbusListener.addStateChangeHandler(portStateHandler);
            modbusListener.addRequestHandler(slaveEventHandler);

            listeners.put(listenerName, modbusListener);
            addLogEntry(
                    new LogEntry(Calendar.getInstance(), getClass().getName(), "Listener " + listenerName + " successfully created and appended!", eLogLevel.Information));
            try {
                modbusListener.connect( getRegisterMode());
            } catch (Exception e) {
                addLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName(), e.getClass().getName() + " " + e.getMessage(), eLogLevel.Error));
                stopListener(listeners.get(listenerName));
                listeners.get(listenerName).removeIncomingLogEntryHandler(incomingLogEntryHandler);
                listeners.get(listenerName).removeStateChangeHandler(portStateHandler);
                listeners.get(listenerName).removeRequestHandler(slaveEventHandler);

                if (listeners.containsKey(listenerName)) {
                    listeners.remove(listenerName);
                    addLogEntry(
                            new LogEntry(Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully disconnected and removed!", eLogLevel.Information));
                }
                throw e;
            }
        }

    /**
     * A UDP listener on an explicit port, otherwise identical to the single-argument UDP method.
     */
    public void addOrReplaceListener_UDP(String listenerName, int port) throws Throwable {

        if (listeners.containsKey(listenerName)) {
            stopListener(listeners.get(listenerName));
            listeners.get(listenerName).removeIncomingLogEntryHandler(incomingLogEntryHandler);
            listeners.get(listenerName).removeStateChangeHandler(portStateHandler);
            listeners.get(listenerName).removeRequestHandler(slaveEventHandler);
            listeners.remove(listenerName);

            addLogEntry(
                    new LogEntry(Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully disconnected and removed!", eLogLevel.Information));
        }

        // The port is handed through unchecked, as in the TCP overload.
        ModbusListener modbusListener = new ModbusListenerUDP(listenerName, port,statistics);
        modbusListener.setSlaveID(slaveID);

        modbusListener.addIncomingLogEntryHandler(incomingLogEntryHandler);
        modbusListener.addStateChangeHandler(portStateHandler);
        modbusListener.addRequestHandler(slaveEventHandler);

            listeners.put(listenerName, modbusListener);
            addLogEntry(
                    new LogEntry(Calendar.getInstance(), getClass().getName(), "Listener " + listenerName + " successfully created and appended!", eLogLevel.Information));
        try {
            modbusListener.connect( getRegisterMode());
        } catch (Exception e) {
            addLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName(), e.getClass().getName() + " " + e.getMessage(), eLogLevel.Error));
            stopListener(listeners.get(listenerName));
            listeners.get(listenerName).removeIncomingLogEntryHandler(incomingLogEntryHandler);
            listeners.get(listenerName).removeStateChangeHandler(portStateHandler);
            listeners.get(listenerName).removeRequestHandler(slaveEventHandler);
            if (listeners.containsKey(listenerName)) {
                listeners.remove(listenerName);
                addLogEntry(
                        new LogEntry(Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully disconnected and removed!", eLogLevel.Information));
            }
            throw e;
        }
    }

/**
 Stellt die Funktionalität für einen seriellen RTU-Listener bereit.
 */
        public void addOrReplaceListener_RTU(String listenerName, String port) throws Throwable {
            // A serial RTU listener on the named port, with only the port given. Replacement,
            // wiring and failure cleanup follow the same steps as for TCP.
            if (listeners.containsKey(listenerName)) {
                stopListener(listeners.get(listenerName));
                listeners.get(listenerName).removeIncomingLogEntryHandler(incomingLogEntryHandler);
                listeners.get(listenerName).removeStateChangeHandler(portStateHandler);
                listeners.get(listenerName).removeRequestHandler(slaveEventHandler);
                listeners.remove(listenerName);

                addLogEntry(
                        new LogEntry(Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully disconnected and removed!", eLogLevel.Information));
            }

            // The serial port name is passed as a String, unlike the int port of the network
            // listeners.
            ModbusListener modbusListener = new ModbusRtuListener(listenerName, port,statistics);
            modbusListener.setSlaveID(slaveID);

            modbusListener.addIncomingLogEntryHandler(incomingLogEntryHandler);
            modbusListener.addStateChangeHandler(portStateHandler);
            modbusListener.addRequestHandler(slaveEventHandler);

            listeners.put(listenerName, modbusListener);
            addLogEntry(
                    new LogEntry(Calendar.getInstance(), getClass().getName(), "Listener " + listenerName + " successfully created and appended!", eLogLevel.Information));
            try {
                modbusListener.connect(getRegisterMode());
            } catch (Exception e) {
                addLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName(), e.getClass().getName() + " " + e.getMessage(), eLogLevel.Error));
                stopListener(listeners.get(listenerName));
                listeners.get(listenerName).removeIncomingLogEntryHandler(incomingLogEntryHandler);
                listeners.get(listenerName).removeStateChangeHandler(portStateHandler);
                listeners.get(listenerName).removeRequestHandler(slaveEventHandler);

                if (listeners.containsKey(listenerName)) {
                    listeners.remove(listenerName);
                    addLogEntry(
                            new LogEntry(Calendar.getInstance(),this.getClass().getName(), "Listener " + listenerName + " successfully disconnected and removed!", eLogLevel.Information));
                }

                throw e;
            }
        }


    /**
     * A serial RTU listener with every line setting given by the caller. The enum values go
     * straight to ModbusRtuListener.
     */
    public void addOrReplaceListener_RTU(String listenerName, String port, eBaudrate baudrate, eDataBits dataBits, eParity parity, eStopBits stopBits, eFlowControl flowControl) throws Throwable {

        if (listeners.containsKey(listenerName)) {
            stopListener(listeners.get(listenerName));
            listeners.get(listenerName).removeIncomingLogEntryHandler(incomingLogEntryHandler);
            listeners.get(listenerName).removeStateChangeHandler(portStateHandler);
            listeners.get(listenerName).removeRequestHandler(slaveEventHandler);
            listeners.remove(listenerName);

            addLogEntry(
                    new LogEntry(Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully disconnected and removed!", eLogLevel.Information));
        }

        // The shared Statistics comes last in the constructor arguments, after the serial
        // settings.
        ModbusListener modbusListener = new ModbusRtuListener(listenerName, port, baudrate, dataBits, parity, stopBits, flowControl,statistics);
        modbusListener.setSlaveID(slaveID);

        modbusListener.addIncomingLogEntryHandler(incomingLogEntryHandler);
        modbusListener.addStateChangeHandler(portStateHandler);
        modbusListener.addRequestHandler(slaveEventHandler);

            listeners.put(listenerName, modbusListener);
            addLogEntry(
                    new LogEntry(java.util.Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully created and appended!", eLogLevel.Information));
            try {
                modbusListener.connect(getRegisterMode());
            } catch (Exception e) {
                addLogEntry(new LogEntry(java.util.Calendar.getInstance(), this.getClass().getName(), e.getClass().getName() + " " + e.getMessage(), eLogLevel.Error));
                stopListener(listeners.get(listenerName));
                listeners.get(listenerName).removeIncomingLogEntryHandler(incomingLogEntryHandler);
                listeners.get(listenerName).removeStateChangeHandler(portStateHandler);
                listeners.get(listenerName).removeRequestHandler(slaveEventHandler);
                if (listeners.containsKey(listenerName)) {
                    listeners.remove(listenerName);
                    addLogEntry(
                            new LogEntry(java.util.Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully disconnected and removed!", eLogLevel.Information));
                }
                throw e;
            }

    }

/**
     Stellt die Funktionalität für einen seriellen ASCII-Listener bereit.
     */
        public void addOrReplaceListener_ASCII(String listenerName, String port) throws Throwable {
            // A serial ASCII listener. The map is keyed only by name, so reusing a name held by an
            // RTU listener disconnects that listener before the ASCII one connects.
            if (listeners.containsKey(listenerName)) {
                stopListener(listeners.get(listenerName));
                listeners.get(listenerName).removeIncomingLogEntryHandler(incomingLogEntryHandler);
                listeners.get(listenerName).removeStateChangeHandler(portStateHandler);
                listeners.get(listenerName).removeRequestHandler(slaveEventHandler);
                listeners.remove(listenerName);

                addLogEntry(
                        new LogEntry(java.util.Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully disconnected and removed!", eLogLevel.Information));
            }

            // The port is given as a name only, as in the single-port RTU method.
            ModbusListener modbusListener = new ModbusListenerASCII(listenerName, port,statistics);
            modbusListener.setSlaveID(slaveID);

            modbusListener.addIncomingLogEntryHandler(incomingLogEntryHandler);
            modbusListener.addStateChangeHandler(portStateHandler);
            modbusListener.addRequestHandler(slaveEventHandler);

            listeners.put(listenerName, modbusListener);
            addLogEntry(
                    new LogEntry(java.util.Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully created and appended!", eLogLevel.Information));
            try {
                modbusListener.connect(getRegisterMode());
            } catch (Exception e) {
                addLogEntry(new LogEntry(java.util.Calendar.getInstance(), this.getClass().getName(), e.getClass().getName() + " " + e.getMessage(), eLogLevel.Error));
                stopListener(listeners.get(listenerName));
                listeners.get(listenerName).removeIncomingLogEntryHandler(incomingLogEntryHandler);
                listeners.get(listenerName).removeStateChangeHandler(portStateHandler);
                listeners.get(listenerName).removeRequestHandler(slaveEventHandler);

                if (listeners.containsKey(listenerName)) {
                    listeners.remove(listenerName);
                    addLogEntry(
                            new LogEntry(java.util.Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully disconnected and removed!", eLogLevel.Information));
                }
                throw e;
            }

        }
/**
 Stellt die Funktionalität für einen seriellen ASCII-Listener bereit.
 */
        public void addOrReplaceListener_ASCII(String listenerName, String port, eBaudrate baudrate, eDataBits dataBits, eParity parity, eStopBits stopBits, eFlowControl flowControl) throws Throwable {
            // ASCII with explicit serial settings. The steps are the same as in the RTU overload
            // that takes settings.
            if (listeners.containsKey(listenerName)) {
                stopListener(listeners.get(listenerName));
                listeners.get(listenerName).removeIncomingLogEntryHandler(incomingLogEntryHandler);
                listeners.get(listenerName).removeStateChangeHandler(portStateHandler);
                listeners.get(listenerName).removeRequestHandler(slaveEventHandler);
                listeners.remove(listenerName);

                addLogEntry(
                        new LogEntry(java.util.Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully disconnected and removed!", eLogLevel.Information));
            }

            // The settings are forwarded unchanged, followed by the shared Statistics.
            ModbusListener modbusListener = new ModbusListenerASCII(listenerName, port, baudrate, dataBits, parity, stopBits, flowControl,statistics);
            modbusListener.setSlaveID(slaveID);

            modbusListener.addIncomingLogEntryHandler(incomingLogEntryHandler);
            modbusListener.addStateChangeHandler(portStateHandler);
            modbusListener.addRequestHandler(slaveEventHandler);

            listeners.put(listenerName, modbusListener);
            addLogEntry(
                    new LogEntry(java.util.Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully created and appended!", eLogLevel.Information));
            try {
                modbusListener.connect(getRegisterMode());
            } catch (Exception e) {
                addLogEntry(new LogEntry(java.util.Calendar.getInstance(), this.getClass().getName(), e.getClass().getName() + " " + e.getMessage(), eLogLevel.Error));
                stopListener(listeners.get(listenerName));
                listeners.get(listenerName).removeIncomingLogEntryHandler(incomingLogEntryHandler);
                listeners.get(listenerName).removeStateChangeHandler(portStateHandler);
                listeners.get(listenerName).removeRequestHandler(slaveEventHandler);

                if (listeners.containsKey(listenerName)) {
                    listeners.remove(listenerName);
                    addLogEntry(
                            new LogEntry(java.util.Calendar.getInstance(), this.getClass().getName(), "Listener " + listenerName + " successfully disconnected and removed!", eLogLevel.Information));
                }
                throw e;
            }
        }


    /// <summary>
    /// Process an incoming request. Is called from OnIncommingMessage.
    /// </summary>
    /// <param name="request">Incoming request.</param>
    /// <returns>Result of the request.</returns>
    private ModbusResult processRequest(ModbusRequest request) {
        // Builds the result for one parsed request in a fixed order. For non-quality requests it
        // checks the licence, the enabled function code, the read range and the write range. It
        // then handles quality requests, diagnostics, reads, read-write and writes. The first
        // failing check returns a FunctionCodeResult at once, and the finally block stamps the
        // returned result.
        ModbusResult result = null;

        try {
                    // QualityRequests skip the licence, function and range checks and become their
                    // own error result further down.
                    if (!(request instanceof QualityRequest)) {
                        // Without a valid licence no data is touched. Each parsed request gets
                        // SERVER_DEVICE_BUSY with the licence text as its message, and
                        // OnIncommingMessage then logs that text.
                        if (!this.licensed){

                            result = new FunctionCodeResult(request.getFunction().getValue(), OperationResult.eQuality.BAD_MB_ERROR_06_SERVER_DEVICE_BUSY);
                            result.setMessage(licenceMessage);
                            return result;
                        }

                        boolean check = false;
                        // Maps each function code to its enable flag. Any function value not
                        // listed falls to default and is refused as ILLEGAL_FUNCTION, exactly like
                        // a disabled one.
                        switch (request.getFunction()) {
                            case F01_Read_Coils:
                                check = this.supportsFunction01;
                                break;
                            case F02_Read_Discrete_Inputs:
                                check = this.supportsFunction02;
                                break;
                            case F03_Read_Holding_Registers:
                                check = this.supportsFunction03;
                                break;
                            case F04_Read_Input_Register:
                                check = this.supportsFunction04;
                                break;
                            case F05_Write_Single_Coil:
                                check = this.supportsFunction05;
                                break;
                            case F06_Write_Single_Register:
                                check = this.supportsFunction06;
                                break;
                            case F08_Diagnostic:
                                check = this.supportsFunction08;
                                break;
                            case F15_Write_Multiple_Coils:
                                check = this.supportsFunction15;
                                break;
                            case F16_Write_Multiple_Registers:
                                check = this.supportsFunction16;
                                break;
                            case F23_Read_Write_Multiple_Registers:
                                check = this.supportsFunction23;
                                break;
                            default:
                                check = false;
                                break;
                        }

                        // A disabled or unknown function is rejected before any address check, so
                        // an out-of-range request to a disabled function still reports
                        // ILLEGAL_FUNCTION.
                        if (!check) {
                            result = new FunctionCodeResult(request.getFunction().getValue(), OperationResult.eQuality.BAD_MB_ERROR_01_ILLEGAL_FUNCTION);
                            return result;
                        }

                        // now check all addresses

                        if (request instanceof ReadRequest || request instanceof ReadWriteRegisterRequest) {
                            // Read range check: the last address read must stay at or below
                            // 65535, e.g. address 65530 with quantity 10 gives 65540 and answers
                            // ILLEGAL_DATA_ADDRESS before the data store is touched.
                            if (request.readAddress + request.quantity > 65536) {
                                result = new FunctionCodeResult(request.getFunction().getValue(), OperationResult.eQuality.BAD_MB_ERROR_02_ILLEGAL_DATA_ADDRESS);
                                return result;
                            }
                        }

                        if (request instanceof WriteRequest || request instanceof ReadWriteRegisterRequest) {
                            // Write range check uses both the bit count and the register count of
                            // the byte list, so whichever list the request filled decides; an
                            // overflow answers ILLEGAL_DATA_VALUE rather than ILLEGAL_DATA_ADDRESS.
                            int registerBytes = this.getRegisterMode().equals(eRegisterMode._32Bit) ? 4 : 2;
                            // Worked example in 16-bit mode: writeAddress 65534 with 6 data bytes
                            // gives (6+1)/2 = 3 registers, and 65537 > 65536 is refused. With 4
                            // bytes it is 2 registers and 65536, which is accepted. In 32-bit mode
                            // the same 6 bytes round up to (6+3)/4 = 2 registers.
                            if (request.writeAddress + request.bitData.size() > 65536 || request.writeAddress + (request.byteData.size() + registerBytes - 1) / registerBytes > 65536) {
                                result = new FunctionCodeResult(request.getFunction().getValue(), OperationResult.eQuality.BAD_MB_ERROR_03_ILLEGAL_DATA_VALUE);
                                return result;
                            }
                        }
                    }

                    // BAD_UNEXPECTED_FUNCTION_CODE never reaches this point, because
                    // OnIncommingMessage returns first. Every other quality becomes a result with
                    // the request's own error code and quality.
                    if (request instanceof QualityRequest) {
                        result = new FunctionCodeResult(((QualityRequest) request).getErrorCode(), ((QualityRequest) request).getQuality());
                        return result;
                    }

                    // A diagnostic request is echoed back: its byte data becomes the result
                    // buffer, and its description goes into the result's own log rather than the
                    // slave's diagnostic log.
                    if (request instanceof DiagnosticRequest2) {
                        DiagnosticRequest2 diagnosticRequest = (DiagnosticRequest2) request;
                        DiagnosticResult2 diag = new DiagnosticResult2(diagnosticRequest);
                        diag.diagnosticLog.add(new LogEntry(Calendar.getInstance(), "DiagnosticResultBuilder", diagnosticRequest.toString(), eLogLevel.Information));
                        diag.requestDescription = diagnosticRequest.toString();
                        result = diag;
                        diag.byteBuffer = request.getByteData();
                        return result;
                    }

                    // Read results come from ModbusRequestFactory for the request and the register
                    // mode. Each case then fills the result from the store one address at a time
                    // with the Modbus activator; getValue uses Directly instead.
                    if (request instanceof ReadRequest) {
                        result = ModbusRequestFactory.createResult((ReadRequest) request, registerMode);
                        switch (request.getFunction()) {
                            case F01_Read_Coils:
                                try {
                                    // One boolean per coil. The store returns an Object that is
                                    // cast to boolean, so a non-Boolean value ends up in the catch
                                    // block and the reply becomes SERVER_DEVICE_FAILURE.
                                    boolean[] booleanData = new boolean[request.getQuantity()];
                                    for (int i = 0; i < request.getQuantity(); i++) {
                                        booleanData[i] = (boolean)dataStore.readItem(UBuilder.createUshort(request.readAddress + i), eModbusRegion.Coil, eDataStoreEventActivator.Modbus);
                                    }
                                    result.bitBuffer = booleanData;
                                    result.quality = OperationResult.eQuality.GOOD;
                                } catch (Exception ex) {
                                    // Any exception replaces the whole prepared result, so a
                                    // partly read range is not returned. The cause is attached to
                                    // the result and logged.
                                    result = new FunctionCodeResult(request.getFunction().getValue(), OperationResult.eQuality.BAD_MB_ERROR_04_SERVER_DEVICE_FAILURE);
                                    ((FunctionCodeResult) result).setInnerException(ex);
                                    addLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName(), ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
                                }
                                break;
                            case F02_Read_Discrete_Inputs:
                                try {
                                    // Works the same as coils, reading from the Input region. Its
                                    // failure log holds only the exception message, without the
                                    // class name.
                                    boolean[] booleanData = new boolean[request.getQuantity()];
                                    for (int i = 0; i < request.getQuantity(); i++) {
                                        booleanData[i] = (boolean)dataStore.readItem(UBuilder.createUshort(request.readAddress + i), eModbusRegion.Input, eDataStoreEventActivator.Modbus);
                                    }
                                    result.bitBuffer = booleanData;
                                    result.quality = OperationResult.eQuality.GOOD;
                                } catch (Exception ex) {
                                    result = new FunctionCodeResult(request.getFunction().getValue(), OperationResult.eQuality.BAD_MB_ERROR_04_SERVER_DEVICE_FAILURE);
                                    ((FunctionCodeResult) result).setInnerException(ex);
                                    addLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName(), ex.getMessage(), eLogLevel.Error));
                                }
                                break;
                            case F03_Read_Holding_Registers:
                                try {
                                    // Each register comes back as a byte array, and the arrays are
                                    // concatenated in address order, so the buffer length is the
                                    // sum of their lengths. If each array is 2 bytes, a quantity
                                    // of 3 gives a 6-byte buffer.
                                    List<Byte> byteList = new ArrayList<Byte>();
                                    for (int i = 0; i < request.getQuantity(); i++) {
                                        byte[] array = (byte[])dataStore.readItem(UBuilder.createUshort(request.readAddress + i), eModbusRegion.HoldingRegister, eDataStoreEventActivator.Modbus);
                                        for (byte singleByte : array) {
                                            byteList.add(singleByte);
                                        }
                                    }
                                    // The boxed Byte list is copied into a plain byte array for
                                    // setBuffer.
                                    byte[] buffer = new byte[byteList.size()];
                                    int j = 0;
                                    for (Byte tmp : byteList.toArray(new Byte[byteList.size()])) {
                                        buffer[j++] = tmp;
                                    }
                                    result.setBuffer(buffer);
                                    result.quality = OperationResult.eQuality.GOOD;
                                } catch (Exception ex) {
                                    result = new FunctionCodeResult(request.getFunction().getValue(), OperationResult.eQuality.BAD_MB_ERROR_04_SERVER_DEVICE_FAILURE);
                                    ((FunctionCodeResult) result).setInnerException(ex);
                                    addLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName(), ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
                                }
                                break;
                            case F04_Read_Input_Register:
                                try {
                                    // Works the same as holding registers, reading from the
                                    // InputRegister region.
                                    List<Byte> byteList = new ArrayList<Byte>();
                                    for (int i = 0; i < request.getQuantity(); i++) {
                                        byte[] array = (byte[])dataStore.readItem(UBuilder.createUshort(request.readAddress + i), eModbusRegion.InputRegister, eDataStoreEventActivator.Modbus);
                                        for (byte singleByte : array) {
                                            byteList.add(singleByte);
                                        }
                                    }
                                    byte[] buffer = new byte[byteList.size()];
                                    int j = 0;
                                    for (Byte tmp : byteList.toArray(new Byte[byteList.size()])) {
                                        buffer[j++] = tmp;
                                    }
                                    result.setBuffer(buffer);
                                    result.quality = OperationResult.eQuality.GOOD;
                                } catch (Exception ex) {
                                    result = new FunctionCodeResult(request.getFunction().getValue(), OperationResult.eQuality.BAD_MB_ERROR_04_SERVER_DEVICE_FAILURE);
                                    ((FunctionCodeResult) result).setInnerException(ex);
                                    addLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName(), ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
                                }
                                break;
                            // A ReadRequest that carries any other function cannot be answered
                            // from the store and gets SERVER_DEVICE_FAILURE.
                            default:
                                result = new FunctionCodeResult(request.getFunction().getValue(), OperationResult.eQuality.BAD_MB_ERROR_04_SERVER_DEVICE_FAILURE);
                                break;
                        }
                        return result;
                    }

                    // F23 writes first and reads afterwards, so where the read and write ranges
                    // overlap the reply already contains the newly written values.
                    if (request instanceof ReadWriteRegisterRequest) {
                        result = ModbusRequestFactory.createResult((ReadWriteRegisterRequest) request, registerMode);
                        switch (request.getFunction()) {
                            case F23_Read_Write_Multiple_Registers:
                                try {
                                    // The request bytes are set as the buffer first. They are
                                    // replaced by the bytes read back below if every step
                                    // succeeds.
                                    result.setBuffer(request.getByteData());
                                    // write values
                                    byte[] writeData = request.getByteData();
                                    int byteLength = this.getRegisterMode().equals(eRegisterMode._32Bit) ? 4 : 2;
                                    // The bytes are cut into register-sized chunks, and a short
                                    // last chunk is padded with zeros. In 16-bit mode, 5 bytes
                                    // write three registers at writeAddress, +1 and +2, the last
                                    // holding the fifth byte followed by 0.
                                    for (int i = 0; i < writeData.length; i += byteLength) {
                                        // only write at the "start of register"
                                        List<Byte> writeBuffer = new ArrayList<Byte>();
                                        for (int j = 0; j < byteLength; j++) {
                                            if (i + j < writeData.length) {
                                                writeBuffer.add(writeData[i + j]);
                                            } else {
                                                writeBuffer.add((byte) 00);
                                            }
                                        }
                                        byte[] writeValues = new byte[writeBuffer.size()];
                                        int k = 0;
                                        for (Byte tmp : writeBuffer.toArray(new Byte[writeBuffer.size()])) {
                                            writeValues[k++] = tmp;
                                        }
                                        // i / byteLength turns the byte offset into a register
                                        // offset. For example, byte 4 in 16-bit mode goes to
                                        // writeAddress + 2.
                                        dataStore.writeItem(UBuilder.createUshort(request.writeAddress + i / byteLength), eModbusRegion.HoldingRegister, writeValues, eDataStoreEventActivator.Modbus);
                                    }
                                    // read values
                                    List<Byte> byteList = new ArrayList<Byte>();
                                    for (int i = 0; i < request.getQuantity(); i++) {
                                        byte[] array = (byte[])dataStore.readItem(UBuilder.createUshort(request.readAddress + i), eModbusRegion.HoldingRegister, eDataStoreEventActivator.Modbus);
                                        for (byte singleByte : array) {
                                            byteList.add(singleByte);
                                        }
                                    }
                                    byte[] buffer = new byte[byteList.size()];
                                    int j = 0;
                                    for (Byte tmp : byteList.toArray(new Byte[byteList.size()])) {
                                        buffer[j++] = tmp;
                                    }
                                    result.setBuffer(buffer);
                                    result.quality = OperationResult.eQuality.GOOD;
                                } catch (Exception ex) {
                                    result = new FunctionCodeResult(request.getFunction().getValue(), OperationResult.eQuality.BAD_MB_ERROR_04_SERVER_DEVICE_FAILURE);
                                    ((FunctionCodeResult) result).setInnerException(ex);
                                    addLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName(), ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
                                }
                                break;
                            // Any other function on a ReadWriteRegisterRequest returns the factory
                            // result unchanged.
                            default:
                                break;
                        }
                        return result;
                    }

                    if (!(request instanceof WriteRequest)) {
                        result = new FunctionCodeResult(request.getFunction().getValue(), ((QualityRequest) request).getQuality());
                        return result;
                    }

                    // Write results echo what was written: the coil values or register bytes are
                    // put into the result before the store changes.
                    result = ModbusRequestFactory.createResult((WriteRequest) request, registerMode);
                    switch (request.getFunction()) {
                        // Single and multiple coil writes share one path. Value i goes to
                        // writeAddress + i, so a single coil write is the same loop over its
                        // values.
                        case F05_Write_Single_Coil:
                        case F15_Write_Multiple_Coils:
                            try {
                                // write data also to the result
                                result.bitBuffer = request.getBitData();
                                boolean[] writeValues = request.getBitData();
                                for (int i = 0; i < writeValues.length; i++) {
                                    dataStore.writeItem(UBuilder.createUshort(request.writeAddress + i), eModbusRegion.Coil, writeValues[i], eDataStoreEventActivator.Modbus);
                                }
                                result.quality = OperationResult.eQuality.GOOD;
                            } catch (Exception ex) {
                                // A store failure partway through leaves the earlier values
                                // written; only the reply changes to SERVER_DEVICE_FAILURE.
                                result = new FunctionCodeResult(request.getFunction().getValue(), OperationResult.eQuality.BAD_MB_ERROR_04_SERVER_DEVICE_FAILURE);
                                ((FunctionCodeResult) result).setInnerException(ex);
                                addLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName(), ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
                            }
                            break;
                        // Single and multiple register writes use the same chunking as F23. In
                        // 32-bit mode a 6-byte write fills two registers, the second padded with
                        // two zero bytes.
                        case F06_Write_Single_Register:
                        case F16_Write_Multiple_Registers:
                            try {
                                result.setBuffer(request.getByteData());
                                // write values
                                byte[] writeData = request.getByteData();
                                int byteLength = this.getRegisterMode().equals(eRegisterMode._32Bit) ? 4 : 2;
                                // for batches of bytes write to addresses shifted every bytelenght
                                for (int i = 0; i < writeData.length; i += byteLength) {
                                    // only write at the "start of register"
                                    List<Byte> writeBuffer = new ArrayList<Byte>();
                                    for (int j = 0; j < byteLength; j++) {
                                        if (i + j < writeData.length) {
                                            writeBuffer.add(writeData[i + j]);
                                        } else {
                                            writeBuffer.add((byte) 00);
                                        }
                                    }
                                    byte[] writeValues = new byte[writeBuffer.size()];
                                    int k = 0;
                                    for (Byte tmp : writeBuffer.toArray(new Byte[writeBuffer.size()])) {
                                        writeValues[k++] = tmp;
                                    }
                                    // Each register is written as one byte array of exactly
                                    // byteLength bytes, tagged with the Modbus activator.
                                    dataStore.writeItem(UBuilder.createUshort(request.writeAddress + i / byteLength), eModbusRegion.HoldingRegister, writeValues, eDataStoreEventActivator.Modbus);
                                }
                                result.quality = OperationResult.eQuality.GOOD;
                            } catch (Exception ex) {
                                result = new FunctionCodeResult(request.getFunction().getValue(), OperationResult.eQuality.BAD_MB_ERROR_04_SERVER_DEVICE_FAILURE);
                                ((FunctionCodeResult) result).setInnerException(ex);
                                addLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName(), ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));
                            }
                            break;
                        default:
                            result = new FunctionCodeResult(request.getFunction().getValue(), OperationResult.eQuality.BAD_MB_ERROR_04_SERVER_DEVICE_FAILURE);
                            break;
                    }

                    return result;
                } finally {
                    // Runs on every return above whenever a result exists, errors included, so
                    // each returned result carries the request's transaction ID and slave ID.
                    if ((result) != null) {
                        result.setTransactionId(request.getTransactionId());
                        result.slaveID = request.slaveID;
                    }
                }
    }

    /**
     * A null listener and any disconnect exception are both ignored, so removal and replacement go
     * on with unhooking and map removal even if the connection does not close cleanly.
     */
    private static void stopListener(ModbusListener listener) {
        try {
            if (listener == null){
            return;
            }
            listener.disconnect();
        } catch (Exception ex) {

        }
    }

    /**
     * Returns the live map, not a copy. Entries a caller removes from it skip the disconnect and
     * unhooking that removeListener performs.
     */
    public HashMap<String, ModbusListener> getListener() {
        return listeners;
    }

    /**
     * @return UUID of device
     */
    public java.util.UUID getDeviceUUID() {
        return deviceUUID;
    }

    /**
     * Returns the typed value of the given address.
     * @param address
     * @return The value at the given address.
     */
    public Object getValue(UShort address, eModbusRegion region) {
        // Reads go through the store with the Directly activator, so they can be told apart from
        // reads made while answering requests.
        return dataStore.readItem(address, region, eDataStoreEventActivator.Directly);
    }

    /**
     * Write the typed value to the given address.
     * @param address
     * @param region
     * @param value
     */
    public void setValue(UShort address, eModbusRegion region, UShort value) {
        // Delegates to the int overload, which applies the 16-bit range check.
        setValue(address, region, value.intValue());
    }

    /**
     * Write the typed value to the given address.
     *
     * @param address
     * @param region
     * @param value
     */
    public void setValue(UShort address, eModbusRegion region, UInteger value) {
        // In 16-bit mode, values above UShort.MAX_VALUE throw and the rest are narrowed to UShort
        // before writing. In 32-bit mode the UInteger is written unchanged.
        if (this.registerMode.equals(eRegisterMode._16Bit) && value.longValue() > UShort.MAX_VALUE) {
            throw new IllegalArgumentException("RegisterMode is 16Bit and value out of range > UShort.MAX_VALUE.");
        }else if (this.registerMode.equals(eRegisterMode._16Bit)) {
            dataStore.writeItem(address, region, UBuilder.createUshort(value.intValue()), eDataStoreEventActivator.Directly);
        }else{
            dataStore.writeItem(address, region, value, eDataStoreEventActivator.Directly);
        }
    }

    /**
     * Write the typed value to the given address.
     *
     * @param address
     * @param region
     * @param value
     */
    public void setValue(UShort address, eModbusRegion region, int value) {
        // In 16-bit mode only 0 to UShort.MAX_VALUE is accepted. In 32-bit mode any int, negative
        // ones included, is passed to UBuilder.createUint without a check here.
        if (this.registerMode.equals(eRegisterMode._16Bit)) {

            if (value >= 0 && value <= UShort.MAX_VALUE) {
                dataStore.writeItem(address, region, UBuilder.createUshort(value), eDataStoreEventActivator.Directly);
            }else{
                throw new IllegalArgumentException("RegisterMode is 16Bit and value out of range betwenn 0 and UShort.MAX_VALUE.");
            }

        }else{
            dataStore.writeItem(address, region, UBuilder.createUint(value), eDataStoreEventActivator.Directly);
        }
    }

    /**
     * Write the typed value to the given address.
     *
     * @param address
     * @param region
     * @param value
     */
    public void setValue(UShort address, eModbusRegion region, boolean value) {
       // Booleans go to the store unchanged in both register modes. Whether the region accepts a
       // boolean is left to the store.
       dataStore.writeItem(address, region, value, eDataStoreEventActivator.Directly);
    }

    // #region Enable/disable Function codes for modbus slave
    /// defines if slave should respond to read coils requests
    public boolean getSupportsFunction01() {
        // processRequest reads these flags for every parsed request, so a change applies to
        // requests that reach its switch afterwards.
        return this.supportsFunction01;
    }

    public void setSupportsFunction01(boolean value) {
        this.supportsFunction01 = value;
    }

    /// defines if slave should respond to read discrete input requests
    public boolean getSupportsFunction02() {
        return this.supportsFunction02;
    }

    public void setSupportsFunction02(boolean supportsFunction02) {
        this.supportsFunction02 = supportsFunction02;
    }

    /// defines if slave should respond to read holding register requests
    public boolean getSupportsFunction03() {
        return this.supportsFunction03;
    }

    public void setSupportsFunction03(boolean supportsFunction03) {
        this.supportsFunction03 = supportsFunction03;
    }

    /// defines if slave should respond to read input register requests
    public boolean getSupportsFunction04() {
        return this.supportsFunction04;
    }

    public void setSupportsFunction04(boolean supportsFunction04) {
        this.supportsFunction04 = supportsFunction04;
    }

    /// defines if slave should respond to write single coil requests
    public boolean getSupportsFunction05() {
        return this.supportsFunction05;
    }

    public void setSupportsFunction05(boolean supportsFunction05) {
        this.supportsFunction05 = supportsFunction05;
    }

    /// defines if slave should respond to write single holding register requests
    public boolean getSupportsFunction06() {
        return this.supportsFunction06;
    }

    public void setSupportsFunction06(boolean value) {
        this.supportsFunction06 = value;
    }

    /// defines if slave should respond to diagnostic requests requests
    public boolean getSupportsFunction08() {
        return this.supportsFunction08;
    }

    public void setSupportsFunction08(boolean value) {
        this.supportsFunction08 = value;
    }

    /// defines if slave should respond to write multiple coils requests
    public boolean getSupportsFunction15() {
        return this.supportsFunction15;
    }

    public void setSupportsFunction15(boolean supportsFunction15) {
        this.supportsFunction15 = supportsFunction15;
    }

    /// defines if slave should respond to write multiple holding register requests
    public boolean getSupportsFunction16() {
        return this.supportsFunction16;
    }

    public void setSupportsFunction16(boolean supportsFunction16) {
        this.supportsFunction16 = supportsFunction16;
    }

    /// defines if slave should respond to write and read multiple holding register requests
    public boolean getSupportsFunction23() {
        return this.supportsFunction23;
    }

    public void setSupportsFunction23(boolean value) {
        this.supportsFunction23 = value;
    }

    //#endregion
    // #region functionality to check diagnostic log

    /**
     * Defines the capacity of the diagnostic log.
     * @param capacity
     */
    public void setDiagnosticLogCapacity(int capacity) {
        // The value is not checked. All three worker loops read it at their next trim, and a value
        // of 0 makes each trim empty its queue.
        this.diagnosticLogCapacity = capacity;
    }

    /**
     * Capacity of when the log will be cleared, default value is 1000
     * @return size of the log
     */
    public int getDiagnosticLogCapacity() {
        return this.diagnosticLogCapacity;
    }

    public Statistics getStatistics()

    {
        // Returns the same live Statistics instance that every listener updates.
        return this.statistics;
        }


    /**
     * Returns a copy of the log.
     * @return List of LogEntries
     */

    public java.util.ArrayList<LogEntry> getDiagnosticLog() {

        // Returns a snapshot copy, so later entries and trims do not change the returned list.
        return new java.util.ArrayList<LogEntry>(this.diagnosticLog);
    }

    /**
     * The file is opened, and truncated if it exists, before the text is built. Each entry is then
     * written on its own line using the platform line separator.
     */
    public void getDiagnosticLog(String fileName) throws Throwable {

        FileOutputStream fop = new FileOutputStream(fileName);

        StringBuilder sb = new StringBuilder();

        for (LogEntry item : this.diagnosticLog) {
            sb.append(item.toString());
            sb.append(System.getProperty("line.separator"));
        }

        // Uses the platform default charset; the stream is closed even if write throws.
        try {
            fop.write(sb.toString().getBytes());
            fop.flush();
        } finally {
            fop.close();
        }
    }

    /**
     * Finds the diagnostic log.
     * @return
     */
    public String getDiagnosticLogString() {
        // Builds the same text as the file export and returns it. The concurrent queue's iterator
        // is weakly consistent, so entries added during the loop may or may not appear.
        StringBuilder sb = new StringBuilder();

        for (LogEntry item : this.diagnosticLog) {
            sb.append(item.toString());
            sb.append(System.getProperty("line.separator"));
        }

        return sb.toString();
    }


    /**
     * Metode remove listener from modbusDevices.
     *
     * @param listener Listener
     */
    public void removeListener(String listener) {
        // Unknown names are ignored. A known listener is disconnected, unhooked from the slave's
        // three handlers, removed from the map and logged, using the same steps the add methods
        // use when replacing.
        if (this.listeners.containsKey(listener)) {
            stopListener(this.listeners.get(listener));
            this.listeners.get(listener).removeStateChangeHandler(portStateHandler);
            this.listeners.get(listener).removeIncomingLogEntryHandler(incomingLogEntryHandler);
            this.listeners.get(listener).removeRequestHandler(slaveEventHandler);
            this.listeners.remove(listener);

            addLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName(), "Listener " + listener + " successfully disconnected and removed!", eLogLevel.Information));
        }
    }


    public String getSerial() {
        // Every constructor stores the serial in a static ListenerInfo field, and this reads it
        // back from there.
        return ListenerInfo.getVersion();
    }

    public String getUser() {

        return ListenerInfo.getListenerName();

    }

    public String getLicenceMessage() {
        // Asks the licence checker each time it is called, instead of returning the message stored
        // at construction.
        return core.LicenceChecker.getLicenceMessage();
    }


    /**
     * Returns the byte order of this slave.
     *
     * @return byteOrder
     */
    public eByteOrder getByteOrder() {
        // Fixed at construction and passed to the DataStore there.
        return this.byteOrder;
    }

    public int getSlaveID() {
        // Always between 1 and 247, because every constructor rejects other values and the class
        // has no setter.
        return slaveID;
    }

    public eRegisterMode getRegisterMode() {
        // Fixed at construction. Listeners receive it in connect, and processRequest uses it to
        // size registers.
        return registerMode;
    }
}
