package PelveBex;

import PelveBex.Enums.eDataType;
import PelveBex.Enums.eMBFunction;
import PelveBex.Enums.eRegisterMode;
import PelveBex.Enums.eTypeOfCommunication;

import java.util.Arrays;

/**
 * The Modbus master, counterpart of ModbusSlave: sends the requests made by RequestBuilder
 * through a connector and fills their results from the answers. Every transfer runs through
 * ModbusConnector.connect(), which checks the licence while the link is down.
 */
public class ModbusMaster {

    private final ModbusConnector connector;
    private final eRegisterMode registerMode;
    private final int registerSize;
    private int lastTransactionId = 0;

    public ModbusMaster(String user, String serial, ModbusConnector connector) {
        this(user, serial, connector, eRegisterMode._16Bit);
    }

    public ModbusMaster(String user, String serial, ModbusConnector connector, eRegisterMode registerMode) {
        // Licence data is static and shared, as for ModbusSlave.
        ListenerInfo.listenerName = user;
        ListenerInfo.version = serial;
        this.connector = connector;
        this.registerMode = registerMode;
        // Register size in bytes: 4 in 32-bit mode and 2 otherwise. The length checks, padding and
        // bit indexing below all use it.
        this.registerSize = registerMode.equals(eRegisterMode._32Bit) ? 4 : 2;
    }

    public ConnectResult connect() {
        // Takes the same lock as every transfer, so a manual connect cannot interleave with a
        // running request.
        connector.lock.lock();
        try {
            return connector.connect();
        } finally {
            connector.lock.unlock();
        }
    }

    public void disconnect() {
        connector.disconnect();
    }

    public ReadResult read(ReadRequest request) {
        ReadResult result = ModbusRequestFactory.createResult(request, registerMode);
        eMBFunction function = request.getFunction();
        // F01 and F02 count single bits. Every other read function counts registers.
        boolean coils = function == eMBFunction.F01_Read_Coils || function == eMBFunction.F02_Read_Discrete_Inputs;
        boolean bitsOfRegisters = !coils && request.getTarget_Datatype() == eDataType.BOOLEAN;
        int count;
        if (coils) {
            count = request.getQuantity();
        } else if (bitsOfRegisters) {
            // Whole registers needed to cover the bits, rounded up. In 16-bit mode, start bit 3
            // and 20 bits give (3 + 20 + 15) / 16 = 2 registers.
            count = (request.getStartBit() + request.getQuantity() + 8 * registerSize - 1) / (8 * registerSize);
        } else {
            count = registerCount(request);
        }
        ModbusFrame frame = newFrame(request, function.getValue());
        frame.setReadAddress(request.readAddress);
        frame.setQuantity(count);
        ModbusFrame answer = transfer(request, frame, result);
        if (answer == null) {
            return result;
        }
        byte[] data = answer.getData();
        // Any other answer length is reported as a wrong quantity. Ten 16-bit registers must
        // arrive as exactly 20 bytes.
        if (data.length != (coils ? core.bytesForBits(0, count) : count * registerSize)) {
            result.setQuality(OperationResult.eQuality.BAD_WRONG_QUANTITY_IN_ANSWER);
            return result;
        }
        if (coils) {
            result.bitBuffer = ModbusRequestFactory.unpackBits(data, request.getQuantity());
        } else if (bitsOfRegisters) {
            // bit n counts from the least significant bit of the first register
            result.bitBuffer = new boolean[request.getQuantity()];
            for (int i = 0; i < result.bitBuffer.length; i++) {
                int bit = request.getStartBit() + i;
                // The last byte of each register holds its lowest 8 bits. In 16-bit mode bit 3 is
                // in data[1], bit 10 in data[0] and bit 17 in data[3].
                int index = (bit / (8 * registerSize) + 1) * registerSize - 1 - (bit % (8 * registerSize)) / 8;
                result.bitBuffer[i] = core.getBit(core.toUnsigned(data[index]), (byte) (bit % 8));
            }
        } else {
            result.byteBuffer = data;
        }
        return finish(request, result, frame);
    }

