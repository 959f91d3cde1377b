package PelveBex;

import PelveBex.Enums.eByteOrder;

/**
 * Rückgabewert einer Schreibfunktion.
 */
public class WriteResult extends ModbusResult {

    /**
     * Konstruktor
     *
     * @param request schreibanforderung
     */
    WriteResult(WriteRequest request) {
        function = request.getFunction();
        writeAddress = request.writeAddress;
        // Quality starts as UNDEFINED; function, address, byte order and slave ID are copied from
        // the request so the result describes the same write.
        quality = OperationResult.eQuality.UNDEFINED;
        byteOrder = request.getByteOrder();
        slaveID = request.getSlaveID();
    }

    /**
     * Zum Ermitteln der Byteorder, welche für Transferdaten verwendet wurde.
     *
     * @return Byte Order
     */
    public eByteOrder getByteOrder() {
        return byteOrder;
    }
}
