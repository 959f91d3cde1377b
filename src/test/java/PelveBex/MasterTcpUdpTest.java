package PelveBex;

import PelveBex.Enums.eConnectionState;
import PelveBex.Enums.eDataType;
import PelveBex.Enums.eModbusRegion;
import PelveBex.Enums.eReadFunction;
import PelveBex.Enums.eWriteFunction;
import PelveBex.UnsignedDatatypes.UBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static PelveBex.OperationResult.eQuality.*;
import static org.junit.jupiter.api.Assertions.*;

class MasterTcpUdpTest {

    private ModbusSlave slave;
    private ModbusConnectorTCP connector;
    private ModbusMaster master;

    @BeforeEach
    void start() throws Throwable {
        slave = Peers.unlock(new ModbusSlave("user", "serial", 3));
        int port = Peers.freePort();
        slave.addOrReplaceListener_TCP("tcp", port);
        connector = new ModbusConnectorTCP("127.0.0.1", port);
        master = new ModbusMaster("user", "serial", connector);
        assertEquals(GOOD, connector.connectDevice().getQuality());
    }

    @AfterEach
    void stop() {
        master.disconnect();
        slave.unload();
    }

    private void holding(int address, int value) {
        slave.setValue(UBuilder.createUshort(address), eModbusRegion.HoldingRegister, value);
    }

    private int holding(int address) {
        return ((Number) slave.getValue(UBuilder.createUshort(address), eModbusRegion.HoldingRegister)).intValue();
    }

    @Test
    void readsDecodeEveryTypeGroup() {
        slave.setValue(UBuilder.createUshort(1), eModbusRegion.Coil, true);
        slave.setValue(UBuilder.createUshort(2), eModbusRegion.Input, true);
        int[] registers = {0x3FC0, 0x0000, 0xFFFE, 0x1234, 0x4142, 0x0000, 0x0000, 0x0001, 0x2564};
        for (int i = 0; i < registers.length; i++) {
            holding(i, registers[i]);
        }
        slave.setValue(UBuilder.createUshort(0), eModbusRegion.InputRegister, 0x8001);

        ReadResult coils = master.read(RequestBuilder.ReadRequestBuilder.create(3, eReadFunction.F01_Read_Coils, 0, eDataType.BOOLEAN, 3));
        assertEquals(GOOD, coils.getQuality(), coils.getMessage());
        assertEquals(List.of(false, true, false), coils.getValue());
        ReadResult inputs = master.read(RequestBuilder.ReadRequestBuilder.create(3, eReadFunction.F02_Read_Discrete_Inputs, 2, eDataType.BOOLEAN, 1));
        assertEquals(List.of(true), inputs.getValue());

        assertEquals(List.of(1.5f), master.read(RequestBuilder.ReadRequestBuilder.create(3, eReadFunction.F03_Read_Holding_Registers, 0, eDataType.FLOAT, 1)).getValue());
        assertEquals(List.of((short) -2, (short) 0x1234), master.read(RequestBuilder.ReadRequestBuilder.create(3, eReadFunction.F03_Read_Holding_Registers, 2, eDataType.SHORT, 2)).getValue());
        assertEquals(List.of("AB"), master.read(RequestBuilder.ReadRequestBuilder.create(3, eReadFunction.F03_Read_Holding_Registers, 4, eDataType.STRING, 2)).getValue());
        assertEquals("%d", master.read(RequestBuilder.ReadRequestBuilder.create(3, eReadFunction.F03_Read_Holding_Registers, 8, eDataType.STRING, 2)).fetchValues()[0].toString());
        assertEquals(List.of(0x4142000000000001L), master.read(RequestBuilder.ReadRequestBuilder.create(3, eReadFunction.F03_Read_Holding_Registers, 4, eDataType.LONG, 1)).getValue());
        ReadResult unsigned = master.read(RequestBuilder.ReadRequestBuilder.create(3, eReadFunction.F04_Read_Input_Register, 0, eDataType.USHORT, 1));
        assertEquals(GOOD, unsigned.getQuality());
        ReadValue[] values = unsigned.fetchValues();
        assertEquals(0x8001, ((Number) values[0].getValue()).intValue());
        assertEquals(0, values[0].getAddress());

        ReadResult bits = master.read(RequestBuilder.ReadRequestBuilder.create(3, eReadFunction.F03_Read_Holding_Registers, 3, eDataType.BOOLEAN, 3, (byte) 3));
        // bits 3..5 of 0x1234
        assertEquals(List.of(false, true, true), bits.getValue());

        // value@address.position: two BYTEs a register; register bits from the start bit on
        assertEquals(List.of("65@4.0", "66@4.1", "0@5.0", "0@5.1"), places(master.read(RequestBuilder.ReadRequestBuilder.create(3, eReadFunction.F03_Read_Holding_Registers, 4, eDataType.BYTE, 4))));
        assertEquals(List.of("true@2.14", "true@2.15", "false@3.0"), places(master.read(RequestBuilder.ReadRequestBuilder.create(3, eReadFunction.F03_Read_Holding_Registers, 2, eDataType.BOOLEAN, 3, (byte) 14))));
    }