    public ReadResultCollection read(ReadRequest[] requests) {
        ReadResultCollection collection = new ReadResultCollection();
        OperationResult.eQuality quality = OperationResult.eQuality.GOOD;
        // Every request has its entry before any transfer starts, and each read then replaces its
        // own entry.
        for (ReadRequest request : requests) {
            collection.addResult(request);
        }
        for (ReadRequest request : requests) {
            ReadResult result = read(request);
            collection.replaceResult(request.getRequestKey(), result);
            // The collection keeps the last non-GOOD quality; a later good read does not reset it.
            if (result.getQuality() != OperationResult.eQuality.GOOD) {
                quality = result.getQuality();
            }
        }
        collection.setQuality(quality);
        return collection;
    }

    public WriteResult write(WriteRequest request) {
        WriteResult result = ModbusRequestFactory.createResult(request, registerMode);
        eMBFunction function = request.getFunction();
        boolean[] bits = request.getBitData();
        // Padding happens before the auto choice, so a single byte in 16-bit mode counts as one
        // register and selects F06.
        byte[] bytes = pad(request.getByteData());
        if (function == eMBFunction.Auto_Write_Coils) {
            // An empty bit array selects F15, and refused() then rejects it as having no data.
            function = bits.length == 1 ? eMBFunction.F05_Write_Single_Coil : eMBFunction.F15_Write_Multiple_Coils;
        } else if (function == eMBFunction.Auto_Write_Register) {
            // F06 only when the padded data is exactly one register (4 bytes in 32-bit mode).
            function = bytes.length == registerSize ? eMBFunction.F06_Write_Single_Register : eMBFunction.F16_Write_Multiple_Registers;
        }
        boolean coils = function == eMBFunction.F05_Write_Single_Coil || function == eMBFunction.F15_Write_Multiple_Coils;
        if (refused(request, coils, result)) {
            return result;
        }
        ModbusFrame frame = newFrame(request, function.getValue());
        frame.setAddress(request.writeAddress);
        if (function == eMBFunction.F05_Write_Single_Coil) {
            // On is sent as 0xFF00 and off as 0x0000.
            frame.setData(new byte[]{bits[0] ? (byte) 0xFF : 0, 0});
        } else if (function == eMBFunction.F15_Write_Multiple_Coils) {
            frame.setQuantity(bits.length);
            byte[] packed = new byte[core.bytesForBits(0, bits.length)];
            for (int i = 0; i < bits.length; i++) {
                if (bits[i]) {
                    // Bit i goes to byte i / 8 at position i % 8, the layout unpackBits reads
                    // back. Bit 10 lands in byte 1, position 2.
                    packed[i / 8] = core.setBit(packed[i / 8], i % 8);
                }
            }
            frame.setData(packed);
        } else {
            frame.setQuantity(bytes.length / registerSize);
            frame.setData(bytes);
        }
        // The data as sent; a single write is checked against the echo of these bytes.
        byte[] sent = frame.getData();
        ModbusFrame answer = transfer(request, frame, result);
        if (answer == null) {
            return result;
        }
        boolean single = function == eMBFunction.F05_Write_Single_Coil || function == eMBFunction.F06_Write_Single_Register;
        // Single writes must echo the data sent, and multiple writes the quantity. An address
        // mismatch is also reported as a wrong quantity.
        if (answer.getAddress() != request.writeAddress
                || (single ? !Arrays.equals(Arrays.copyOf(answer.getData(), sent.length), sent) : answer.getQuantity() != frame.getQuantity())) {
            result.setQuality(OperationResult.eQuality.BAD_WRONG_QUANTITY_IN_ANSWER);
            return result;
        }
        result.function = function;
        result.writeAddress = answer.getAddress();
        result.quantity = single ? 1 : answer.getQuantity();
        result.targetDatatype = coils ? eDataType.BOOLEAN : eDataType.BYTE;
        // The result keeps the padded bytes rather than the caller's original array.
        result.setBuffer(coils ? bits : bytes);
        return finish(request, result, frame);
    }

