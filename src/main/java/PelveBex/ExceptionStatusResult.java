package PelveBex;

import PelveBex.Enums.eOperationFunction;

/**
 * Result of a read exception status request, holding the single status byte.
 */
public class ExceptionStatusResult extends OperationResult {

    ExceptionStatusResult(OperationRequest request) {
        this.function = request.getFunction().asOperationFunction();
        this.slaveID = request.getSlaveID();
    }

    private eOperationFunction function;

    public eOperationFunction getFunction() {
        return function;
    }

    /**
     * Zero until setData is called.
     */
    private byte data = 0;

    public byte getData() {
        return data;
    }

    final void setData(byte data) {
        this.data = data;
    }

}
