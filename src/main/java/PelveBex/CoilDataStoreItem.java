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
 * Represents a Coil in a DataStore.
 * It is bool value on an address
 */
final class CoilDataStoreItem {

    /**
     * Describes the value the modbusItem is holding actual
     */
    private boolean value = false;

    /**
     * Address of this coil
     */
    private UShort address = UBuilder.createUshort(0);

    /**
     * Associated modbusRegion to this address
     */
    private eModbusRegion region;

    // region EventHandler
    
    /**
     * Defines the event for a value change in a dataStoreItem
     */
    private HashMap<UUID, DataStoreItemChangeEventHandler> changeHandlers = new HashMap<>();

    /**
     * Locker for the changeHandlers list
     */
    private ReentrantLock changeLock = new ReentrantLock();

    /**
     * Defines the event for the read of dataStoreItems
     */
    private HashMap<UUID, DataStoreItemReadEventHandler> readHandlers = new HashMap<>();

    /**
     * Locker for the readhandlers
     */
    private ReentrantLock readLock = new ReentrantLock();

    // endregion

    private CoilDataStoreItem() {}

    /**
     * Create a coil at the specific address
     * @param address Address of the coil
     */
    CoilDataStoreItem(UShort address) {
        // The region is fixed to Coil here so that every event this item raises carries that
        // region.
        this.address = address;
        this.region = eModbusRegion.Coil;
    }

    /**
     * Returns the value of the coil. Fires a DataStoreItemReadEvent
     * @return The value of this coil
     */
    final boolean getValue() {
        ArrayList<DataStoreItemReadArg> args = new ArrayList<DataStoreItemReadArg>();
        // The read event always reports the activator Directly, whatever caused the read, and
        // carries the value as it was before returning.
        args.add(new DataStoreItemReadArg(this.address, this.region, this.value, eDataStoreEventActivator.Directly));

        try {
            // Handlers run under readLock before the value is returned, so a slow read handler
            // delays the caller.
            readLock.lock();
            for(Map.Entry<UUID, DataStoreItemReadEventHandler> handler : readHandlers.entrySet()){
                handler.getValue().fireDataStoreItemRead(args);
            }
        } finally {
            readLock.unlock();
        }

        return this.value;
    }

    /**
     * Sets the value of this coil
     * @param pValue The desired value
     * @param pActivator The activator for this method
     */
    final void setValue(boolean pValue, eDataStoreEventActivator pActivator) {
        // The old value is captured before the assignment so the change event carries both values;
        // the event fires even when the new value equals the old one.
        boolean oldValue = this.value;
        this.value = pValue;

        ArrayList<DataStoreItemChangeArg> args = new ArrayList<DataStoreItemChangeArg>();
        args.add(new DataStoreItemChangeArg(this.address, this.region, oldValue, pValue, pActivator));

        // The new value is already stored before handlers run, so a handler that reads this coil
        // sees the new value.
        try {
            changeLock.lock();
            for(Map.Entry<UUID, DataStoreItemChangeEventHandler> handler : changeHandlers.entrySet()){
                handler.getValue().fireDataStoreItemChange(args);
            }
        } finally {
            changeLock.unlock();
        }
    }

    /**
     * Adds an DataStoreItemChangeEventHandler to this item
     * @param handler the DataStoreItemChangeEventHandler to add.
     */
    final void addChangeHandler(DataStoreItemChangeEventHandler handler) {
        if(handler==null) return;

        try {
            changeLock.lock();
            // Keying by UUID makes adding the same handler a second time a no-op.
            if (changeHandlers.containsKey(handler.getUUID())) return;

            changeHandlers.put(handler.getUUID(), handler);
        } finally {
            changeLock.unlock();
        }
    }

    /**
     * Removes an DataStoreItemChangeEventHandler from this item
     * @param handler the DataStoreItemChangeEventHandler to remove.
     */
    final void removeChangeHandler(DataStoreItemChangeEventHandler handler) {
        if(handler==null) return;

        try {
            changeLock.lock();
            // Removing a handler that was never added is a no-op.
            if (!changeHandlers.containsKey(handler.getUUID())) return;
            changeHandlers.remove(handler.getUUID());
        } finally {
            changeLock.unlock();
        }
    }
    /**
     * Adds the desired DataStoreItemReadEventHandler to this item
     * @param handler The handler to add
     */
    final void addReadHandler(DataStoreItemReadEventHandler handler) {
        if(handler==null) return;

        try {
            readLock.lock();
            // A handler with a UUID already present is not added again, so it fires at most once
            // per read.
            if (readHandlers.containsKey(handler.getUUID())) return;
            readHandlers.put(handler.getUUID(), handler);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Removes the desired DataStoreItemReadEventHandler from this item
     * @param handler The handler to remove
     */
    final void removeReadHandler(DataStoreItemReadEventHandler handler) {
        if(handler==null) return;

        try {
            readLock.lock();
            // Removal is by UUID, so any handler instance with the same UUID is removed.
            if (!readHandlers.containsKey(handler.getUUID())) return;
            readHandlers.remove(handler.getUUID());
        } finally {
            readLock.unlock();
        }
    }

    // region Base
    /**
     * toString Overwrite for this Item
     * @return Returns a human readable string representation of this coil
     */
    @Override
    public final String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("DataStoreItem");
        sb.append(" for a Coil");
        sb.append("DataStoreItem_Coil");
        sb.append(" with Value ");
        sb.append(String.valueOf(this.value));
        sb.append(" at adress ");
        sb.append(String.valueOf(this.address));

        return sb.toString();
    }
    // endregion
}