    public ReadWriteRegisterResult readWrite(ReadWriteRegisterRequest request) {
        ReadWriteRegisterResult result = ModbusRequestFactory.createResult(request, registerMode);
        if (refused(request, false, result)) {
            return result;
        }
        int count = registerCount(request);
        ModbusFrame frame = newFrame(request, eMBFunction.F23_Read_Write_Multiple_Registers.getValue());
        frame.setReadAddress(request.readAddress);
        frame.setQuantity(count);
        frame.setAddress(request.writeAddress);
        // Write data is padded to whole registers, just as in write().
        frame.setData(pad(request.getByteData()));
        ModbusFrame answer = transfer(request, frame, result);
        if (answer == null) {
            return result;
        }
        if (answer.getData().length != count * registerSize) {
            result.setQuality(OperationResult.eQuality.BAD_WRONG_QUANTITY_IN_ANSWER);
            return result;
        }
        result.byteBuffer = answer.getData();
        return finish(request, result, frame);
    }

    public MaskWriteRegisterResult maskWrite(MaskWriteRegisterRequest request) {
        MaskWriteRegisterResult result = new MaskWriteRegisterResult(request);
        ModbusFrame frame = newFrame(request, eMBFunction.F22_Mask_Write_Register.getValue());
        frame.setAddress(request.writeAddress);
        // Both masks go high byte first, AND mask before OR mask. An AND mask of 0x00F2 is sent as
        // 0x00, 0xF2.
        frame.setData(new byte[]{(byte) (request.getAND_Mask() >> 8), (byte) request.getAND_Mask(),
                (byte) (request.getOR_Mask() >> 8), (byte) request.getOR_Mask()});
        ModbusFrame answer = transfer(request, frame, result);
        if (answer == null) {
            return result;
        }
        if (answer.getAddress() != request.writeAddress) {
            result.setQuality(OperationResult.eQuality.BAD_WRONG_QUANTITY_IN_ANSWER);
            return result;
        }
        return finish(request, result, frame);
    }

    /**
     * F07 gives an ExceptionStatusResult, F11 a CommEventCounterResult, F12 a CommEventLogResult,
     * F17 a ReportServerIDResult and a user function a UserFunctionResult.
     */
    public OperationResult execute(OperationRequest request) {
        OperationResult result;
        int needed;
        switch (request.getFunction()) {
            case F07_Read_Exception_status:
                result = new ExceptionStatusResult(request);
                // needed is the least number of answer bytes after the function code that the
                // parsing below reads.
                needed = 1;
                break;
            case F11_Get_Com_event_counter:
                result = new CommEventCounterResult(request);
                needed = 4;
                break;
            case F12_Get_Com_Event_Log:
                result = new CommEventLogResult(request);
                // One byte, then three 16-bit words at offsets 1, 3 and 5; events follow from
                // offset 7.
                needed = 7;
                break;
            case F17_Report_Server_ID:
                result = new ReportServerIDResult(request);
                // Byte count, server ID, then data that ends with the run indicator at offset
                // p[0]. The answer must therefore be longer than p[0].
                needed = 3;
                break;
            default:
                result = new UserFunctionResult(request);
                // A user function's answer is passed on whole, whatever its length.
                needed = 0;
                // the RTU connector cannot tell where an unknown function's answer ends
                if (connector.TypeOfCommunication == eTypeOfCommunication.RTU) {
                    result.setQuality(OperationResult.eQuality.BAD_USERFUNCTION_NOT_AVAILABLE_WITH_CONNECTIONTYPE_RTU);
                    return result;
                }
                break;
        }
        ModbusFrame frame = newFrame(request, request.getFunction().getValue());
        // The cast keeps only the low 8 bits of the user function code.
        frame.setUserFunction((byte) request.getUserFunctionCode());
        frame.setData(request.getUserFunctionData());
        ModbusFrame answer = transfer(request, frame, result);
        if (answer == null) {
            return result;
        }
        // the answer after its function code, from the received frame
        byte[] p = Arrays.copyOfRange(answer.getReceivedFrame(), headerLength() + 2, answer.getReceivedFrame().length);
        if (p.length < needed || (result instanceof ReportServerIDResult && p.length <= core.toUnsigned(p[0]))) {
            result.setQuality(OperationResult.eQuality.BAD_WRONG_QUANTITY_IN_ANSWER);
            return result;
        }
        if (result instanceof ExceptionStatusResult) {
            ((ExceptionStatusResult) result).setData(p[0]);
        } else if (result instanceof CommEventCounterResult) {
            ((CommEventCounterResult) result).setStatus(word(p, 0));
            ((CommEventCounterResult) result).setEventCount(word(p, 2));
        } else if (result instanceof CommEventLogResult) {
            ((CommEventLogResult) result).setStatus(word(p, 1));
            ((CommEventLogResult) result).setEventCount(word(p, 3));
            ((CommEventLogResult) result).setMessageCount(word(p, 5));
            ((CommEventLogResult) result).setEvents(Arrays.copyOfRange(p, 7, p.length));
        } else if (result instanceof ReportServerIDResult) {
            ((ReportServerIDResult) result).setServerID(p[1]);
            ((ReportServerIDResult) result).setRunIndicatorStatus(p[core.toUnsigned(p[0])]);
        } else {
            ((UserFunctionResult) result).setResultData(p);
        }
        result.requestDescription = request.toString();
        result.setQuality(OperationResult.eQuality.GOOD);
        return result;
    }

