package PelveBex;

import PelveBex.Enums.eModbusRegion;
import PelveBex.UnsignedDatatypes.UBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import static PelveBex.Peers.ascii;
import static PelveBex.Peers.rtu;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Drives a serial slave through a cable process; the slave listens on /dev/ttyUSB40 while the test
 * reads and writes /dev/ttyUSB41.
 */
class SlaveSerialTest {

    private Process cable;
    private ModbusSlave slave;
    private FileInputStream in;
    private FileOutputStream out;

    @BeforeEach
    void start() throws Exception {
        cable = Peers.serialCable(40);
        in = new FileInputStream("/dev/ttyUSB41");
        out = new FileOutputStream("/dev/ttyUSB41");
    }

    @AfterEach
    void stop() throws Exception {
        // Each test assigns the slave itself, so it stays null if a test fails before that.
        if (slave != null) {
            // The slave is unloaded first, so its listener lets go of ttyUSB40 before the streams
            // close and the cable process stops.
            slave.unload();
        }
        in.close();
        out.close();
        Peers.stop(cable);
    }

    private ModbusSlave rtuSlave(int slaveID) throws Throwable {
        // Without unlock the slave answers every request with exception 6, as
        // unlicensedSerialSlaveAnswersBusy shows.
        slave = Peers.unlock(new ModbusSlave("user", "serial", slaveID));
        slave.addOrReplaceListener_RTU("rtu", "/dev/ttyUSB40");
        return slave;
    }

    private byte[] ask(byte[] frame) throws Exception {
        // Waits up to 2000 ms; an empty array means no answer came.
        return Peers.exchange(out, in, frame, 2000);
    }

    @Test
    void rtuAnswersEveryServedFunction() throws Throwable {
        rtuSlave(7);
        slave.setValue(UBuilder.createUshort(0), eModbusRegion.HoldingRegister, 0x1234);
        slave.setValue(UBuilder.createUshort(1), eModbusRegion.Coil, true);
        slave.setValue(UBuilder.createUshort(2), eModbusRegion.Input, true);
        slave.setValue(UBuilder.createUshort(3), eModbusRegion.InputRegister, 0x0506);
        // Coil 1 is the only one set in 0..2, so bit 1 gives 0x02.
        assertArrayEquals(rtu(7, 1, 1, 0x02), ask(rtu(7, 1, 0, 0, 0, 3)));
        assertArrayEquals(rtu(7, 2, 1, 0x01), ask(rtu(7, 2, 0, 2, 0, 1)));
        assertArrayEquals(rtu(7, 3, 2, 0x12, 0x34), ask(rtu(7, 3, 0, 0, 0, 1)));
        assertArrayEquals(rtu(7, 4, 2, 0x05, 0x06), ask(rtu(7, 4, 0, 3, 0, 1)));
        assertArrayEquals(rtu(7, 5, 0, 9, 0xFF, 0), ask(rtu(7, 5, 0, 9, 0xFF, 0)));
        assertArrayEquals(rtu(7, 6, 0, 9, 0xAB, 0xCD), ask(rtu(7, 6, 0, 9, 0xAB, 0xCD)));
        assertArrayEquals(rtu(7, 15, 0, 20, 0, 3), ask(rtu(7, 15, 0, 20, 0, 3, 1, 0x05)));
        assertArrayEquals(rtu(7, 16, 0, 10, 0, 2), ask(rtu(7, 16, 0, 10, 0, 2, 4, 1, 2, 3, 4)));
        // The write of 0x7788 to register 1 happens before the read of 0..1, so the answer holds
        // 0x1234 then 0x7788.
        assertArrayEquals(rtu(7, 23, 4, 0x12, 0x34, 0x77, 0x88), ask(rtu(7, 23, 0, 0, 0, 2, 0, 1, 0, 1, 2, 0x77, 0x88)));
        assertArrayEquals(rtu(7, 8, 0, 0, 0xA5, 0x5A), ask(rtu(7, 8, 0, 0, 0xA5, 0x5A)));
        // Unit 0 is a broadcast: it is applied but never answered.
        assertEquals(0, ask(rtu(0, 6, 0, 12, 0x0C, 0x0D)).length, "broadcast: no answer");
        assertEquals(0x0C0D, ((Number) slave.getValue(UBuilder.createUshort(12), eModbusRegion.HoldingRegister)).intValue(), "broadcast written");
        assertEquals(true, slave.getValue(UBuilder.createUshort(22), eModbusRegion.Coil));
        assertEquals(0x0304, ((Number) slave.getValue(UBuilder.createUshort(11), eModbusRegion.HoldingRegister)).intValue());
    }

