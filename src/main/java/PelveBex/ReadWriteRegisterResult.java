/*
 * Result of a combined read/write register request. It holds the same read settings as a
 * ReadResult plus the write address, and starts with quality UNDEFINED, so its values decode only
 * after quality becomes GOOD.
 */
package PelveBex;

public class ReadWriteRegisterResult extends ReadResult
{
    ReadWriteRegisterResult(ReadWriteRegisterRequest request)
    {
        super();

        this.startBit = request.getStartBit();

        this.function = request.getFunction();
        this.readAddress = request.readAddress;
        this.writeAddress = request.writeAddress;
        this.quantity = request.getQuantity();
        this.startBit = request.getStartBit();
        this.tag = request.getTag();
        this.targetDatatype = request.getTarget_Datatype();

        this.quality = eQuality.UNDEFINED;

        this.byteOrder = request.getByteOrder();

        this.writeAddress = request.writeAddress;

        this.slaveID = request.getSlaveID();
    }
}
