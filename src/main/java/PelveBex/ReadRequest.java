package PelveBex;

import PelveBex.Enums.eDataType;
import PelveBex.Enums.eMBFunction;
import PelveBex.Enums.eReadFunction;

/**
 * Read request for the functions 01 to 04; RequestBuilder.ReadRequestBuilder creates it after its
 * range checks. One value is read unless a quantity is given.
 */
public class ReadRequest extends ModbusRequest {

    ReadRequest(int slaveID, eReadFunction function, int readAddress, eDataType targetDatatype) {
        // Reads a single value.
        this(slaveID, function, readAddress, targetDatatype, 1);
    }

    ReadRequest(int slaveID, eReadFunction function, int readAddress, eDataType targetDatatype, int quantity) {
        // Start bit 0; the read function is mapped to its eMBFunction.
        this(slaveID, function.asMBFunction(), readAddress, targetDatatype, quantity, (byte) 0);
    }

    ReadRequest(int slaveID, eMBFunction function, int readAddress, eDataType targetDatatype, int quantity, byte startBit) {
        setFunction(function);
        this.slaveID = slaveID;
        this.readAddress = readAddress;
        this.targetDatatype = targetDatatype;
        this.quantity = quantity;
        // Used only when registers are read as BOOLEAN, as the first bit counted from.
        this.startBit = startBit;
    }

    /**
     * The key under which ReadResultCollection keeps the result of this request.
     */
    public String getRequestKey() {
        // ModbusMaster.read(ReadRequest[]) stores each result under this key.
        return requestId;
    }
}
