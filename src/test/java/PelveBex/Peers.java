package PelveBex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/** Test helpers: enter a slave behind the licence check, free ports, raw frames over a socket. */
final class Peers {

    static ModbusSlave unlock(ModbusSlave slave) throws Exception {
        set(slave, ModbusSlave.class, "licensed", true);
        Field store = ModbusSlave.class.getDeclaredField("dataStore");
        store.setAccessible(true);
        set(store.get(slave), DataStore.class, "writable", true);
        return slave;
    }

    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Starts the pymodbus device of src/test/resources ("tcp PORT" or "rtu DEVICE"); the caller destroys it. */
    static Process pymodbus(String mode, String where) throws Exception {
        Process process = new ProcessBuilder("/usr/bin/python3", "src/test/resources/pymodbus_server.py", mode, where)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (mode.equals("tcp")) {
                try (Socket probe = new Socket("127.0.0.1", Integer.parseInt(where))) {
                    return process;
                } catch (IOException notYet) {
                    Thread.sleep(100);
                }
            } else {
                Thread.sleep(2500);
                return process;
            }
        }
        process.destroy();
        throw new IllegalStateException("pymodbus did not start");
    }

    /** A socat pseudo-terminal pair: the serial cable between /dev/ttyUSB{first} and /dev/ttyUSB{first+1}. */
    static Process serialCable(int first) throws Exception {
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/ttyUSB" + first, "pty,raw,echo=0,link=/dev/ttyUSB" + (first + 1))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        long end = System.currentTimeMillis() + 10000;
        while (!(new java.io.File("/dev/ttyUSB" + first).exists() && new java.io.File("/dev/ttyUSB" + (first + 1)).exists())) {
            if (System.currentTimeMillis() > end) {
                socat.destroy();
                throw new IllegalStateException("socat did not start");
            }
            Thread.sleep(50);
        }
        return socat;
    }

    static void stop(Process process) throws InterruptedException {
        process.destroy();
        process.waitFor(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The frame with its CRC16 appended, low byte first. */
    static byte[] rtu(int... body) {
        byte[] frame = bytes(body);
        byte[] crc = ModbusFrame.computeCrc16(frame);
        byte[] out = Arrays.copyOf(frame, frame.length + 2);
        out[frame.length] = crc[0];
        out[frame.length + 1] = crc[1];
        return out;
    }

    /** The ASCII frame: ':' hex of the bytes and their LRC, CR LF. */
    static byte[] ascii(int... body) {
        byte[] frame = bytes(body);
        StringBuilder text = new StringBuilder(":");
        for (byte b : frame) {
            text.append(String.format("%02X", b & 0xFF));
        }
        text.append(String.format("%02X", ModbusFrame.computeLrc(frame) & 0xFF)).append("\r\n");
        return text.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** Sends one frame and returns what arrives within the timeout (empty: no answer). */
    static byte[] exchange(Socket socket, byte[] frame, int timeoutMillis) throws IOException {
        return exchange(socket.getOutputStream(), socket.getInputStream(), frame, timeoutMillis);
    }

    static byte[] exchange(OutputStream out, InputStream in, byte[] frame, int timeoutMillis) throws IOException {
        out.write(frame);
        out.flush();
        return read(in, timeoutMillis);
    }

    static byte[] read(InputStream in, int timeoutMillis) throws IOException {
        byte[] buffer = new byte[512];
        int length = 0;
        long end = System.currentTimeMillis() + timeoutMillis;
        long quietSince = 0;
        while (System.currentTimeMillis() < end) {
            if (in.available() > 0) {
                length += in.read(buffer, length, Math.min(in.available(), buffer.length - length));
                quietSince = System.currentTimeMillis();
            } else if (length > 0 && System.currentTimeMillis() - quietSince > 100) {
                break;
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return Arrays.copyOf(buffer, length);
    }
}
