package PelveBex;

import PelveBex.Enums.eDataType;
import PelveBex.Enums.eModbusRegion;
import PelveBex.Enums.eOperationFunction;
import PelveBex.Enums.eReadFunction;
import PelveBex.Enums.eWriteFunction;
import PelveBex.UnsignedDatatypes.UBuilder;
import org.junit.jupiter.api.Test;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import static PelveBex.OperationResult.eQuality.*;
import static org.junit.jupiter.api.Assertions.*;

class MasterSerialTest {

    private static int first(ReadResult result) {
        assertEquals(GOOD, result.getQuality(), result.getMessage());
        return ((Number) ((List<?>) result.getValue()).get(0)).intValue();
    }

    /** Reads, writes, F23 and F08 through the master against a slave (ID 9) on the other end. */
    private void exercise(ModbusConnector connector, ModbusSlave slave) {
        ModbusMaster master = new ModbusMaster("user", "serial", connector);
        try {
            assertEquals(GOOD, connector.connectDevice().getQuality());
            slave.setValue(UBuilder.createUshort(1), eModbusRegion.Coil, true);
            slave.setValue(UBuilder.createUshort(2), eModbusRegion.Input, true);
            slave.setValue(UBuilder.createUshort(3), eModbusRegion.InputRegister, 0x0304);
            slave.setValue(UBuilder.createUshort(4), eModbusRegion.HoldingRegister, 0x0405);
            assertEquals(List.of(false, true), master.read(RequestBuilder.ReadRequestBuilder.create(9, eReadFunction.F01_Read_Coils, 0, eDataType.BOOLEAN, 2)).getValue());
            assertEquals(List.of(true), master.read(RequestBuilder.ReadRequestBuilder.create(9, eReadFunction.F02_Read_Discrete_Inputs, 2, eDataType.BOOLEAN, 1)).getValue());
            assertEquals(0x0304, first(master.read(RequestBuilder.ReadRequestBuilder.create(9, eReadFunction.F04_Read_Input_Register, 3, eDataType.USHORT, 1))));
            assertEquals(0x0405, first(master.read(RequestBuilder.ReadRequestBuilder.create(9, eReadFunction.F03_Read_Holding_Registers, 4, eDataType.USHORT, 1))));

            WriteRequest coil = RequestBuilder.WriteRequestBuilder.create(9, eWriteFunction.F05_Write_Single_Coil, 5);
            coil.addBoolean(true);
            assertEquals(GOOD, master.write(coil).getQuality());
            WriteRequest coils = RequestBuilder.WriteRequestBuilder.create(9, eWriteFunction.F15_Write_Multiple_Coils, 6);
            coils.addBooleanRange(new boolean[]{false, true});
            assertEquals(GOOD, master.write(coils).getQuality());
            WriteRequest register = RequestBuilder.WriteRequestBuilder.create(9, eWriteFunction.F06_Write_Single_Register, 10);
            register.addUShort(0xA1A2);
            assertEquals(GOOD, master.write(register).getQuality());
            WriteRequest registers = RequestBuilder.WriteRequestBuilder.create(9, eWriteFunction.F16_Write_Multiple_Registers, 11);
            registers.addUShortRange(new int[]{0xB1B2, 0xC1C2});
            WriteResult written = master.write(registers);
            assertEquals(GOOD, written.getQuality(), written.getMessage());
            assertEquals(2, written.getQuantity());
            assertEquals(true, slave.getValue(UBuilder.createUshort(5), eModbusRegion.Coil));
            assertEquals(true, slave.getValue(UBuilder.createUshort(7), eModbusRegion.Coil));
            assertEquals(0xA1A2, ((Number) slave.getValue(UBuilder.createUshort(10), eModbusRegion.HoldingRegister)).intValue());
            assertEquals(0xC1C2, ((Number) slave.getValue(UBuilder.createUshort(12), eModbusRegion.HoldingRegister)).intValue());

            ReadWriteRegisterRequest readWrite = RequestBuilder.ReadWriteRequestBuilder.create(9, 11, eDataType.USHORT, 1, 20);
            readWrite.addUShort(0x2020);
            assertEquals(0xB1B2, first(master.readWrite(readWrite)));
            assertEquals(0x2020, ((Number) slave.getValue(UBuilder.createUshort(20), eModbusRegion.HoldingRegister)).intValue());
            DiagnosticResult echo = master.diagnostic(RequestBuilder.DiagnosticRequestBuilder.create(9, 0, new byte[]{0x5A, (byte) 0xA5}));
            assertEquals(GOOD, echo.getQuality(), echo.getMessage());
            assertArrayEquals(new byte[]{0x5A, (byte) 0xA5}, echo.getResultData());
        } finally {
            master.disconnect();
        }
    }

    @Test
    void rtuAndAsciiMasterAgainstSlave() throws Throwable {
        // a cable each, so each transport starts on a clean line
        for (boolean rtu : new boolean[]{true, false}) {
            Process cable = Peers.serialCable(42);
            ModbusSlave slave = Peers.unlock(new ModbusSlave("user", "serial", 9));
            try {
                if (rtu) {
                    slave.addOrReplaceListener_RTU("rtu", "/dev/ttyUSB42");
                } else {
                    slave.addOrReplaceListener_ASCII("ascii", "/dev/ttyUSB42");
                }
                exercise(rtu ? new ModbusConnectorRTU("/dev/ttyUSB43") : new ModbusConnectorASCII("/dev/ttyUSB43"), slave);
            } finally {
                slave.unload();
                Peers.stop(cable);
            }
        }
    }

