package PelveBex;

import PelveBex.Enums.eMBFunction;

import java.util.Locale;

/**
 * Mask write request. The AND and OR masks are stored in the start and end address fields.
 */
public class MaskWriteRegisterRequest extends ModbusRequest {

    MaskWriteRegisterRequest(int slaveID, eMBFunction function, int writeAddress, int startAddress, int endAddress) {
        this.setFunction(function);
        this.writeAddress = writeAddress;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.slaveID = slaveID;
    }

    /**
     * The AND mask is kept in startAddress.
     */
    public int getAND_Mask() {
        return this.startAddress;
    }

    /**
     * The OR mask is kept in endAddress.
     */
    public int getOR_Mask() {
        return this.endAddress;
    }

    public int getWriteAddress() {
        return this.writeAddress;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "mask write register with AND-mask "
                + String.valueOf(this.startAddress)
                + " and OR-mask "
                + String.valueOf(this.endAddress)
                + " at Address "
                + String.valueOf(this.writeAddress)
                + " and SlaveID "
                + String.valueOf(this.getSlaveID()),
                new Object());
    }
}
