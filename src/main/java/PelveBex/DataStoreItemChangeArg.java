package PelveBex;

import PelveBex.Enums.eDataStoreEventActivator;
import PelveBex.Enums.eModbusRegion;
import PelveBex.UnsignedDatatypes.UShort;

/**
 * Describes one changed data store item, with both the old and new value and what caused the
 * change.
 */
public class DataStoreItemChangeArg {

    private UShort address;

    public UShort getAddress() {
        return address;
    }

    private eModbusRegion modbusRegion;

    public eModbusRegion getModbusRegion() {
        return modbusRegion;
    }

    private Object oldValue;

    public Object getOldValue() {
        return oldValue;
    }

    private Object newValue;

    public Object getNewValue() {
        return newValue;
    }

    private eDataStoreEventActivator dataStoreEventActivator;

    public eDataStoreEventActivator getDataStoreEventActivator() {
        return dataStoreEventActivator;
    }

    /**
     * Package-private, so only this package creates change arguments.
     */
    DataStoreItemChangeArg(UShort address, eModbusRegion modbusRegion, Object oldValue, Object newValue,
            eDataStoreEventActivator dataStoreEventActivator) {
        this.address = address;
        this.modbusRegion = modbusRegion;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.dataStoreEventActivator = dataStoreEventActivator;
    }
}