    @Test
    void rtuRefusesWhatItShould() throws Throwable {
        rtuSlave(7);
        // Function 7 is not served, so it comes back as 0x87 with exception 1.
        assertArrayEquals(rtu(7, 0x87, 1), ask(rtu(7, 7)));
        byte[] broken = rtu(7, 3, 0, 0, 0, 1);
        // Index 6 is the first byte after the six payload bytes, so flipping its low bit corrupts
        // the CRC.
        broken[6] ^= 0x01;
        assertEquals(0, ask(broken).length, "bad CRC: no answer");
        assertEquals(0, ask(rtu(8, 3, 0, 0, 0, 1)).length, "another slave: no answer");
        // After the ignored frames, the same listener still answers, and register 0 reads zero on
        // a fresh slave.
        assertArrayEquals(rtu(7, 3, 2, 0, 0), ask(rtu(7, 3, 0, 0, 0, 1)), "still listening");
    }

    @Test
    void rtuListenerReplacedAndRemovedWithSlaveIdAbove127() throws Throwable {
        // An ID above 127 would turn negative if held in a signed byte.
        rtuSlave(200);
        assertArrayEquals(rtu(200, 3, 2, 0, 0), ask(rtu(200, 3, 0, 0, 0, 1)));
        // Replacing under the same name and port must still leave a listener that answers.
        slave.addOrReplaceListener_RTU("rtu", "/dev/ttyUSB40");
        assertArrayEquals(rtu(200, 3, 2, 0, 0), ask(rtu(200, 3, 0, 0, 0, 1)), "the replacement answers its first request");
        slave.removeListener("rtu");
        jssc.SerialPort port = new jssc.SerialPort("/dev/ttyUSB40");
        // openPort succeeds only if removeListener released the device.
        assertTrue(port.openPort(), "removeListener frees the port");
        port.closePort();
    }

    @Test
    void asciiReadsAndWrites() throws Throwable {
        slave = Peers.unlock(new ModbusSlave("user", "serial", 9));
        slave.addOrReplaceListener_ASCII("ascii", "/dev/ttyUSB40");
        slave.setValue(UBuilder.createUshort(1), eModbusRegion.HoldingRegister, 0xBEEF);
        assertArrayEquals(ascii(9, 3, 2, 0xBE, 0xEF), ask(ascii(9, 3, 0, 1, 0, 1)));
        assertArrayEquals(ascii(9, 16, 0, 2, 0, 1), ask(ascii(9, 16, 0, 2, 0, 1, 2, 0x0A, 0x0B)));
        assertEquals(0x0A0B, ((Number) slave.getValue(UBuilder.createUshort(2), eModbusRegion.HoldingRegister)).intValue());
        assertArrayEquals(ascii(9, 8, 0, 0, 1, 2), ask(ascii(9, 8, 0, 0, 1, 2)));
        assertEquals(0, ask(ascii(0, 6, 0, 3, 0x11, 0x22)).length, "broadcast: no answer");
        assertEquals(0x1122, ((Number) slave.getValue(UBuilder.createUshort(3), eModbusRegion.HoldingRegister)).intValue(), "broadcast written");
        // The port name holds a %d, so this shows toString prints it verbatim rather than using it
        // as a pattern.
        assertTrue(new ModbusListenerASCII("ascii", "/dev/tty50%d", slave.getStatistics()).toString().contains("SerialPort=/dev/tty50%d "));
        // Two registers from 0xFFFF run past the last address, which gives exception 2.
        assertArrayEquals(ascii(9, 0x83, 2), ask(ascii(9, 3, 0xFF, 0xFF, 0, 2)));
        byte[] broken = ascii(9, 3, 0, 1, 0, 1);
        // Index length-3 is the last LRC character before CR LF; it is set to '0' or '1',
        // whichever differs.
        broken[broken.length - 3] = (byte) (broken[broken.length - 3] == '0' ? '1' : '0');
        assertEquals(0, ask(broken).length, "bad LRC: no answer");
    }

    @Test
    void unlicensedSerialSlaveAnswersBusy() throws Throwable {
        slave = new ModbusSlave("user", "serial", 7);
        slave.addOrReplaceListener_RTU("rtu", "/dev/ttyUSB40");
        // Exception 6 is the busy answer an unlicensed slave gives.
        assertArrayEquals(rtu(7, 0x83, 6), ask(rtu(7, 3, 0, 0, 0, 1)));
    }
}
