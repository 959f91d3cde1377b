package PelveBex;

import PelveBex.Enums.eMBFunction;

import java.util.Locale;

/**
 * Function 08 diagnostic request with a subfunction and a 2-byte data field.
 */
public class DiagnosticRequest extends OperationRequest {

    DiagnosticRequest() {
        this.setFunction(eMBFunction.F08_Diagnostic);
    }

    DiagnosticRequest(int slaveID, int subFunction, byte[] requestData) {
        this.setFunction(eMBFunction.F08_Diagnostic);
        this.subFunction = subFunction;
        this.slaveID = slaveID;
        // A supplied array is kept by reference, not copied; it must hold at least two bytes, or
        // the index 1 access throws. Null gets two zero bytes instead.
        if (requestData != null) {
            this.requestData = requestData;
            this.requestData[0] = (requestData != null && requestData.length > 0) ? requestData[0] : 0x00;
            this.requestData[1] = (requestData != null && requestData.length > 0) ? requestData[1] : 0x00;
        } else {
            this.requestData = new byte[2];
        }

    }

    /**
     * Without request data the data field is two zero bytes.
     */
    DiagnosticRequest(int slaveID, int subFunction) {
        this.setFunction(eMBFunction.F08_Diagnostic);
        this.subFunction = subFunction;
        this.requestData = new byte[2];
        this.slaveID = slaveID;
    }

    private int subFunction;

    public int getSubFunction() {
        return subFunction;
    }

    private byte[] requestData = null;

    public byte[] getRequestData() {
        return requestData;
    }

    @Override
    public String toString() {
        // The text is built by concatenation, so it must contain no format specifiers; the extra
        // argument is ignored.
        return String.format(Locale.getDefault(),
                "DiagnosticRequest with Subfunction "
                + String.valueOf(this.subFunction) + " at SlaveID "
                + String.valueOf(this.slaveID),
                new Object());
    }
}
