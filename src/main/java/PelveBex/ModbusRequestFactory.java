package PelveBex;

import PelveBex.Enums.eDataType;
import PelveBex.Enums.eMBFunction;
import PelveBex.Enums.eRegisterMode;
import PelveBex.UnsignedDatatypes.UBuilder;
import PelveBex.UnsignedDatatypes.UInteger;
import PelveBex.UnsignedDatatypes.ULong;
import PelveBex.UnsignedDatatypes.UShort;

/**
 * Static helpers: turns parsed request frames into requests and requests into their results, and
 * converts values to and from bytes. Every toBytes overload returns the value least significant
 * byte first, and the readers take that order.
 */
final class ModbusRequestFactory {

    private ModbusRequestFactory() {
    }

    /**
     * The request that ModbusSlave.processRequest expects for a parsed request frame. Functions the
     * slave does not serve become a QualityRequest with ILLEGAL_FUNCTION; codes with no eMBFunction
     * constant become an unparseable QualityRequest, which is not answered.
     */
    static ModbusRequest createRequest(ModbusFrame frame, eRegisterMode registerMode) {
        // getEnum gives null for codes with no constant, which the next check handles.
        eMBFunction function = eMBFunction.getEnum(frame.getFunctionCode());
        ModbusRequest request;
        if (function == null) {
            request = new QualityRequest();
        } else {
            switch (function) {
                case F01_Read_Coils:
                case F02_Read_Discrete_Inputs:
                    request = new ReadRequest(frame.getUnitId(), function, frame.getReadAddress(), eDataType.BOOLEAN, frame.getQuantity(), (byte) 0);
                    break;
                case F03_Read_Holding_Registers:
                case F04_Read_Input_Register:
                    // Register reads are kept as raw bytes, with the quantity taken from the
                    // frame.
                    request = new ReadRequest(frame.getUnitId(), function, frame.getReadAddress(), eDataType.BYTE, frame.getQuantity(), (byte) 0);
                    break;
                case F05_Write_Single_Coil:
                    request = new WriteRequest(frame.getUnitId(), function.asWriteFunction(), frame.getAddress());
                    // Only 0xFF in the first data byte means on; any other value is off.
                    request.setBitData(new boolean[]{frame.getData()[0] == (byte) 0xFF});
                    request.targetDatatype = eDataType.BOOLEAN;
                    break;
                case F15_Write_Multiple_Coils:
                    request = new WriteRequest(frame.getUnitId(), function.asWriteFunction(), frame.getAddress());
                    request.setBitData(unpackBits(frame.getData(), frame.getQuantity()));
                    request.targetDatatype = eDataType.BOOLEAN;
                    break;
                case F06_Write_Single_Register:
                case F16_Write_Multiple_Registers:
                    request = new WriteRequest(frame.getUnitId(), function.asWriteFunction(), frame.getAddress());
                    request.setByteData(frame.getData());
                    request.targetDatatype = eDataType.BYTE;
                    break;
                case F23_Read_Write_Multiple_Registers:
                    request = new ReadWriteRegisterRequest(frame.getUnitId(), function, frame.getReadAddress(), eDataType.BYTE, frame.getQuantity(), frame.getAddress());
                    request.setByteData(frame.getData());
                    break;
                case F08_Diagnostic:
                    request = new DiagnosticRequest2(frame.getUnitId(), frame.getSubFunction());
                    request.setByteData(frame.getData());
                    break;
                default:
                    request = new QualityRequest(frame.getFunctionCode(), OperationResult.eQuality.BAD_MB_ERROR_01_ILLEGAL_FUNCTION);
                    request.setFunction(function);
                    break;
            }
        }
        // The field is set directly: setSlaveID refuses IDs above 247, which a frame may carry.
        request.slaveID = frame.getUnitId();
        request.setTransactionId(frame.getTransactionId());
        // These frame fields overwrite what the constructors set, for every kind of request
        // including QualityRequest.
        request.readAddress = frame.getReadAddress();
        request.writeAddress = frame.getAddress();
        request.quantity = frame.getQuantity();
        return request;
    }

