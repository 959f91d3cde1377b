package PelveBex;

/**
 * Result of a mask write, echoing the function, write address and slave ID of its request.
 */
public class MaskWriteRegisterResult extends ModbusResult {

    MaskWriteRegisterResult(MaskWriteRegisterRequest request) {
        this.function = request.getFunction();
        this.writeAddress = request.writeAddress;
        this.slaveID = request.getSlaveID();
    }

}