    private static List<String> places(ReadResult result) {
        assertEquals(GOOD, result.getQuality(), result.getMessage());
        return java.util.Arrays.stream(result.fetchValues()).map(v -> v.getValue() + "@" + v.getAddress() + "." + v.getAddressPosition()).toList();
    }

    @Test
    void wideRegistersHoldTwoShortsOrOneInteger() throws Throwable {
        ModbusSlave wide = Peers.unlock(new ModbusSlave("user", "serial", 3, PelveBex.Enums.eRegisterMode._32Bit));
        int port = Peers.freePort();
        wide.addOrReplaceListener_TCP("tcp", port);
        ModbusConnectorTCP link = new ModbusConnectorTCP("127.0.0.1", port);
        ModbusMaster wideMaster = new ModbusMaster("user", "serial", link, PelveBex.Enums.eRegisterMode._32Bit);
        try {
            assertEquals(GOOD, link.connectDevice().getQuality());
            WriteRequest integer = RequestBuilder.WriteRequestBuilder.create(3, eWriteFunction.F06_Write_Single_Register, 65535);
            integer.addInteger(0x1234ABCD);
            assertEquals(GOOD, wideMaster.write(integer).getQuality());
            assertEquals(List.of("4660@65535.0", "-21555@65535.2"), places(wideMaster.read(RequestBuilder.ReadRequestBuilder.create(3, eReadFunction.F03_Read_Holding_Registers, 65535, eDataType.SHORT, 2))));
        } finally {
            wideMaster.disconnect();
            wide.unload();
        }
    }