    /**
     * The first quantity bits of the data, least significant bit of each byte first; bits past
     * the data are false.
     */
    static boolean[] unpackBits(byte[] data, int quantity) {
        boolean[] bits = new boolean[quantity];
        for (int i = 0; i < quantity; i++) {
            // With quantity 10 and one data byte, bits 8 and 9 come out false.
            bits[i] = i / 8 < data.length && core.getBit(core.toUnsigned(data[i / 8]), (byte) (i % 8));
        }
        return bits;
    }

    /**
     * Data that could not be parsed gives an unparseable request, which is not answered.
     */
    static ModbusRequest createRawRequest(byte[] data) {
        // The data is not examined.
        return new QualityRequest();
    }

    static ReadResult createResult(ReadRequest request, eRegisterMode registerMode) {
        ReadResult result = new ReadResult(request);
        result.registerMode = registerMode;
        return result;
    }

    static ReadWriteRegisterResult createResult(ReadWriteRegisterRequest request, eRegisterMode registerMode) {
        ReadWriteRegisterResult result = new ReadWriteRegisterResult(request);
        result.registerMode = registerMode;
        return result;
    }

    static WriteResult createResult(WriteRequest request, eRegisterMode registerMode) {
        WriteResult result = new WriteResult(request);
        result.registerMode = registerMode;
        // Quantity and type start as the request's; ModbusMaster.write overwrites them when the
        // answer is good.
        result.quantity = request.getQuantity();
        result.targetDatatype = request.getTarget_Datatype();
        return result;
    }

    /**
     * No licence key can be checked: the answer is always the refusing default.
     */
    static LicenseInfo checkLicense(String serial, String user, String version) {
        return new LicenseInfo();
    }

    static byte[] toBytes(short value) {
        // (short) 0x1234 becomes {0x34, 0x12}.
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    static byte[] toBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    static byte[] toBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    static byte[] toBytes(float value) {
        // Goes through the IEEE 754 bit pattern. Float.floatToIntBits maps every NaN to one
        // canonical pattern.
        return toBytes(Float.floatToIntBits(value));
    }

    static byte[] toBytes(double value) {
        return toBytes(Double.doubleToLongBits(value));
    }

    static byte[] toBytes(UShort value) {
        return toBytes(value.shortValue());
    }

    static byte[] toBytes(UInteger value) {
        return toBytes(value.intValue());
    }

    static byte[] toBytes(ULong value) {
        return toBytes(value.longValue());
    }

    /**
     * Returns a new array and leaves the input unchanged.
     */
    static byte[] reverseBytes(byte[] data) {
        byte[] reversed = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            reversed[i] = data[data.length - 1 - i];
        }
        return reversed;
    }

    static byte[] reverseByteOrder(byte[] data) {
        return reverseBytes(data);
    }

    static int readInt(byte[] data, int offset) {
        // The cast keeps the low 32 bits, so the result is the signed value.
        return (int) readLittleEndian(data, offset, 4);
    }

    static long readLong(byte[] data, int offset) {
        return readLittleEndian(data, offset, 8);
    }

    static UShort readUShort(byte[] data, int offset) {
        // Two bytes read as unsigned, giving 0 to 65535.
        return UBuilder.createUshort((int) readLittleEndian(data, offset, 2));
    }

    static UInteger readUInteger(byte[] data, int offset) {
        return UBuilder.createUint(readLittleEndian(data, offset, 4));
    }

    static UShort toUShort(byte[] data, int offset) {
        return readUShort(data, offset);
    }

    static UInteger toUInteger(byte[] data, int offset) {
        return readUInteger(data, offset);
    }

    private static long readLittleEndian(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            // Runs from the highest offset so the first byte ends up least significant; {0x34,
            // 0x12} reads as 0x1234. The & 0xFF stops sign extension.
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }
}
