package PelveBex;

import PelveBex.Enums.eMBFunction;

/**
 * Result of a diagnostic request; the function is always F08_Diagnostic.
 */
public class DiagnosticResult extends OperationResult {

    DiagnosticResult() {
    }

    /**
     * Shares the request's data array rather than copying it.
     */
    DiagnosticResult(DiagnosticRequest request) {
        this.subFunction = request.getSubFunction();
        this.requestData = request.getRequestData();
        this.slaveID = request.getSlaveID();
    }

    private int subFunction;

    public int getSubFunction() {
        return subFunction;
    }

    private byte[] requestData;

    public byte[] getRequestData() {
        return requestData;
    }

    byte[] resultData;

    public byte[] getResultData() {
        return resultData;
    }

    public eMBFunction getFunction() {
        return eMBFunction.F08_Diagnostic;
    }
}
