/*
 * Represents a request that carries only a quality and an error code, used in place of a decoded
 * request.
 */
package PelveBex;

final class QualityRequest extends ModbusRequest
{
    private OperationResult.eQuality quality;
    private int errorCode;

    QualityRequest(int myErrorCode, OperationResult.eQuality myQuality)
    {
        quality = myQuality;
        errorCode = myErrorCode;
    }

    QualityRequest()
    {
        // The default marks an unexpected function code; errorCode stays 0.
        quality = OperationResult.eQuality.BAD_UNEXPECTED_FUNCTION_CODE;
    }

    final OperationResult.eQuality getQuality()
    {
        return quality;
    }

    final int getErrorCode()
    {
        return errorCode;
    }
}