    @Test
    void writesEveryKind() {
        WriteRequest coil = RequestBuilder.WriteRequestBuilder.create(3, eWriteFunction.F05_Write_Single_Coil, 4);
        coil.addBoolean(true);
        WriteResult written = master.write(coil);
        assertEquals(GOOD, written.getQuality(), written.getMessage());
        assertEquals(4, written.getWriteAddress());
        assertEquals(true, slave.getValue(UBuilder.createUshort(4), eModbusRegion.Coil));

        WriteRequest coils = RequestBuilder.WriteRequestBuilder.create(3, eWriteFunction.F15_Write_Multiple_Coils, 10);
        coils.addBooleanRange(new boolean[]{true, false, false, false, false, false, false, false, true});
        written = master.write(coils);
        assertEquals(GOOD, written.getQuality(), written.getMessage());
        assertEquals(9, written.getQuantity());
        assertEquals(true, slave.getValue(UBuilder.createUshort(18), eModbusRegion.Coil));
        assertEquals(false, slave.getValue(UBuilder.createUshort(17), eModbusRegion.Coil));

        WriteRequest register = RequestBuilder.WriteRequestBuilder.create(3, eWriteFunction.F06_Write_Single_Register, 5);
        register.addShort((short) -2);
        assertEquals(GOOD, master.write(register).getQuality());
        assertEquals(0xFFFE, holding(5));

        WriteRequest registers = RequestBuilder.WriteRequestBuilder.create(3, eWriteFunction.F16_Write_Multiple_Registers, 6);
        registers.addFloat(1.5f);
        registers.addString("A");
        written = master.write(registers);
        assertEquals(3, written.getQuantity());
        assertEquals(0x3FC0, holding(6));
        assertEquals(0x4100, holding(8));

        WriteRequest autoCoil = RequestBuilder.WriteRequestBuilder.create(3, eWriteFunction.Auto_Write_Coils, 30);
        autoCoil.addBoolean(true);
        written = master.write(autoCoil);
        assertEquals(PelveBex.Enums.eMBFunction.F05_Write_Single_Coil, written.getFunction());
        WriteRequest autoRegisters = RequestBuilder.WriteRequestBuilder.create(3, eWriteFunction.Auto_Write_Register, 31);
        autoRegisters.addInteger(0x00070008);
        written = master.write(autoRegisters);
        assertEquals(PelveBex.Enums.eMBFunction.F16_Write_Multiple_Registers, written.getFunction());
        assertEquals(true, slave.getValue(UBuilder.createUshort(30), eModbusRegion.Coil));
        assertEquals(8, holding(32));
    }

    @Test
    void readWriteDiagnosticAndMultiRead() {
        holding(0, 0x1111);
        ReadWriteRegisterRequest readWrite = RequestBuilder.ReadWriteRequestBuilder.create(3, 0, eDataType.USHORT, 2, 1);
        readWrite.addUShort(0xBEEF);
        ReadWriteRegisterResult both = master.readWrite(readWrite);
        assertEquals(GOOD, both.getQuality(), both.getMessage());
        assertEquals(List.of(0x1111, 0xBEEF), ((List<?>) both.getValue()).stream().map(v -> ((Number) v).intValue()).toList());

        DiagnosticResult echo = master.diagnostic(RequestBuilder.DiagnosticRequestBuilder.create(3, 0, new byte[]{0x12, 0x34}));
        assertEquals(GOOD, echo.getQuality(), echo.getMessage());
        assertArrayEquals(new byte[]{0x12, 0x34}, echo.getResultData());

        ReadRequest first = RequestBuilder.ReadRequestBuilder.create(3, eReadFunction.F03_Read_Holding_Registers, 0, eDataType.USHORT, 1);
        ReadRequest second = RequestBuilder.ReadRequestBuilder.create(3, eReadFunction.F03_Read_Holding_Registers, 1, eDataType.USHORT, 1);
        ReadResultCollection collection = master.read(new ReadRequest[]{first, second});
        assertEquals(GOOD, collection.getQuality());
        assertEquals(2, collection.getReadItemResults().length);
        assertEquals(0xBEEF, ((Number) ((List<?>) collection.getReadItemResult(second.getRequestKey()).getValue()).get(0)).intValue());

        slave.setSupportsFunction03(false);
        ReadResult refused = master.read(first);
        assertEquals(BAD_MB_ERROR_01_ILLEGAL_FUNCTION, refused.getQuality());
        assertEquals("ILLEGAL FUNCTION 01", refused.getMessage());
        assertEquals(BAD_MB_ERROR_01_ILLEGAL_FUNCTION, master.read(new ReadRequest[]{first}).getQuality());
    }

