package PelveBex;

import PelveBex.Enums.eConnectionState;
import PelveBex.Enums.eModbusRegion;
import PelveBex.Enums.eRegisterMode;
import PelveBex.UnsignedDatatypes.UBuilder;
import PelveBex.UnsignedDatatypes.UShort;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static PelveBex.Peers.bytes;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Exercises a unit-5 slave over TCP and UDP, its data store, events and diagnostics.
 */
class SlaveTcpUdpTest {

    private ModbusSlave slave;
    private int port;
    private Socket socket;

    private static UShort at(int address) {
        return UBuilder.createUshort(address);
    }

    @BeforeEach
    void start() throws Throwable {
        slave = Peers.unlock(new ModbusSlave("user", "serial", 5));
        port = Peers.freePort();
        slave.addOrReplaceListener_TCP("tcp", port);
        socket = new Socket("127.0.0.1", port);
    }

    @AfterEach
    void stop() throws Exception {
        socket.close();
        slave.unload();
    }

    /** Sends one TCP request (unit 5, transaction 0x1234) and returns the PDU of the answer after the unit id. */
    private byte[] ask(int... pdu) throws Exception {
        // The MBAP header is 7 bytes; bytes 2 and 3 stay zero for protocol 0.
        byte[] frame = new byte[7 + pdu.length];
        frame[0] = 0x12;
        frame[1] = 0x34;
        // The length counts the unit id plus the PDU, for example 6 for a five-byte read request.
        frame[5] = (byte) (pdu.length + 1);
        frame[6] = 5;
        System.arraycopy(bytes(pdu), 0, frame, 7, pdu.length);
        byte[] answer = Peers.exchange(socket, frame, 2000);
        if (answer.length == 0) {
            return answer;
        }
        assertArrayEquals(bytes(0x12, 0x34), java.util.Arrays.copyOf(answer, 2), "transaction id");
        // The length field counts everything after itself, the 6 bytes before it excluded.
        assertEquals(answer.length - 6, answer[5], "MBAP length");
        assertEquals(5, answer[6], "unit id");
        return java.util.Arrays.copyOfRange(answer, 7, answer.length);
    }

    @Test
    void readsFromTheDataStore() throws Exception {
        slave.setValue(at(0), eModbusRegion.HoldingRegister, 0x1234);
        slave.setValue(at(1), eModbusRegion.HoldingRegister, 0xABCD);
        slave.setValue(at(2), eModbusRegion.Coil, true);
        slave.setValue(at(9), eModbusRegion.Coil, true);
        slave.setValue(at(1), eModbusRegion.Input, true);
        slave.setValue(at(7), eModbusRegion.InputRegister, 0x0102);
        assertArrayEquals(bytes(3, 4, 0x12, 0x34, 0xAB, 0xCD), ask(3, 0, 0, 0, 2));
        // Coils 2 and 9 give 0x04 in the first byte and bit 1 of the second byte, 0x02.
        assertArrayEquals(bytes(1, 2, 0x04, 0x02), ask(1, 0, 0, 0, 10));
        assertArrayEquals(bytes(2, 1, 0x02), ask(2, 0, 0, 0, 3));
        assertArrayEquals(bytes(4, 2, 0x01, 0x02), ask(4, 0, 7, 0, 1));
        // the header in two segments
        socket.getOutputStream().write(bytes(0, 9, 0));
        socket.getOutputStream().flush();
        Thread.sleep(100);
        // The answer carries the transaction id 0x0009 sent across both segments.
        assertArrayEquals(bytes(0, 9, 0, 0, 0, 5, 5, 3, 2, 0x12, 0x34), Peers.exchange(socket, bytes(0, 0, 6, 5, 3, 0, 0, 0, 1), 2000));
    }

