package PelveBex;

import PelveBex.Enums.eByteOrder;
import PelveBex.Enums.eDataStoreEventActivator;
import PelveBex.Enums.eModbusRegion;
import PelveBex.Enums.eRegisterMode;
import PelveBex.UnsignedDatatypes.UBuilder;
import PelveBex.UnsignedDatatypes.UInteger;
import PelveBex.UnsignedDatatypes.UShort;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wrapper for describing the DataStore of a modbus slave device
 */
final class DataStore implements iDataStoreItemChangeEvent, iDataStoreItemReadEvent {
    /**
     * Contains all DataStoreItems for associated Coils
     */
    private HashMap<UShort, CoilDataStoreItem> coils = new HashMap<>(65535);

    /**
     * Contains all DataStoreItems for associated discrete Inputs
     */
    private HashMap<UShort, DiscreteInputDataStoreItem> discreteInputs = new HashMap<>(65535);

    /**
     * Contains all DataStoreItems for associated HoldingRegisters
     */
    private HashMap<UShort, HoldingRegisterItem> holdingRegisters = new HashMap<>(65535);

    /**
     * Contains all DataStoreItems for associated InputRegisters
     */
    private HashMap<UShort, InputRegisterItem> inputRegisters = new HashMap<>(65535);

    /**
     * The byte order (endianess) for the DataStore
     */
    private eByteOrder byteOrder = eByteOrder.AB_CD;

    /**
     * Marks if the DataStore accepts write operations.
     * Write operations are only allowed if the field is set to true.
     */
    private boolean writable = false;

    /**
     * The name of the datastore
     */
    private String name = "";

    // region EventHandler

    /**
     * Defines the event for a value change in a dataStoreItem
     **/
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

    /**
     * Defines the DataStoreItemReadEventHandler for all sub dataStoreItems
     */
    private DataStoreItemReadEventHandler readForwarder = new DataStoreItemReadEventHandler(this);

    /**
     * Defines the DataStoreItemChangeEventHandler for all sub dataStoreItems
     **/
    private DataStoreItemChangeEventHandler changeForwarder = new DataStoreItemChangeEventHandler(this);

    // endregion

    /**
     * Create the DataStore with fields for all possible DataStoreItems
     * @param registerMode The register mode for this datastore
     * @param byteOrder The desired byteOrder for the DataStore
     * @param writable The flag to mark the DataStore as writable or not
     * @param name The name of the DataStore
     */
    DataStore(eRegisterMode registerMode, eByteOrder byteOrder, boolean writable, String name) {
        this.writable = writable;
        this.name = name;
        this.byteOrder = byteOrder;

        //create coils
        CoilDataStoreItem currentCoil;
        // The loop bound is inclusive so every address 0 to 65535 gets an item, giving 65536
        // entries per region; lookups in the read and write methods rely on the key existing.
        for (int i = 0; i <= 65535; i++) {
            currentCoil = new CoilDataStoreItem(UBuilder.createUshort(i));
            // The same two forwarder instances are attached to every item, so clear() can detach
            // them by identity and every item event reaches this DataStore's OnDataStoreItemRead
            // and OnDataStoreItemChange.
            currentCoil.addReadHandler(readForwarder);
            currentCoil.addChangeHandler(changeForwarder);
            // A second UShort is built for the key rather than reusing the item's address, so map
            // lookups depend on UShort equality and hashing, not on identity.
            coils.put(UBuilder.createUshort(i), currentCoil);
        }

        //create discrete inputs
        DiscreteInputDataStoreItem currentInput;
        // Discrete inputs cover the same full 0 to 65535 range as coils, with the same forwarders
        // attached.
        for (int i = 0; i <= 65535; i++) {
            currentInput = new DiscreteInputDataStoreItem(UBuilder.createUshort(i));
            currentInput.addReadHandler(readForwarder);
            currentInput.addChangeHandler(changeForwarder);
            discreteInputs.put(UBuilder.createUshort(i), currentInput);
        }

        //create holding registers
        HoldingRegisterItem currentHoldingRegister;
        for (int i = 0; i <= 65535; i++) {
            // Holding registers receive the register mode and byte order of this DataStore at
            // creation; changing byteOrder afterwards would not reach existing items.
            currentHoldingRegister = new HoldingRegisterItem(UBuilder.createUshort(i), registerMode, byteOrder);
            currentHoldingRegister.addReadHandler(readForwarder);
            currentHoldingRegister.addChangeHandler(changeForwarder);
            holdingRegisters.put(UBuilder.createUshort(i), currentHoldingRegister);
        }

        //create input registers
        InputRegisterItem currentInputRegister;
        // Input registers are built the same way as holding registers, one per address from 0 to
        // 65535.
        for (int i = 0; i <= 65535; i++) {
            currentInputRegister = new InputRegisterItem(UBuilder.createUshort(i), registerMode, byteOrder);
            currentInputRegister.addReadHandler(readForwarder);
            currentInputRegister.addChangeHandler(changeForwarder);
            inputRegisters.put(UBuilder.createUshort(i), currentInputRegister);
        }
    }

