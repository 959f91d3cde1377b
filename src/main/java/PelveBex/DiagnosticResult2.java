package PelveBex;

import PelveBex.Enums.eDataType;
import PelveBex.Enums.eMBFunction;

/**
 * Result for function 08, with its data treated as bytes.
 */
final class DiagnosticResult2  extends ModbusResult
{
    DiagnosticResult2()
    {
        super.function = eMBFunction.F08_Diagnostic;
        targetDatatype = eDataType.BYTE;
    }

    DiagnosticResult2(DiagnosticRequest2 request)
    {
        super.function = eMBFunction.F08_Diagnostic;
        // Copies the slave ID so the result matches its request.
        super.slaveID = request.getSlaveID();
        targetDatatype = eDataType.BYTE;

    }
}
