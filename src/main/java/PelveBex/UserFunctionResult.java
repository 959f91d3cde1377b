/*
 * Carries the outcome of a user-defined function call: the request's function and data are copied
 * in at construction, and the reply bytes are set later by package code.
 */
package PelveBex;

import PelveBex.Enums.eOperationFunction;

public class UserFunctionResult extends OperationResult
{
    private eOperationFunction function;

    UserFunctionResult()
    {

    }

    UserFunctionResult(OperationRequest request)
    {
        this.function = request.getFunction().asOperationFunction();
                
        this.requestData = request.getUserFunctionData();

        this.slaveID = request.getSlaveID();
    }
        
    /**
     * Although declared after the constructor, this initializer runs before the constructor body,
     * so the request's data assigned there is kept.
     */
    private byte[] requestData = new byte[0];

    private byte[] resultData = new byte[0];

    /**
     * Gets the function code.
     * @return The function code.
     */
    public eOperationFunction getFunction()
    {
        return this.function;
    }
    
    public byte[] getRequestData()
    {
        return requestData;
    }
    
    public byte[] getResultData()
    {
        return resultData;
    }
    
    final void setResultData(byte[] resultData)
    {
        this.resultData = resultData;
    }
}
