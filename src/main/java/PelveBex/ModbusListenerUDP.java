/*
 * Runs a Modbus listener on a UDP socket. connect binds a DatagramSocket and starts a thread that
 * receives datagrams while running is set. Each datagram is cut to its header plus the length that
 * header gives, then counted, logged and parsed into a request or a raw request. It goes to the
 * request handlers with the sender's socket address as payload. sendResponse sends a reply to the
 * address passed as id, and disconnect clears running and closes the socket to end the thread.
 */
package PelveBex;

import PelveBex.Enums.eConnectionState;
import PelveBex.Enums.eLogLevel;
import PelveBex.Enums.eRegisterMode;
import PelveBex.Enums.eTypeOfCommunication;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

final class ModbusListenerUDP extends ModbusListener {

  private ModbusListenerUDP() {
    super();
    this.description = "ModbusListenerUDP";
  }

  ModbusListenerUDP(String theName, Statistics theStatistics) {
    super();
    this.description = "ModbusListenerUDP";
    this.statistics = theStatistics;
    setName(theName);
    setTypeOfCommunication(eTypeOfCommunication.UDP);
  }

  ModbusListenerUDP(String theName, int thePort, Statistics theStatistics) {
    super();
    this.description = "ModbusListenerUDP";
    this.statistics = theStatistics;
    setName(theName);
    port = thePort;
    setTypeOfCommunication(eTypeOfCommunication.UDP);
  }

  private DatagramSocket socket = null;
  /**
   * Default 502, changed only by the port constructor.
   */
  private int port = 502;
  private eRegisterMode registerMode = eRegisterMode._16Bit;
  /**
   * Volatile so the receive thread sees disconnect clear it.
   */
  private volatile boolean running = false;
  private Statistics statistics = null;
  private ReentrantLock lock = new ReentrantLock();

  @Override
  protected final void finalize() throws Throwable {
    try {
      this.disconnect();
    } finally {
      super.finalize();
    }
  }

  @Override
  public final String getListenerParameterString() {
    StringBuilder builder = new StringBuilder();
    builder.append("LocalPort=");
    builder.append(String.valueOf(port));

    return builder.toString();
  }

  @Override
  public final HashMap<String, Object> getListenerParameter() {
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("LocalPort", port);

    return map;
  }

  /**
   * An open socket is disconnected first. A bind failure is logged and rethrown, leaving the state
   * at opening.
   */
  @Override
  final void connect(eRegisterMode theRegisterMode) throws Exception {
    try {
      if (null != socket) {
        this.disconnect();
      }
      setConnectionState(eConnectionState.opening);
      this.dispatchLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName() + " => " + getName(), "Startup listener", eLogLevel.Information));

