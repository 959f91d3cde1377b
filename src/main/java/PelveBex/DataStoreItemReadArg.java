package PelveBex;

import PelveBex.Enums.eDataStoreEventActivator;
import PelveBex.Enums.eModbusRegion;
import PelveBex.UnsignedDatatypes.UShort;

/**
 * Describes one data store item that was read, with its value and what triggered the read.
 */
public class DataStoreItemReadArg {

    private UShort address;

    public UShort getAddress() {
        return address;
    }

    private eModbusRegion modbusRegion;

    /**
     * Returns the Modbus region of the item, despite the getter name.
     */
    public eModbusRegion getModbusDataType() {
        return modbusRegion;
    }

    private Object value;

    public Object getValue() {
        return value;
    }

    private eDataStoreEventActivator dataStoreEventActivator;

    public eDataStoreEventActivator getDataStoreEventActivator() {
        return dataStoreEventActivator;
    }

    DataStoreItemReadArg(UShort address, eModbusRegion modbusRegion, Object value,
            eDataStoreEventActivator dataStoreEventActivator) {
        this.address = address;
        this.modbusRegion = modbusRegion;
        this.value = value;
        this.dataStoreEventActivator = dataStoreEventActivator;
    }

}