    @Test
    void writesIntoTheDataStore() throws Exception {
        assertArrayEquals(bytes(5, 0, 3, 0xFF, 0), ask(5, 0, 3, 0xFF, 0));
        assertEquals(true, slave.getValue(at(3), eModbusRegion.Coil));
        assertEquals(false, slave.getValue(at(4), eModbusRegion.Coil));
        assertArrayEquals(bytes(6, 0, 4, 0x11, 0x22), ask(6, 0, 4, 0x11, 0x22));
        assertEquals(0x1122, ((Number) slave.getValue(at(4), eModbusRegion.HoldingRegister)).intValue());
        // Data 0x05 0x02 over ten coils from 8 sets coils 8, 10 and 17; the loop also checks coil
        // 18, one past the range.
        assertArrayEquals(bytes(15, 0, 8, 0, 10), ask(15, 0, 8, 0, 10, 2, 0x05, 0x02));
        boolean[] expected = {true, false, true, false, false, false, false, false, false, true, false};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], slave.getValue(at(8 + i), eModbusRegion.Coil), "coil " + (8 + i));
        }
        assertArrayEquals(bytes(16, 0, 10, 0, 2), ask(16, 0, 10, 0, 2, 4, 1, 2, 3, 4));
        assertEquals(0x0102, ((Number) slave.getValue(at(10), eModbusRegion.HoldingRegister)).intValue());
        assertEquals(0x0304, ((Number) slave.getValue(at(11), eModbusRegion.HoldingRegister)).intValue());
    }

    @Test
    void readWriteAndDiagnosticEcho() throws Exception {
        slave.setValue(at(0), eModbusRegion.HoldingRegister, 7);
        // writes 0x5566 at 20, then reads 0..1 and 20
        assertArrayEquals(bytes(23, 4, 0, 7, 0, 0), ask(23, 0, 0, 0, 2, 0, 20, 0, 1, 2, 0x55, 0x66));
        // Register 20 already holds 0x5566 from the previous request, which wrote it.
        assertArrayEquals(bytes(23, 2, 0x55, 0x66), ask(23, 0, 20, 0, 1, 0, 30, 0, 1, 2, 0, 1));
        assertArrayEquals(bytes(8, 0, 0, 0xA5, 0x5A), ask(8, 0, 0, 0xA5, 0x5A));
        // A sub-function other than 0 is echoed as well, here with three data bytes.
        assertArrayEquals(bytes(8, 0, 0x0A, 1, 2, 3), ask(8, 0, 0x0A, 1, 2, 3));
    }

    @Test
    void exceptionAnswers() throws Exception {
        assertArrayEquals(bytes(0x87, 1), ask(7));
        // Function 22 is not served and gets exception 1.
        assertArrayEquals(bytes(0x96, 1), ask(22, 0, 1, 0xFF, 0, 0, 0));
        // An unknown function code gets no answer at all, not an exception.
        assertEquals(0, ask(0x41, 0, 0, 0, 1).length, "no eMBFunction constant: no answer");
        slave.setSupportsFunction05(false);
        // Once function 05 is switched off it answers exception 1 like any unserved function.
        assertArrayEquals(bytes(0x85, 1), ask(5, 0, 3, 0xFF, 0));
        assertArrayEquals(bytes(0x83, 2), ask(3, 0xFF, 0xFF, 0, 2));
        // One register at 0xFFFF is the last valid address and is read without error.
        assertArrayEquals(bytes(3, 2, 0, 0), ask(3, 0xFF, 0xFF, 0, 1));
        assertArrayEquals(bytes(16, 0xFF, 0xFE, 0, 2), ask(16, 0xFF, 0xFE, 0, 2, 4, 0, 1, 0, 2));
        // The same out-of-range span gives exception 3 on a write but exception 2 on a read.
        assertArrayEquals(bytes(0x90, 3), ask(16, 0xFF, 0xFF, 0, 2, 4, 0, 1, 0, 2));
    }

    @Test
    void unlicensedSlaveAnswersBusy() throws Throwable {
        ModbusSlave refused = new ModbusSlave("user", "serial", 5);
        int refusedPort = Peers.freePort();
        refused.addOrReplaceListener_TCP("tcp", refusedPort);
        try (Socket client = new Socket("127.0.0.1", refusedPort)) {
            byte[] answer = Peers.exchange(client, bytes(0, 1, 0, 0, 0, 6, 5, 3, 0, 0, 0, 1), 2000);
            assertArrayEquals(bytes(0, 1, 0, 0, 0, 3, 5, 0x83, 6), answer);
        } finally {
            refused.unload();
        }
    }

    @Test
    void udpAnswers() throws Throwable {
        int udpPort = Peers.freePort();
        slave.addOrReplaceListener_UDP("udp", udpPort);
        slave.setValue(at(2), eModbusRegion.HoldingRegister, 0x0A0B);
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.setSoTimeout(2000);
            byte[] request = bytes(0x0A, 9, 0, 0, 0, 6, 5, 3, 0, 2, 0, 1);
            udp.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(), udpPort));
            // 260 bytes is the largest Modbus TCP frame, 7 header bytes plus a 253-byte PDU.
            DatagramPacket answer = new DatagramPacket(new byte[260], 260);
            udp.receive(answer);
            assertArrayEquals(bytes(0x0A, 9, 0, 0, 0, 5, 5, 3, 2, 0x0A, 0x0B), java.util.Arrays.copyOf(answer.getData(), answer.getLength()));
        }
    }

    @Test
    void localDataAccessInBothRegisterModes() throws Throwable {
        slave.setValue(at(1), eModbusRegion.HoldingRegister, UBuilder.createUint(65535L));
        assertEquals(65535, ((Number) slave.getValue(at(1), eModbusRegion.HoldingRegister)).intValue());
        assertArrayEquals(bytes(3, 2, 0xFF, 0xFF), ask(3, 0, 1, 0, 1));
        // In 16-bit mode 65536 does not fit a register, and a coil refuses an int.
        assertThrows(IllegalArgumentException.class, () -> slave.setValue(at(1), eModbusRegion.HoldingRegister, 65536));
        assertThrows(IllegalArgumentException.class, () -> slave.setValue(at(1), eModbusRegion.Coil, 1));

        ModbusSlave wide = Peers.unlock(new ModbusSlave("user", "serial", 5, eRegisterMode._32Bit));
        try {
            wide.setValue(at(0), eModbusRegion.InputRegister, UBuilder.createUshort(0x1234));
            wide.setValue(at(1), eModbusRegion.HoldingRegister, UBuilder.createUint(0x89ABCDEFL));
            wide.setValue(at(2), eModbusRegion.Input, true);
            assertEquals(0x1234L, ((Number) wide.getValue(at(0), eModbusRegion.InputRegister)).longValue());
            assertEquals(0x89ABCDEFL, ((Number) wide.getValue(at(1), eModbusRegion.HoldingRegister)).longValue());
            assertEquals(true, wide.getValue(at(2), eModbusRegion.Input));
            int widePort = Peers.freePort();
            wide.addOrReplaceListener_TCP("tcp", widePort);
            try (Socket client = new Socket("127.0.0.1", widePort)) {
                // In 32-bit mode one register reads back as 4 bytes, so the MBAP length is 7.
                assertArrayEquals(bytes(0, 1, 0, 0, 0, 7, 5, 3, 4, 0x89, 0xAB, 0xCD, 0xEF),
                        Peers.exchange(client, bytes(0, 1, 0, 0, 0, 6, 5, 3, 0, 1, 0, 1), 2000));
                // A single register write carries and echoes four data bytes.
                assertArrayEquals(bytes(0, 2, 0, 0, 0, 8, 5, 6, 0, 3, 1, 2, 3, 4),
                        Peers.exchange(client, bytes(0, 2, 0, 0, 0, 8, 5, 6, 0, 3, 1, 2, 3, 4), 2000));
            }
            assertEquals(0x01020304L, ((Number) wide.getValue(at(3), eModbusRegion.HoldingRegister)).longValue());
        } finally {
            wide.unload();
        }
    }

    @Test
    void eventsReachTheirHandlers() throws Throwable {
        List<DataStoreItemChangeArg> changes = new CopyOnWriteArrayList<>();
        List<DataStoreItemReadArg> reads = new CopyOnWriteArrayList<>();
        List<LogEntry> logs = new CopyOnWriteArrayList<>();
        List<eConnectionState> states = new CopyOnWriteArrayList<>();
        slave.addDataStoreItemChangeEventHandler(new DataStoreItemChangeEventHandler(changes::addAll));
        slave.addDataStoreItemReadEventHandler(new DataStoreItemReadEventHandler(reads::addAll));
        slave.addIncomingLogEntryEventHandler(new IncomingLogEntryEventHandler(entries -> logs.addAll(List.of(entries))));
        slave.addPortStateEventHandler(new PortStateEventHandler(states::add));
        ask(6, 0, 4, 0, 9);
        ask(3, 0, 4, 0, 1);
        slave.removeListener("tcp");
        long end = System.currentTimeMillis() + 3000;
        // Handlers may fire after the requests return, so this polls for up to 3 s.
        while ((changes.isEmpty() || reads.isEmpty() || logs.isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(4, changes.get(0).getAddress().intValue());
        assertEquals(eModbusRegion.HoldingRegister, reads.get(0).getModbusDataType());
        assertFalse(logs.isEmpty());
        assertTrue(states.contains(eConnectionState.closed), states.toString());
    }

    @Test
    void diagnosticsAndHousekeeping() throws Throwable {
        ask(3, 0, 0, 0, 1);
        ask(0x41);
        // The request with function 0x41 is counted as incoming and also as unparseable.
        assertEquals(2, slave.getStatistics().getNumberIncomingRequests());
        assertEquals(1, slave.getStatistics().getNumberUnparseableRequests());
        assertTrue(slave.getDiagnosticLogString().contains("Startup ModbusSlave with SlaveID 5"));
        try (Socket cut = new Socket("127.0.0.1", port)) {
            // Only 8 of the 12 frame bytes are sent before the socket closes.
            cut.getOutputStream().write(bytes(0, 1, 0, 0, 0, 6, 5, 3));
        }
        long end = System.currentTimeMillis() + 3000;
        while (!slave.getDiagnosticLogString().contains("Connection Close") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(slave.getDiagnosticLogString().contains("Connection Close"), "a client closing inside a frame is let go");
        assertFalse(slave.getDiagnosticLog().isEmpty());
        File file = File.createTempFile("slave", ".log");
        file.deleteOnExit();
        slave.getDiagnosticLog(file.getPath());
        assertTrue(Files.readString(file.toPath()).contains("Startup ModbusSlave"));
        slave.setDiagnosticLogCapacity(5);
        assertEquals(5, slave.getDiagnosticLogCapacity());

        Socket second = new Socket("127.0.0.1", port);
        second.setSoTimeout(3000);
        // 11 bytes: 7 header bytes, function, byte count and one register.
        assertEquals(11, Peers.exchange(second, bytes(0, 1, 0, 0, 0, 6, 5, 3, 0, 0, 0, 1), 2000).length);
        slave.removeListener("tcp");
        // removeListener must also close client sockets still open.
        assertEquals(-1, second.getInputStream().read(), "client sockets are closed");
        second.close();
        // Binding the same port again shows the listener released it.
        try (ServerSocket again = new ServerSocket(port)) {
            assertEquals(port, again.getLocalPort());
        }
    }
}