    public DiagnosticResult diagnostic(DiagnosticRequest request) {
        DiagnosticResult result = new DiagnosticResult(request);
        ModbusFrame frame = newFrame(request, eMBFunction.F08_Diagnostic.getValue());
        frame.setSubFunction(request.getSubFunction());
        frame.setData(request.getRequestData());
        ModbusFrame answer = transfer(request, frame, result);
        if (answer == null) {
            return result;
        }
        if (answer.getSubFunction() != request.getSubFunction()) {
            result.setQuality(OperationResult.eQuality.BAD_WRONG_QUANTITY_IN_ANSWER);
            return result;
        }
        result.resultData = answer.getData();
        result.requestDescription = request.toString();
        result.setQuality(OperationResult.eQuality.GOOD);
        return result;
    }

    private ModbusFrame newFrame(OperationRequest request, int functionCode) {
        ModbusFrame frame = new ModbusFrame(connector.TypeOfCommunication, registerMode);
        frame.setUnitId(request.getSlaveID());
        frame.setFunctionCode(functionCode);
        return frame;
    }

    private int headerLength() {
        // TCP and UDP frames start with six bytes before the unit ID: transaction ID, protocol ID
        // and length.
        return connector.TypeOfCommunication == eTypeOfCommunication.TCP || connector.TypeOfCommunication == eTypeOfCommunication.UDP ? 6 : 0;
    }

    /**
     * Sends the frame and returns the parsed answer, or null with the quality set on the result.
     * The idle watchdog takes connector.lock too, so the transfer holds it throughout.
     */
    private ModbusFrame transfer(OperationRequest request, ModbusFrame frame, OperationResult result) {
        connector.lock.lock();
        try {
            return exchange(request, frame, result);
        } finally {
            connector.lock.unlock();
        }
    }

