package PelveBex;

import java.util.LinkedList;
import java.util.List;

/**
 * Rückgabewert einer Transferfunktion.
 */
final class TransferResult {
    /**
     * Until set otherwise, a result reports BAD_UNKNOWN_ERROR with empty data, so an unfinished
     * transfer never reads as a success.
     */
    private int errorCode = OperationResult.eQuality.BAD_UNKNOWN_ERROR.getValue();
    byte[] data = new byte[]{};
    List<LogEntry> logEntries = new LinkedList<LogEntry>();

    /**
     * Errorcode
     *
     * @return errorcode
     */
    final int getErrorCode() {
        return errorCode;
    }

    /**
     * Fehlercode zuweisen
     *
     * @param code errorcode
     */
    final void setErrorCode(int code) {
        errorCode = code;
    }

}
