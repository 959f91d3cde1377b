/*
 * Carries a raw Modbus function code together with a quality, and maps that code to the function
 * enum when it can.
 */
package PelveBex;

import PelveBex.Enums.eMBFunction;

final class FunctionCodeResult extends ModbusResult
{
    private int functionCode;

    FunctionCodeResult(int myCode, OperationResult.eQuality myQuality)
    {
        quality = myQuality;

        functionCode = myCode;
        try
        {
            // For an unknown code the exception is swallowed, so only functionCode keeps the
            // value.
            function = eMBFunction.getEnum(myCode);
        }
        catch (Exception ex)
        {
            // unknown function code: function stays unset
        }
    }

    final int getFunctionCode()
    {
        return functionCode;
    }
}