    @Test
    void rtuMasterAgainstStandardDevice() throws Exception {
        Process cable = Peers.serialCable(42);
        Process device = Peers.pymodbus("rtu", "/dev/ttyUSB42");
        ModbusConnectorRTU connector = new ModbusConnectorRTU("/dev/ttyUSB43");
        ModbusMaster master = new ModbusMaster("user", "serial", connector);
        try {
            assertEquals(GOOD, connector.connectDevice().getQuality());
            OperationResult status = master.execute(RequestBuilder.OperationRequestBuilder.create(1, eOperationFunction.F07_Read_Exception_status));
            assertEquals(GOOD, status.getQuality(), status.getMessage());
            CommEventCounterResult counter = (CommEventCounterResult) master.execute(RequestBuilder.OperationRequestBuilder.create(1, eOperationFunction.F11_Get_Com_event_counter));
            assertEquals(GOOD, counter.getQuality(), counter.getMessage());
            MaskWriteRegisterResult mask = master.maskWrite(RequestBuilder.MaskWriteRequestBuilder.create(1, 1, 0x00F2, 0x0025));
            assertEquals(GOOD, mask.getQuality(), mask.getMessage());
            assertEquals(0x00F5, first(master.read(RequestBuilder.ReadRequestBuilder.create(1, eReadFunction.F03_Read_Holding_Registers, 1, eDataType.USHORT, 1))));
        } finally {
            master.disconnect();
            Peers.stop(device);
            Peers.stop(cable);
        }
    }

    @Test
    void refusesBeforeSending() throws Exception {
        Process cable = Peers.serialCable(42);
        ModbusConnectorRTU connector = new ModbusConnectorRTU("/dev/ttyUSB43");
        ModbusMaster master = new ModbusMaster("user", "serial", connector);
        try (FileInputStream in = new FileInputStream("/dev/ttyUSB42")) {
            assertEquals(GOOD, connector.connectDevice().getQuality());
            assertEquals(BAD_NO_REQUEST_DATA_IN_CALL, master.write(RequestBuilder.WriteRequestBuilder.create(1, eWriteFunction.F05_Write_Single_Coil, 0)).getQuality());
            assertEquals(BAD_NO_REQUEST_DATA_IN_CALL, master.write(RequestBuilder.WriteRequestBuilder.create(1, eWriteFunction.Auto_Write_Register, 0)).getQuality());
            assertEquals(BAD_NO_REQUEST_DATA_IN_CALL, master.readWrite(RequestBuilder.ReadWriteRequestBuilder.create(1, 0, eDataType.USHORT, 1, 0)).getQuality());
            WriteRequest half = RequestBuilder.WriteRequestBuilder.create(1, eWriteFunction.F06_Write_Single_Register, 0);
            half.addUShort(0x1234);
            assertEquals(BAD_ILLEGAL_32BIT_WRITE_OPERATION, new ModbusMaster("user", "serial", connector, PelveBex.Enums.eRegisterMode._32Bit).write(half).getQuality());
            OperationResult user = master.execute(RequestBuilder.OperationRequestBuilder.createUserRequest(1, 65, new byte[]{1}));
            assertEquals(BAD_USERFUNCTION_NOT_AVAILABLE_WITH_CONNECTIONTYPE_RTU, user.getQuality());
            assertEquals(0, Peers.read(in, 300).length, "nothing was sent");
        } finally {
            master.disconnect();
            Peers.stop(cable);
        }
    }

    @Test
    void brokenAnswerSilenceAndMissingPort() throws Exception {
        Process cable = Peers.serialCable(42);
        ModbusConnectorRTU connector = new ModbusConnectorRTU("/dev/ttyUSB43");
        connector.setReadtimeout(500);
        ModbusMaster master = new ModbusMaster("user", "serial", connector);
        ReadRequest request = RequestBuilder.ReadRequestBuilder.create(1, eReadFunction.F03_Read_Holding_Registers, 0, eDataType.USHORT, 1);
        try (FileInputStream in = new FileInputStream("/dev/ttyUSB42"); FileOutputStream out = new FileOutputStream("/dev/ttyUSB42")) {
            assertEquals(GOOD, connector.connectDevice().getQuality());
            assertEquals(BAD_TIMEOUT, master.read(request).getQuality());
            Peers.read(in, 300);
            Thread device = new Thread(() -> {
                try {
                    Peers.read(in, 1000);
                    byte[] answer = Peers.rtu(1, 3, 2, 0, 7);
                    answer[answer.length - 1] ^= 0x01;
                    out.write(answer);
                } catch (Exception ignored) {
                }
            });
            device.start();
            assertEquals(BAD_INVALID_CHECKSUM_IN_ANSWER, master.read(request).getQuality());
            device.join(3000);
            Thread split = new Thread(() -> {
                try {
                    Peers.read(in, 1000);
                    byte[] answer = Peers.rtu(1, 0x83, 2);
                    out.write(answer, 0, 3);
                    out.flush();
                    Thread.sleep(150);
                    out.write(answer, 3, 2);
                } catch (Exception ignored) {
                }
            });
            split.start();
            assertEquals(BAD_MB_ERROR_02_ILLEGAL_DATA_ADDRESS, master.read(request).getQuality(), "exception answer whose CRC comes late");
            split.join(3000);
        } finally {
            master.disconnect();
            Peers.stop(cable);
        }
        ModbusConnectorRTU missing = new ModbusConnectorRTU("/dev/ttyUSB99");
        assertEquals(BAD_CANNOT_OPEN_SERIAL_PORT, missing.connectDevice().getQuality());
        ModbusConnectorASCII missingAscii = new ModbusConnectorASCII("/dev/ttyUSB99");
        assertEquals(BAD_CANNOT_OPEN_SERIAL_PORT, missingAscii.connectDevice().getQuality());
    }
}