    private ModbusFrame exchange(OperationRequest request, ModbusFrame frame, OperationResult result) {
        ConnectResult connection = connector.connect();
        if (connection.getQuality() != OperationResult.eQuality.GOOD) {
            result.diagnosticLog.addAll(connection.getDiagnosticLog());
            result.setQuality(connection.getQuality());
            result.setMessage(connection.getMessage());
            return null;
        }
        // buildRequest gets the previous transaction ID. The ID the frame ends up with is kept for
        // the next call and checked against the answer.
        frame.buildRequest(lastTransactionId);
        lastTransactionId = frame.getTransactionId();
        connector.release();
        TransferResult sent = connector.send(frame.getData());
        result.diagnosticLog.addAll(sent.logEntries);
        if (sent.getErrorCode() != OperationResult.eQuality.GOOD.getValue()) {
            result.setQualityValue(sent.getErrorCode());
            return null;
        }
        // Slave ID 0 is a broadcast and gets no answer. The result is a no-data quality even
        // though the send succeeded.
        if (request.getSlaveID() == 0) {
            result.setQuality(OperationResult.eQuality.BAD_NO_DATA_IN_ANSWER_AVAILABLE);
            return null;
        }
        TransferResult received = connector.receive();
        result.diagnosticLog.addAll(received.logEntries);
        if (received.getErrorCode() != OperationResult.eQuality.GOOD.getValue()) {
            result.setQualityValue(received.getErrorCode());
            return null;
        }
        byte[] data = received.data;
        if (connector.TypeOfCommunication == eTypeOfCommunication.RTU || connector.TypeOfCommunication == eTypeOfCommunication.ASCII) {
            // RTU answers end in a 2-byte CRC and ASCII answers in a 1-byte LRC. Both are checked
            // over the bytes before them and then stripped.
            int checkLength = connector.TypeOfCommunication == eTypeOfCommunication.RTU ? 2 : 1;
            // Math.max keeps a too-short answer from giving a negative length; the length test
            // below then rejects it.
            byte[] body = Arrays.copyOf(data, Math.max(0, data.length - checkLength));
            byte[] check = checkLength == 2 ? ModbusFrame.computeCrc16(body) : new byte[]{ModbusFrame.computeLrc(body)};
            if (data.length < checkLength || !Arrays.equals(check, Arrays.copyOfRange(data, body.length, data.length))) {
                result.setQuality(OperationResult.eQuality.BAD_INVALID_CHECKSUM_IN_ANSWER);
                return null;
            }
            data = body;
        }
        ModbusFrame answer = new ModbusFrame(connector.TypeOfCommunication, registerMode);
        // For a user function the answer must carry the user function byte, not the frame's
        // function code.
        int expected = frame.getFunctionCode() == eMBFunction.UserFunction.getValue() ? core.toUnsigned(frame.getUserFunction()) : frame.getFunctionCode();
        OperationResult.eQuality quality = null;
        // Parsing runs first, because the following checks index into the data.
        if (!answer.parseResponse(data)) {
            quality = OperationResult.eQuality.BAD_INVALID_DATA_IN_RESPONSE;
        } else if (headerLength() == 6 && (data[2] != 0 || data[3] != 0)) {
            quality = OperationResult.eQuality.BAD_WRONG_PROTOKOLLID_IN_ANSWER;
        } else if (headerLength() == 6 && answer.getTransactionId() != frame.getTransactionId()) {
            quality = OperationResult.eQuality.BAD_WRONG_TRANSACTIONID_IN_ANSWER;
        } else if (answer.getUnitId() != request.getSlaveID()) {
            quality = OperationResult.eQuality.BAD_WRONG_BUS_IDENTIFIER_IN_ANSWER;
        } else if (answer.getFunctionCode() == (expected | 0x80)) {
            result.setQualityValue(core.toUnsigned(data[headerLength() + 2]));
            return null;
        } else if (answer.getFunctionCode() != expected) {
            quality = OperationResult.eQuality.BAD_WRONG_FUNCTIONCODE_IN_ANSWER;
        }
        if (quality != null) {
            result.setQuality(quality);
            return null;
        }
        return answer;
    }

    private <T extends ModbusResult> T finish(ModbusRequest request, T result, ModbusFrame frame) {
        result.requestDescription = request.toString();
        result.setTransactionId(frame.getTransactionId());
        result.setQuality(OperationResult.eQuality.GOOD);
        return result;
    }

    /**
     * Sets the result's quality and gives true when a write has nothing to send, or when its register
     * data are not whole 32-bit values in 32-bit register mode.
     */
    private boolean refused(ModbusRequest request, boolean coils, OperationResult result) {
        byte[] data = request.getByteData();
        if (coils ? request.getBitData().length == 0 : data.length == 0) {
            result.setQuality(OperationResult.eQuality.BAD_NO_REQUEST_DATA_IN_CALL);
        } else if (!coils && registerSize == 4 && (request.holds16BitValues || data.length % 4 != 0)) {
            result.setQuality(OperationResult.eQuality.BAD_ILLEGAL_32BIT_WRITE_OPERATION);
        } else {
            return false;
        }
        return true;
    }

    /** The registers (16-bit) or dwords (32-bit mode) that hold the request's values. */
    private int registerCount(ModbusRequest request) {
        return registerSize == 2 ? core.registerCountFor(request.getTarget_Datatype(), request.getQuantity())
                : core.dwordCountFor(request.getTarget_Datatype(), request.getQuantity());
    }

    /** The bytes padded with zeros to whole registers. */
    private byte[] pad(byte[] bytes) {
        // Rounds up to a multiple of the register size. Three bytes become 4 in both modes, and an
        // empty array stays empty.
        return Arrays.copyOf(bytes, (bytes.length + registerSize - 1) / registerSize * registerSize);
    }

    private static int word(byte[] data, int offset) {
        // Big-endian word: the bytes 0x01, 0x02 give 258.
        return (core.toUnsigned(data[offset]) << 8) + core.toUnsigned(data[offset + 1]);
    }
}