    @Test
    void standardDeviceAnswersOperations() throws Exception {
        int port = Peers.freePort();
        Process device = Peers.pymodbus("tcp", String.valueOf(port));
        ModbusConnectorTCP link = new ModbusConnectorTCP("127.0.0.1", port);
        ModbusMaster pyMaster = new ModbusMaster("user", "serial", link);
        try {
            assertEquals(GOOD, link.connectDevice().getQuality());
            ExceptionStatusResult status = (ExceptionStatusResult) pyMaster.execute(RequestBuilder.OperationRequestBuilder.create(1, PelveBex.Enums.eOperationFunction.F07_Read_Exception_status));
            assertEquals(GOOD, status.getQuality(), status.getMessage());
            CommEventCounterResult counter = (CommEventCounterResult) pyMaster.execute(RequestBuilder.OperationRequestBuilder.create(1, PelveBex.Enums.eOperationFunction.F11_Get_Com_event_counter));
            assertEquals(GOOD, counter.getQuality(), counter.getMessage());
            CommEventLogResult log = (CommEventLogResult) pyMaster.execute(RequestBuilder.OperationRequestBuilder.create(1, PelveBex.Enums.eOperationFunction.F12_Get_Com_Event_Log));
            assertEquals(GOOD, log.getQuality(), log.getMessage());
            assertArrayEquals(new byte[]{0x40}, log.getEvents(), "the device's one event");
            ReportServerIDResult id = (ReportServerIDResult) pyMaster.execute(RequestBuilder.OperationRequestBuilder.create(1, PelveBex.Enums.eOperationFunction.F17_Report_Server_ID));
            assertEquals(GOOD, id.getQuality(), id.getMessage());
            assertEquals('P', id.getServerID());
            assertEquals((byte) 0xFF, id.getRunIndicatorStatus());
            MaskWriteRegisterResult mask = pyMaster.maskWrite(RequestBuilder.MaskWriteRequestBuilder.create(1, 1, 0x00F2, 0x0025));
            assertEquals(GOOD, mask.getQuality(), mask.getMessage());
            ReadResult masked = pyMaster.read(RequestBuilder.ReadRequestBuilder.create(1, eReadFunction.F03_Read_Holding_Registers, 1, eDataType.USHORT, 1));
            assertEquals(0x00F5, ((Number) ((List<?>) masked.getValue()).get(0)).intValue());
            OperationResult user = pyMaster.execute(RequestBuilder.OperationRequestBuilder.createUserRequest(1, 65, new byte[]{1, 2}));
            assertEquals(BAD_MB_ERROR_01_ILLEGAL_FUNCTION, user.getQuality());
        } finally {
            pyMaster.disconnect();
            device.destroy();
            device.waitFor();
        }
    }

    @Test
    void udpReadAndWrite() throws Throwable {
        int port = Peers.freePort();
        slave.addOrReplaceListener_UDP("udp", port);
        ModbusConnectorUDP link = new ModbusConnectorUDP("127.0.0.1", port);
        ModbusMaster udpMaster = new ModbusMaster("user", "serial", link);
        try {
            assertEquals(GOOD, link.connectDevice().getQuality());
            WriteRequest register = RequestBuilder.WriteRequestBuilder.create(3, eWriteFunction.F06_Write_Single_Register, 2);
            register.addUShort(0x0102);
            assertEquals(GOOD, udpMaster.write(register).getQuality());
            ReadResult read = udpMaster.read(RequestBuilder.ReadRequestBuilder.create(3, eReadFunction.F03_Read_Holding_Registers, 2, eDataType.USHORT, 1));
            assertEquals(GOOD, read.getQuality(), read.getMessage());
            assertEquals(0x0102, ((Number) ((List<?>) read.getValue()).get(0)).intValue());
        } finally {
            udpMaster.disconnect();
        }
    }

    @Test
    void unlicensedMasterIsRefused() {
        ModbusConnectorTCP link = new ModbusConnectorTCP("127.0.0.1", 1);
        ModbusMaster refused = new ModbusMaster("user", "serial", link);
        ConnectResult connect = refused.connect();
        assertEquals(BAD_LICENSE_ERROR, connect.getQuality());
        ReadResult read = refused.read(RequestBuilder.ReadRequestBuilder.create(1, eReadFunction.F03_Read_Holding_Registers, 0, eDataType.USHORT));
        assertEquals(BAD_LICENSE_ERROR, read.getQuality());
        assertEquals(eConnectionState.closed, link.getConnectionState());
    }

