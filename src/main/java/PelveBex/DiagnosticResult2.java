/*
 * Holds the answer to a function-08 diagnostic request and echoes that request's slave ID and
 * sub-function, with byte as the target data type.
 */
package PelveBex;

import PelveBex.Enums.eDataType;
import PelveBex.Enums.eMBFunction;

final class DiagnosticResult2  extends ModbusResult
{
    /**
     * The sub-function of the request, echoed in the answer.
     */
    int subFunction;

    DiagnosticResult2()
    {
        super.function = eMBFunction.F08_Diagnostic;
        targetDatatype = eDataType.BYTE;
    }

    /**
     * Copies the slave ID and sub-function from the request, so the answer identifies what it
     * replies to.
     */
    DiagnosticResult2(DiagnosticRequest2 request)
    {
        super.function = eMBFunction.F08_Diagnostic;
        super.slaveID = request.getSlaveID();
        subFunction = request.subFunction;
        targetDatatype = eDataType.BYTE;

    }
}
