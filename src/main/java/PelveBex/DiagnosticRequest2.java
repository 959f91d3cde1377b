/*
 * Describes a Modbus function-08 diagnostic request that carries a sub-function number and a
 * target slave ID. DiagnosticResult2 copies both values from this request into its answer.
 */
package PelveBex;

import PelveBex.Enums.eMBFunction;

import java.util.Locale;

final class DiagnosticRequest2 extends ModbusRequest
{
    int subFunction;

    /**
     * Sets only the function code; subFunction stays 0.
     */
    DiagnosticRequest2()
    {
        super.setFunction(eMBFunction.F08_Diagnostic);
    }

    /**
     * Stores the slave ID and sub-function that DiagnosticResult2 reads back when it builds the
     * matching answer.
     */
    DiagnosticRequest2(int mySlaveID, int mySubFunction)
    {
        super.setFunction(eMBFunction.F08_Diagnostic);

        subFunction = mySubFunction;

        data = new byte[2];

        super.slaveID = mySlaveID;
    }

    private byte[] data = null;

    @Override
    public final String toString()
    {
        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append("DiagnosticRequest");
        strBuilder.append(" with Subfunction ");
        strBuilder.append(String.valueOf(subFunction));
        strBuilder.append(" at SlaveID ");
        strBuilder.append(String.valueOf(slaveID));

        return String.format(Locale.getDefault(), strBuilder.toString(), new Object());
    }
}