    // region EVHandling

    /**
     * Adds an DataStoreItemChangeEventHandler to this DataStore
     * @param handler the DataStoreItemChangeEventHandler to add.
     */
    public final void addChangeHandler(DataStoreItemChangeEventHandler handler) {
        // A null handler is ignored rather than rejected.
        if(handler==null) return;

        try {
            changeLock.lock();
            // Handlers are keyed by UUID, so adding the same handler twice leaves a single entry
            // and it fires once per event.
            if (changeHandlers.containsKey(handler.getUUID())) return;
            changeHandlers.put(handler.getUUID(), handler);
        } finally {
            changeLock.unlock();
        }
    }

    /**
     * Adds a DataStoreItemReadEventHandler to this DataStore
     * @param handler The handler to add
     */
    final void addReadHandler(DataStoreItemReadEventHandler handler) {
        if(handler==null) return;

        try {
            // The lock is taken inside the try, so if lock() itself threw, unlock() would run on a
            // lock not held.
            readLock.lock();
            if (readHandlers.containsKey(handler.getUUID())) return;
            readHandlers.put(handler.getUUID(), handler);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public final void OnDataStoreItemRead (List<DataStoreItemReadArg> args) {
        // Handlers are invoked while readLock is held; a handler that adds a read handler from
        // another thread waits, while one on the same thread re-enters the ReentrantLock and
        // modifies the map during iteration.
        try {
            readLock.lock();
            for (Map.Entry<UUID, DataStoreItemReadEventHandler> handler : readHandlers.entrySet()) {
                handler.getValue().fireDataStoreItemRead(args);
            }
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public final void OnDataStoreItemChange (List<DataStoreItemChangeArg> args){
        // Change events from any item in any region arrive here through changeForwarder and are
        // relayed under changeLock to every registered handler in HashMap order, which is not
        // insertion order.
        try {
            changeLock.lock();
            for (Map.Entry<UUID, DataStoreItemChangeEventHandler> handler : changeHandlers.entrySet()) {
                handler.getValue().fireDataStoreItemChange(args);
            }
        } finally {
            changeLock.unlock();
        }
    }
    // endregion

    // region Read-Methods

    /**
     * Returns the value of the item which is located at desired modbusRegion and last known value.
     *
     * @param pStartAddress The address of the ModbusDataType to get the value from
     * @param pRegion       The desired modbusRegion
     * @param pActivator    The activator of the method.
     *
     * @return The last known value : Type is given by the used modbusRegion
     */
    final Object readItem(UShort pStartAddress, eModbusRegion pRegion, eDataStoreEventActivator pActivator) {
        // Register reads return different types by activator: Modbus yields the raw bytes from
        // getBytes(), Directly yields the decoded value from readValue(); coils and discrete
        // inputs always return a boolean.
        switch (pRegion) {
            case HoldingRegister:
                if (holdingRegisters.containsKey(pStartAddress)) {
                    switch (pActivator) {
                        case Modbus:
                            return holdingRegisters.get(pStartAddress).getBytes();
                        case Directly:
                            return holdingRegisters.get(pStartAddress).readValue(pActivator);
                        // Any activator other than Modbus or Directly is rejected for registers,
                        // even though the address exists.
                        default:
                            throw new IllegalArgumentException("the desired item is not available in current datastore");
                    }
                } else
                    throw new IllegalArgumentException("the desired item is not available in current datastore");

            case InputRegister:
                if (inputRegisters.containsKey(pStartAddress)) {
                    switch (pActivator) {
                        case Modbus:
                            return inputRegisters.get(pStartAddress).getBytes();
                        case Directly:
                            return inputRegisters.get(pStartAddress).readValue(pActivator);
                        default:
                            throw new IllegalArgumentException("the desired item is not available in current datastore");
                    }
                } else
                    throw new IllegalArgumentException("the desired item is not available in current datastore");

            case Coil:
                if (coils.containsKey(pStartAddress)) {
                    // Reading a coil fires that coil's read event, which the forwarder passes on
                    // to this DataStore's read handlers.
                    return coils.get(pStartAddress).getValue();
                } else
                    throw new IllegalArgumentException("the desired item is not available in current datastore");
            case Input:
                if (discreteInputs.containsKey(pStartAddress)) {
                    return discreteInputs.get(pStartAddress).getValue();
                } else
                    throw new IllegalArgumentException("the desired item is not available in current datastore");
            default:
                throw new IllegalArgumentException("the desired item is not available in current datastore");
        }
    }
    // endregion

    // region Write-Methods
    /**
     * Trys to write a given UInteger value to the desired ModbusDataType.
     * More the last write has been triggered by a modbus-function code or internal variable change
     * @param pStartAddress   The address of the ModbusDataType to write the value to
     * @param pRegion  The desired modbusRegion
     * @param pValue   The value which shall be set
     * @param pActivator The activator of the method.
     */
    final void writeItem(UShort pStartAddress, eModbusRegion pRegion, UInteger pValue, eDataStoreEventActivator pActivator) {
        // Every write overload checks writable first, so a read-only DataStore throws before any
        // region or address is examined.
        if (!writable) throw new IllegalArgumentException("Unable to handle instruction! " + this.name);

        switch (pRegion) {
            case HoldingRegister:
                if (holdingRegisters.containsKey(pStartAddress)) {
                    // The UInteger is turned into four bytes and then rearranged to match
                    // byteOrder before the register item stores them.
                    byte[] valueBytes = ModbusRequestFactory.toBytes(pValue);

                    switch (this.byteOrder) {
                        case AB_CD:
                            // For AB_CD the whole array is reversed; with input bytes b0 b1 b2 b3
                            // the stored order becomes b3 b2 b1 b0.
                            valueBytes = ModbusRequestFactory.reverseByteOrder(valueBytes);
                            break;
                        case CD_AB:
                            // For CD_AB bytes are swapped within each 16-bit half: b0 b1 b2 b3
                            // becomes b1 b0 b3 b2.
                            byte[] cdab = new byte[4];
                            cdab[0] = valueBytes[1];
                            cdab[1] = valueBytes[0];
                            cdab[2] = valueBytes[3];
                            cdab[3] = valueBytes[2];
                            valueBytes = cdab;
                            break;
                        case BA_DC:
                            // For BA_DC the two 16-bit halves are swapped and each keeps its byte
                            // order: b0 b1 b2 b3 becomes b2 b3 b0 b1.
                            byte[] badc = new byte[4];
                            badc[0] = valueBytes[2];
                            badc[1] = valueBytes[3];
                            badc[2] = valueBytes[0];
                            badc[3] = valueBytes[1];
                            valueBytes = badc;
                            break;
                    }

                    holdingRegisters.get(pStartAddress).writeBytes(valueBytes, pActivator);
                } else
                    throw new IllegalArgumentException("the desired item is not available in current datastore");

                break;
            case InputRegister:
                if (inputRegisters.containsKey(pStartAddress)) {
                    byte[] valueBytes = ModbusRequestFactory.toBytes(pValue);

                    switch (this.byteOrder) {
                        case AB_CD:
                            valueBytes = ModbusRequestFactory.reverseByteOrder(valueBytes);
                            break;
                        case CD_AB:
                            byte[] cdab = new byte[4];
                            cdab[0] = valueBytes[1];
                            cdab[1] = valueBytes[0];
                            cdab[2] = valueBytes[3];
                            cdab[3] = valueBytes[2];
                            valueBytes = cdab;
                            break;
                        case BA_DC:
                            byte[] badc = new byte[4];
                            badc[0] = valueBytes[2];
                            badc[1] = valueBytes[3];
                            badc[2] = valueBytes[0];
                            badc[3] = valueBytes[1];
                            valueBytes = badc;
                            break;
                    }

                    inputRegisters.get(pStartAddress).writeBytes(valueBytes, pActivator);
                } else
                    throw new IllegalArgumentException("the desired item is not available in current datastore");
                break;
            case Coil:
                // Coils and discrete inputs hold booleans, so numeric writes to them are refused.
                throw new IllegalArgumentException("wrong data type for writting desired ModbusDataType");
            case Input:
                throw new IllegalArgumentException("wrong data type for writting desired ModbusDataType");
        }
    }

    /**
     * Writes a given UShort value to the desired ModbusDataType.
     * More the last write has been triggered by a modbus-function code or internal variable change
     * @param pStartAddress The address of the ModbusDataType to write the value to
     * @param pRegion       The desired modbusRegion
     * @param pValue        The value which shall be written
     * @param pActivator    The activator of the method.
     */
    final void writeItem(UShort pStartAddress, eModbusRegion pRegion, UShort pValue, eDataStoreEventActivator pActivator) {
        if (!writable) throw new IllegalArgumentException("Unable to handle instruction! " + this.name);

        switch (pRegion) {
            case HoldingRegister:
                if (holdingRegisters.containsKey(pStartAddress)) {
                    // A UShort gives two bytes, so only the order within one register matters
                    // here.
                    byte[] valueBytes = ModbusRequestFactory.toBytes(pValue);

                    switch (this.byteOrder) {
                        // AB_CD and CD_AB share the same byte order inside a single register, so
                        // both reverse the two bytes; BA_DC and other orders keep them as
                        // produced.
                        case AB_CD:
                        case CD_AB:
                            valueBytes = ModbusRequestFactory.reverseByteOrder(valueBytes);
                            break;
                    }

                    holdingRegisters.get(pStartAddress).writeBytes(valueBytes, pActivator);
                } else
                    throw new IllegalArgumentException("the desired item is not available in current datastore");

                break;
            case InputRegister:
                if (inputRegisters.containsKey(pStartAddress)) {
                    byte[] valueBytes = ModbusRequestFactory.toBytes(pValue);

                    switch (this.byteOrder) {
                        case AB_CD:
                        case CD_AB:
                            valueBytes = ModbusRequestFactory.reverseByteOrder(valueBytes);
                            break;
                    }
                    inputRegisters.get(pStartAddress).writeBytes(valueBytes, pActivator);
                } else
                    throw new IllegalArgumentException("the desired item is not available in current datastore");
                break;
            case Coil:
                throw new IllegalArgumentException("wrong data type for writting desired ModbusDataType");
            case Input:
                throw new IllegalArgumentException("wrong data type for writting desired ModbusDataType");

        }
    }

    /**
     * Writes a given byte[] value to the desired ModbusDataType.
     * More the last write has been triggered by a modbus-function code or internal variable change
     * @param pStartAddress The address of the ModbusDataType to write the value to
     * @param pRegion       The desired modbusRegion
     * @param pValue        The value which shall be written
     * @param pActivator    The activator of the method.
     */
    final void writeItem(UShort pStartAddress, eModbusRegion pRegion, byte[] pValue, eDataStoreEventActivator pActivator) {
        //region Parameter check
        if (!writable) throw new IllegalArgumentException("Unable to handle instruction! " + this.name);

        //endregion

        switch (pRegion) {
            // Raw bytes are passed through without any byte-order conversion; the caller supplies
            // them already in register order.
            case HoldingRegister:
                if (holdingRegisters.containsKey(pStartAddress)) {
                    holdingRegisters.get(pStartAddress).writeBytes(pValue, pActivator);
                } else {
                    throw new IllegalArgumentException("the desired item is not available in current datastore");
                }
                break;
            case InputRegister:
                if (inputRegisters.containsKey(pStartAddress)) {
                    inputRegisters.get(pStartAddress).writeBytes(pValue, pActivator);
                } else {
                    throw new IllegalArgumentException("the desired item is not available in current datastore");
                }
                break;
            case Coil:
                throw new IllegalArgumentException("wrong data type for writting desired ModbusDataType");
            case Input:
                throw new IllegalArgumentException("wrong data type for writting desired ModbusDataType");
        }
    }

    /**
     * Writes a given boolean value to the desired ModbusDataType.
     * More the last write has been triggered by a modbus-function code or internal variable change
     * @param pStartAddress The address of the ModbusDataType to write the value to
     * @param pRegion       The desired modbusRegion
     * @param pValue        The value which shall be written
     * @param pActivator    The activator of the method.
     */
    final void writeItem(UShort pStartAddress, eModbusRegion pRegion, boolean pValue, eDataStoreEventActivator pActivator) {
        if (!writable) throw new IllegalArgumentException("Unable to handle instruction! " + this.name);

        switch (pRegion) {
            // Boolean writes are only accepted for coils and discrete inputs; register regions
            // throw.
            case HoldingRegister:
                throw new IllegalArgumentException("wrong data type for writting desired ModbusDataType");
            case InputRegister:
                throw new IllegalArgumentException("wrong data type for writting desired ModbusDataType");
            case Coil:
                if (coils.containsKey(pStartAddress))
                    coils.get(pStartAddress).setValue(pValue, pActivator);
                else
                    throw new IllegalArgumentException("the desired item is not available in current datastore");
                break;
            // Discrete inputs are writable through this method too, unlike a Modbus master that
            // can only read them.
            case Input:
                if (discreteInputs.containsKey(pStartAddress))
                    discreteInputs.get(pStartAddress).setValue(pValue, pActivator);
                else
                    throw new IllegalArgumentException("the desired item is not available in current datastore");
        }
    }

    /**
     * Detaches the forwarding handlers from all DataStoreItems and removes the items
     */
    final void clear() {
        // Forwarders are detached before the maps are cleared so that items still referenced
        // elsewhere no longer raise events into this DataStore.
        this.coils.forEach((k, c) -> {
            c.removeReadHandler(readForwarder);
            c.removeChangeHandler(changeForwarder);
        });
        this.coils.clear();

        this.discreteInputs.forEach((k, d) -> {
            d.removeReadHandler(readForwarder);
            d.removeChangeHandler(changeForwarder);
        });
        this.discreteInputs.clear();

        this.holdingRegisters.forEach((k, h) -> {
            h.removeReadHandler(readForwarder);
            h.removeChangeHandler(changeForwarder);
        });
        this.holdingRegisters.clear();

        this.inputRegisters.forEach((k, i) -> {
            i.removeReadHandler(readForwarder);
            i.removeChangeHandler(changeForwarder);
        });
        // After clear() every lookup misses, so all reads and writes throw
        // IllegalArgumentException until a new DataStore is built.
        this.inputRegisters.clear();
    }


    // endregion
}
