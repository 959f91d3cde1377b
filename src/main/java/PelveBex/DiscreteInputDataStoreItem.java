package PelveBex;

import PelveBex.Enums.eDataStoreEventActivator;
import PelveBex.Enums.eModbusRegion;
import PelveBex.UnsignedDatatypes.UBuilder;
import PelveBex.UnsignedDatatypes.UShort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A discrete input in a DataStore: one boolean value at an address, which raises read and change
 * events to its registered handlers just as a coil does.
 */
final class DiscreteInputDataStoreItem{
    private boolean value = false;
    private UShort address = UBuilder.createUshort(0);
    private eModbusRegion region;

    // region EventHandler

    /**
     * Defines the event for a value change in a dataStoreItem
     **/
    private HashMap<UUID, DataStoreItemChangeEventHandler> changeHandlers = new HashMap<>();

    /**
     * Locker for the changeHandlers list
     **/
    private ReentrantLock changeLock = new ReentrantLock();

    /**
     * Defines the event for the read of dataStoreItems
     **/
    private HashMap<UUID, DataStoreItemReadEventHandler> readHandlers = new HashMap<>();

    /**
     * Locker for the readhandlers
     **/
    private ReentrantLock readLock = new ReentrantLock();

    // endregion

    // region Constructors

    private DiscreteInputDataStoreItem() {}

    /**
     * Create a discrete input at the specific address
     *
     * @param address Address of the discrete input
     */
    DiscreteInputDataStoreItem(UShort address) {
        this.address = address;
        // The region is fixed to Input so that every event this item raises identifies a discrete
        // input.
        this.region = eModbusRegion.Input;
    }
    // endregion

    // region Instructions

    /**
     * Returns the value of the discrete input coil. Fires a DataStoreItemReadEvent
     *
     * @return The value of this coil
     */
    final boolean getValue() {
        ArrayList<DataStoreItemReadArg> args = new ArrayList<DataStoreItemReadArg>();
        // The read event always reports the activator Directly, whatever triggered the read.
        args.add(new DataStoreItemReadArg(this.address, this.region, this.value, eDataStoreEventActivator.Directly));

        try {
            readLock.lock();
            for (Map.Entry<UUID, DataStoreItemReadEventHandler> handler : readHandlers.entrySet()) {
                handler.getValue().fireDataStoreItemRead(args);
            }
        } finally {
            readLock.unlock();
        }

        return this.value;
    }

    /**
     * Sets the value of this discrete input coil
     *
     * @param pValue     The desired value
     * @param pActivator The activator for this method
     */
    final void setValue(boolean pValue, eDataStoreEventActivator pActivator) {

        // The previous value is captured first so the change event can report old and new values;
        // the event fires even when the value does not change.
        boolean oldValue = this.value;

        this.value = pValue;

        ArrayList<DataStoreItemChangeArg> args = new ArrayList<DataStoreItemChangeArg>();
        args.add(new DataStoreItemChangeArg(this.address, this.region, oldValue, pValue, pActivator));

        // Handlers run after the new value is stored and while changeLock is held, so adding or
        // removing change handlers from another thread waits until they finish.
        try {
            changeLock.lock();
            for (Map.Entry<UUID, DataStoreItemChangeEventHandler> handler : changeHandlers.entrySet()) {
                handler.getValue().fireDataStoreItemChange(args);
            }
        } finally {
            changeLock.unlock();
        }
    }

    /**
     * Adds an DataStoreItemChangeEventHandler to this item
     *
     * @param handler the DataStoreItemChangeEventHandler to add.
     */
    final void addChangeHandler(DataStoreItemChangeEventHandler handler) {
        if(handler==null) return;

        try {
            changeLock.lock();
            // Handlers are keyed by UUID, so a duplicate add leaves one entry.
            if (changeHandlers.containsKey(handler.getUUID())) return;
            changeHandlers.put(handler.getUUID(), handler);
        } finally {
            changeLock.unlock();
        }
    }

    /**
     * Removes an DataStoreItemChangeEventHandler from this item
     *
     * @param handler the DataStoreItemChangeEventHandler to remove.
     */
    final void removeChangeHandler(DataStoreItemChangeEventHandler handler) {
        if(handler==null) return;

        try {
            changeLock.lock();
            // A handler whose UUID is not registered is ignored.
            if (!changeHandlers.containsKey(handler.getUUID())) return;
            changeHandlers.remove(handler.getUUID());
        } finally {
            changeLock.unlock();
        }
    }

    /**
     * Adds the desired DataStoreItemReadEventHandler to this item
     *
     * @param handler The handler to add
     */
    final void addReadHandler(DataStoreItemReadEventHandler handler) {
        if(handler==null) return;

        try {
            readLock.lock();
            // A read handler whose UUID is already present is not added again.
            if (readHandlers.containsKey(handler.getUUID())) return;
            readHandlers.put(handler.getUUID(), handler);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Removes the desired DataStoreItemReadEventHandler from this item
     *
     * @param handler The handler to remove
     */
    final void removeReadHandler(DataStoreItemReadEventHandler handler) {
        if(handler==null) return;

        try {
            readLock.lock();
            // A read handler whose UUID is not registered is ignored.
            if (!readHandlers.containsKey(handler.getUUID())) return;
            readHandlers.remove(handler.getUUID());
        } finally {
            readLock.unlock();
        }
    }

    // endregion

    // region Overrides

    /**
     * toString Overwrite for this Item
     * @return Returns a human readable string representation of this discrete coil
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DataStoreItem");
        sb.append(" for a discrete input");
        sb.append("DataStoreItem_DiscreteInput");
        sb.append(" with Value ");
        sb.append(String.valueOf(this.value));
        sb.append(" at adress ");
        sb.append(String.valueOf(this.address));

        return sb.toString();
    }

    // endregion
}
