/*
 * Holds the reply to a report-server-id operation: the function and slave id come from the
 * request, and package code fills in the server id and run indicator status through the setters.
 */
package PelveBex;

import PelveBex.Enums.eOperationFunction;

public class ReportServerIDResult extends OperationResult
{
    private eOperationFunction function;

    ReportServerIDResult(OperationRequest request)
    {
        this.function = request.getFunction().asOperationFunction();

        this.slaveID = request.getSlaveID();
    }
    
    /**
     * Although declared after the constructor, these initializers run before its body, so serverID
     * and runIndicatorStatus stay 0 until a setter changes them.
     */
    private byte serverID = 0;

    private byte runIndicatorStatus = 0;

    private byte[] additionalData = new byte[0];

    /**
     * Gets the function code.
     * @return The function code.
     */
    public eOperationFunction getFunction()
    {
        return this.function;
    }
    
    public byte getServerID()
    {
        return serverID;
    }

    final void setServerID(byte serverID)
    {
        this.serverID = serverID;
    }

    public byte getRunIndicatorStatus()
    {
        return runIndicatorStatus;
    }

    final void setRunIndicatorStatus(byte runIndicatorStatus)
    {
        this.runIndicatorStatus = runIndicatorStatus;
    }

    /**
     * Returns the array itself, which is empty by default.
     */
    public byte[] getAdditionalData()
    {
        return this.additionalData;
    }
}