      this.dispatchLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName() + " => " + getName(), "LocalPort: " + String.valueOf(port),
              eLogLevel.Information));

      this.registerMode = theRegisterMode;
      socket = new DatagramSocket(port);
      setConnectionState(eConnectionState.open);
      this.running = true;
      Thread listenThread = new Thread() {

        @Override
        public final void run() {
          DatagramPacket packet = null;
          while (running) {
            try {
              byte[] header = new byte[6];
              // A fresh 1024-byte buffer is used for each datagram, and the socket discards the
              // bytes of a longer datagram beyond that.
              byte[] buffer = new byte[1024];
              packet = new DatagramPacket(buffer, buffer.length);
              socket.receive(packet);
              // Copies six bytes even from a shorter datagram, since the rest are zeros from the
              // new buffer. The length check below then drops it, because getLength() - 6 is
              // negative.
              System.arraycopy(buffer, 0, header, 0, 6);

              // header bytes 4 and 5 hold the length of the rest of the frame
              byte high = header[4];
              int low = header[5];
              if (low < 0) {
                low += 256;
              }
              int length = high * 256 + low;
              // Uses the same length rule as TCP, so the bytes 0x00 and 0x06 give 6. Datagrams
              // whose body is shorter than length are dropped with no statistics or log, and
              // trailing bytes beyond 6 + length are ignored.
              if (length < 0 || length > packet.getLength() - 6) {
                continue;
              }
              byte[] body = new byte[length];
              System.arraycopy(buffer, 6, body, 0, length);
              // Only accepted datagrams are counted, as header plus body, so a length of 6 adds 12
              // bytes.
              statistics.addIncomingBytes(6);
              statistics.addIncomingBytes(body.length);
              byte[] result = new byte[header.length + body.length];
              System.arraycopy(header, 0, result, 0, header.length);
              System.arraycopy(body, 0, result, header.length, body.length);
              if (result.length > 0) {
                dispatchLogEntry(new LogEntry(Calendar.getInstance(), description + " => " + ModbusListenerUDP.this.getName(), "Incoming Data", result, eLogLevel.Information));

              }
              if (result.length > 0) {
                ModbusFrame frame = new ModbusFrame(eTypeOfCommunication.UDP, registerMode);
                ModbusRequest request = null;
                if (frame.parseRequest(result)) {
                  request = ModbusRequestFactory.createRequest(frame, registerMode);
                  request.payload = packet.getSocketAddress();
                } else {
                  request = ModbusRequestFactory.createRawRequest(result);
                  request.payload = packet.getSocketAddress();
                }
                notifyRequestHandlers(request);
              } else {
                ModbusRequest request = ModbusRequestFactory.createRawRequest(new byte[0]);
                request.payload = packet.getSocketAddress();
                notifyRequestHandlers(request);
              }
            } catch (IOException exI) {
              // When running is false nothing is reported, which is how the socket close in
              // disconnect ends quietly. While running, a receive error is logged and an empty raw
              // request goes to the handlers.
              if (running) {
                dispatchLogEntry(new LogEntry(Calendar.getInstance(), description + " => " + ModbusListenerUDP.this.getName(),
                        exI.getClass().getName() + " " + exI.getMessage(), eLogLevel.Error));

                ModbusRequest request = ModbusRequestFactory.createRawRequest(new byte[0]);
                request.payload = packet.getSocketAddress();
                notifyRequestHandlers(request);
              }
            }
          }
        }
      };
      listenThread.start();
    } catch (Exception ex) {
      this.dispatchLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName() + " => " + getName(),
        ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));

      throw ex;
    }
  }

  /**
   * UDP has no per-client reading to start, because the single receive thread handles every
   * datagram.
   */
  @Override
  final boolean startReading(Object id) {
    return true;
  }

  /**
   * id must be the SocketAddress to reply to. Any failure, including an id of another type,
   * returns false without a log. Outgoing bytes and the log entry are recorded only after a
   * successful send.
   */
  @Override
  final boolean sendResponse(Object id, ModbusResult theResult) {
    ModbusFrame responseFrame = new ModbusFrame(eTypeOfCommunication.TCP, registerMode);
    responseFrame.buildResponse(theResult);
    try {
      SocketAddress address = (SocketAddress) id;
      DatagramPacket packet = new DatagramPacket(responseFrame.getData(), responseFrame.getData().length, address);
      socket.send(packet);
      statistics.addOutgoingBytes(responseFrame.getData().length);
      this.dispatchLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName() + " => " + getName(), "Outgoing data", responseFrame.getData(),
              eLogLevel.Information));

      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * running is cleared before the socket closes, so the receive thread's resulting IOException is
   * not reported and its loop exits. Errors while closing are ignored and the state still becomes
   * closed, and the lock is held through the 500 ms pause.
   */
  @Override
  final void disconnect() {
    try {
      lock.lock();
      try {
        setConnectionState(eConnectionState.closing);
        this.dispatchLogEntry(new LogEntry(Calendar.getInstance(), description + " => " + getName(), "stop listener", eLogLevel.Information));

        this.running = false;
        if (null != this.socket) {
          socket.close();
        }
      } catch (Exception e) {
      }
      setConnectionState(eConnectionState.closed);
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
      }
    } finally {
      lock.unlock();
    }
  }
}