    @Test
    void stateEventsIdleDisconnectAndTimeout() throws Exception {
        List<eConnectionState> states = new CopyOnWriteArrayList<>();
        connector.addConnectionStateEventHandler(new PortStateEventHandler(states::add));
        connector.setMaxIdleTime(300);
        assertEquals(GOOD, master.connect().getQuality());
        long end = System.currentTimeMillis() + 5000;
        while (!states.contains(eConnectionState.closed) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(List.of(eConnectionState.closing, eConnectionState.closed), states);
        assertFalse(connector.isConnected());

        try (ServerSocket silent = new ServerSocket(0)) {
            ModbusConnectorTCP link = new ModbusConnectorTCP("127.0.0.1", silent.getLocalPort());
            link.setReadtimeout(300);
            assertEquals(GOOD, link.connectDevice().getQuality());
            ReadResult read = new ModbusMaster("user", "serial", link).read(RequestBuilder.ReadRequestBuilder.create(1, eReadFunction.F03_Read_Holding_Registers, 0, eDataType.USHORT));
            assertEquals(BAD_TIMEOUT, read.getQuality());
            link.disconnect();
        }
        try (ServerSocket peer = new ServerSocket(0)) {
            int localPort = Peers.freePort();
            ModbusConnectorTCP bound = new ModbusConnectorTCP("127.0.0.1", peer.getLocalPort(), localPort);
            for (int connect = 0; connect < 2; connect++) {
                assertEquals(GOOD, bound.connectDevice().getQuality(), "connect " + connect);
                try (Socket accepted = peer.accept()) {
                    assertEquals(localPort, accepted.getPort());
                    bound.disconnect();
                }
            }
        }
    }

    @Test
    void requestBuilderRefusesOutOfRangeInput() {
        assertThrows(IllegalArgumentException.class, () -> RequestBuilder.ReadRequestBuilder.create(248, eReadFunction.F01_Read_Coils, 0, eDataType.BOOLEAN));
        assertThrows(IllegalArgumentException.class, () -> RequestBuilder.ReadRequestBuilder.create(1, eReadFunction.F01_Read_Coils, 65536, eDataType.BOOLEAN, 1));
        assertThrows(IllegalArgumentException.class, () -> RequestBuilder.ReadRequestBuilder.create(1, eReadFunction.F03_Read_Holding_Registers, 0, eDataType.BOOLEAN, 1, (byte) 32));
        assertThrows(IllegalArgumentException.class, () -> RequestBuilder.WriteRequestBuilder.create(1, eWriteFunction.F06_Write_Single_Register, -1));
        assertThrows(IllegalArgumentException.class, () -> RequestBuilder.ReadWriteRequestBuilder.create(1, 0, eDataType.USHORT, 1, 70000));
        assertThrows(IllegalArgumentException.class, () -> RequestBuilder.MaskWriteRequestBuilder.create(1, 0, 0x10000, 0));
        assertThrows(IllegalArgumentException.class, () -> RequestBuilder.OperationRequestBuilder.createUserRequest(1, 73, new byte[0]));
        assertThrows(IllegalArgumentException.class, () -> RequestBuilder.DiagnosticRequestBuilder.create(1, 65536));
        WriteRequest mixed = RequestBuilder.WriteRequestBuilder.create(1, eWriteFunction.Auto_Write_Register, 0);
        mixed.addBoolean(true);
        assertThrows(IllegalArgumentException.class, () -> mixed.addUShort(1));
        assertThrows(IllegalArgumentException.class, () -> mixed.addUShort(70000));
    }
}
