/*
 * Runs a Modbus TCP server. connect opens a ServerSocket and starts a thread that accepts clients,
 * wrapping each socket in a TcpConnection stored under its remote address string. Each connection
 * reads one frame with two short-lived threads: one reads the six-byte header, the other reads the
 * body that the header announces. It reports data, log entries and closes to handlers that this
 * listener registered on it. Received frames become requests for the request handlers, and replies
 * go back through sendResponse by key. After a frame, reading stops until startReading is called
 * again for that key.
 */
package PelveBex;

import PelveBex.Enums.eConnectionState;
import PelveBex.Enums.eLogLevel;
import PelveBex.Enums.eRegisterMode;
import PelveBex.Enums.eTypeOfCommunication;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

final class ModbusListenerTCP extends ModbusListener implements iPortStateEvent, ConnectionCloseListener {

  /**
   * Wraps one accepted socket with three handler maps, each guarded by its own lock. Each dispatch
   * method calls every registered handler while holding that map's lock, so an add or remove on
   * another thread waits until the dispatch finishes.
   */
  final class TcpConnection {

    /**
     * Reads the six-byte header into connection.header and starts a body reader only when all six
     * bytes have arrived. It does not loop, so one startReading reads exactly one frame.
     */
    final class ConnectionHeaderReader extends Thread {

      private TcpConnection connection;
      private String name = description;

      ConnectionHeaderReader(String theName) {
        super();
        connection = TcpConnection.this;
        name = theName;
      }

      @Override
      public final void run() {
        try {
          if (connection.socket.isConnected() == false) {
            connection.dispatchClose(new EndpointAddress(connection.remoteAddress));
            return;
          }
          // a header may come in more than one segment; fewer bytes mean the peer closed
          int bytes = connection.socket.getInputStream().readNBytes(connection.header, 0, 6);
          if (bytes < 6) {
            connection.dispatchClose(new EndpointAddress(connection.remoteAddress));
            return;
          }
          ConnectionBodyReader connectionBodyReader = connection.new ConnectionBodyReader(name);
          connectionBodyReader.start();
        } catch (IOException e) {
          // Header read errors are logged and end the connection whatever the listener's running
          // flag says.
          connection.dispatchLog(
            new LogEntry(Calendar.getInstance(),
              name
                + " => "
                + connection.remoteAddress.toString(),
              e.getClass().getName()
                + " "
                + e.getMessage(),
              eLogLevel.Error));

          connection.dispatchClose(new EndpointAddress(connection.remoteAddress));
        }
      }
    }

    /**
     * Reads the body whose length the header gives and hands the full frame to the data handlers.
     * Once it returns, no thread is reading this socket until startReading runs again.
     */
    final class ConnectionBodyReader extends Thread {

      private TcpConnection connection;
      private String name = description;

      ConnectionBodyReader(String theName) {
        super();
        connection = TcpConnection.this;
        name = theName;
      }

      @Override
      public final void run() {
        try {
          if (connection.socket.isConnected() == false) {
            connection.dispatchClose(new EndpointAddress(connection.remoteAddress));
            return;
          }
          // header bytes 4 and 5 hold the length of the rest of the frame
          byte high = connection.header[4];
          int low = connection.header[5];
          if (low < 0) {
            low += 256;
          }
          // header[4] stays a signed byte, so a value of 0x80 or more makes length negative and
          // closes the connection. header[5] is widened to 0..255, so the bytes 0x00 and 0xFA give
          // length 0*256+250 = 250.
          int length = high * 256 + low;
          if (length < 0) {
            connection.dispatchClose(new EndpointAddress(connection.remoteAddress));
            return;
          }
          // A length of 0 gives an empty body: the read returns 0, which is not less than 0, so a
          // header-only packet is still delivered.
          connection.body = new byte[length];
          // reads until the body is complete; a peer that closes first ends the connection
          int bytes = connection.socket.getInputStream().readNBytes(connection.body, 0, length);
          if (bytes < length) {
            connection.dispatchClose(new EndpointAddress(connection.remoteAddress));
            return;
          }
          ReceivedPacket packet = new ReceivedPacket(connection.header, connection.body, connection.remoteAddress);
          // packet.bytes is a collection of Byte objects, and it is copied to a byte array only
          // for the log entry.
          byte[] result = new byte[packet.bytes.size()];
          int i = 0;
          for (Byte b : packet.bytes) {
            result[i++] = b;
          }
          connection.dispatchLog(new LogEntry(Calendar.getInstance(), name + " => " + connection.remoteAddress.toString(), "Incoming Data", result, eLogLevel.Information));

          connection.dispatchData(packet);
        } catch (IOException e) {
          // running is the outer listener's flag, and disconnect clears it before closing sockets.
          // Read failures caused by that shutdown are therefore neither logged nor reported as
          // closes.
          if (running) {
            connection.dispatchLog(new LogEntry(Calendar.getInstance(), name + " => " + connection.remoteAddress.toString(),
              e.getClass().getName() + " " + e.getMessage(), eLogLevel.Error));

            connection.dispatchClose(new EndpointAddress(connection.remoteAddress));
          }
        }
      }
    }

    private String name = description;
    Socket socket = null;
    SocketAddress remoteAddress = null;
    /**
     * startReading reallocates header before each frame, and each body read replaces body, so both
     * hold only the latest frame.
     */
    byte[] header = new byte[6];
    byte[] body = new byte[0];
    private HashMap<UUID, IncomingLogEntryEventHandler> logHandlers = new HashMap<UUID, IncomingLogEntryEventHandler>();
    private ReentrantLock logLock = new ReentrantLock();
    private HashMap<UUID, PacketNotifier> dataHandlers = new HashMap<UUID, PacketNotifier>();
    private ReentrantLock dataLock = new ReentrantLock();
    private HashMap<UUID, AddressNotifier> closeHandlers = new HashMap<UUID, AddressNotifier>();
    private ReentrantLock closeLock = new ReentrantLock();

    TcpConnection(String theClient, Socket theSocket, SocketAddress theAddress) {
      name = theClient;
      socket = theSocket;
      remoteAddress = theAddress;
    }

    /**
     * Log handlers are keyed by getUUID. Adding null or a handler whose UUID is already present
     * does nothing, and removing null or an unknown handler also does nothing.
     */
    final void addLogHandler(IncomingLogEntryEventHandler theHandler) {
      if (null == theHandler) {
        return;
      }
      try {
        logLock.lock();
        if (logHandlers.containsKey(theHandler.getUUID()) == true) {
          return;
        }
        logHandlers.put(theHandler.getUUID(), theHandler);
      } finally {
        logLock.unlock();
      }
    }

    final void removeLogHandler(IncomingLogEntryEventHandler theHandler) {
      if (null == theHandler) {
        return;
      }
      try {
        logLock.lock();
        if (logHandlers.containsKey(theHandler.getUUID()) == false) {
          return;
        }
        logHandlers.remove(theHandler.getUUID());
      } finally {
        logLock.unlock();
      }
    }

    /**
     * Data and close handlers are keyed by getHandlerId and follow the same null and duplicate
     * rules as log handlers.
     */
    final void addDataHandler(PacketNotifier theHandler) {
      if (null == theHandler) {
        return;
      }
      try {
        dataLock.lock();
        if (dataHandlers.containsKey(theHandler.getHandlerId()) == true) {
          return;
        }
        dataHandlers.put(theHandler.getHandlerId(), theHandler);
      } finally {
        dataLock.unlock();
      }
    }

    final void removeDataHandler(PacketNotifier theHandler) {
      if (null == theHandler) {
        return;
      }
      try {
        dataLock.lock();
        if (dataHandlers.containsKey(theHandler.getHandlerId()) == false) {
          return;
        }
        dataHandlers.remove(theHandler.getHandlerId());
      } finally {
        dataLock.unlock();
      }
    }

    final void addCloseHandler(AddressNotifier theCloseHandler) {
      if (null == theCloseHandler) {
        return;
      }
      try {
        closeLock.lock();
        if (closeHandlers.containsKey(theCloseHandler.getHandlerId()) == true) {
          return;
        }
        closeHandlers.put(theCloseHandler.getHandlerId(), theCloseHandler);
      } finally {
        closeLock.unlock();
      }
    }

    final void removeCloseHandler(AddressNotifier theCloseHandler) {
      if (null == theCloseHandler) {
        return;
      }
      try {
        closeLock.lock();
        if (closeHandlers.containsKey(theCloseHandler.getHandlerId()) == false) {
          return;
        }
        closeHandlers.remove(theCloseHandler.getHandlerId());
      } finally {
        closeLock.unlock();
      }
    }

    /**
     * Wraps the entry in a one-element array, as fireIncomingLogEntry takes an array, and calls
     * every log handler while holding logLock.
     */
    final void dispatchLog(LogEntry entry) {
      LogEntry[] args = new LogEntry[1];
      args[0] = entry;
      try {
        logLock.lock();
        for (Map.Entry<UUID, IncomingLogEntryEventHandler> e : logHandlers.entrySet()) {
          IncomingLogEntryEventHandler handler = e.getValue();
          handler.fireIncomingLogEntry(args);
        }
      } finally {
        logLock.unlock();
      }
    }

    /**
     * Logs the close, then passes the address to every close handler, all while holding closeLock.
     * dispatchLog takes logLock inside this, so this path always locks closeLock first, then
     * logLock.
     */
    final void dispatchClose(EndpointAddress address) {
      try {
        closeLock.lock();
        dispatchLog(new LogEntry(Calendar.getInstance(), name + " => " + remoteAddress.toString(), "Connection Close: " + address.getAddress(), eLogLevel.Information));

        for (Map.Entry<UUID, AddressNotifier> e : closeHandlers.entrySet()) {
          AddressNotifier handler = e.getValue();
          handler.notifyAddress(address);
        }
      } finally {
        closeLock.unlock();
      }
    }

    final void dispatchData(ReceivedPacket packet) {
      try {
        dataLock.lock();
        for (Map.Entry<UUID, PacketNotifier> e : dataHandlers.entrySet()) {
          PacketNotifier handler = e.getValue();
          handler.notifyPacket(packet);
        }
      } finally {
        dataLock.unlock();
      }
    }

    /**
     * Returns false if the socket is not connected or any exception occurs. True means only that
     * the header thread was started, not that a frame arrived.
     */
    final boolean startReading() {
      try {
        if (socket.isConnected() == false) {
          return false;
        }
        dispatchLog(new LogEntry(Calendar.getInstance(), name + " => " + remoteAddress.toString(), "Start listen " + remoteAddress.toString(), eLogLevel.Information));

        header = new byte[6];
        ConnectionHeaderReader headerReader = new ConnectionHeaderReader(name);
        headerReader.start();
        return true;
      } catch (Exception e) {
        return false;
      }
    }

    /**
     * Writes the whole array in one call. Any exception is logged and turned into false, and the
     * listener's callers then close the connection.
     */
    final boolean send(byte[] bytesToSend) {
      try {
        dispatchLog(new LogEntry(Calendar.getInstance(), name + " => " + remoteAddress.toString(), "Outgoing", bytesToSend,
                eLogLevel.Information));

        socket.getOutputStream().write(bytesToSend);
        return true;
      } catch (Exception e) {
        dispatchLog(new LogEntry(Calendar.getInstance(), name + " => " + remoteAddress.toString(),
          e.getClass().getName() + " " + e.getMessage(), eLogLevel.Error));

        return false;
      }
    }

    /**
     * Ignores errors from closing the stream and the socket. The finally block always dispatches a
     * close, so handlers still registered hear about it even if closing failed.
     */
    final void close() {
      try {
        try {
          socket.getOutputStream().close();
        } catch (Exception x) {
        }
        try {
          socket.close();
        } catch (Exception x) {
        }
      } finally {
        dispatchClose(new EndpointAddress(remoteAddress));
      }
    }
  }

  private ModbusListenerTCP() {
    super();
    this.description = "ModbusListenerTCP";
  }

  ModbusListenerTCP(String theName, Statistics theStatistics) {
    super();
    this.description = "ModbusListenerTCP";
    this.statistics = theStatistics;
    setName(theName);
    setTypeOfCommunication(eTypeOfCommunication.TCP);
  }

  ModbusListenerTCP(String theName, int thePort, Statistics theStatistics) {
    super();
    this.description = "ModbusListenerTCP";
    this.statistics = theStatistics;
    setName(theName);
    port = thePort;
    setTypeOfCommunication(eTypeOfCommunication.TCP);
  }

  private ServerSocket serverSocket = null;
  /**
   * Default Modbus TCP port, which only the port constructor changes. connect binds to whatever
   * value this holds at that moment.
   */
  private int port = 502;
  /**
   * Keyed by the remote address string. A concurrent map is used because the accept thread adds
   * entries while other threads look them up and remove them.
   */
  private Map<Object, TcpConnection> connections = new java.util.concurrent.ConcurrentHashMap<Object, TcpConnection>();
  private eRegisterMode registerMode = eRegisterMode._16Bit;
  private Statistics statistics = null;
  private ReentrantLock lock = new ReentrantLock();
  /**
   * These three handlers are built around this listener and registered on every accepted
   * connection, so all connections report back to this one listener.
   */
  private AddressNotifier closeHandler = new AddressNotifier(this);
  private PacketNotifier dataHandler = new PacketNotifier(this);
  private IncomingLogEntryEventHandler logHandler = new IncomingLogEntryEventHandler(this);
  /**
   * Volatile because the connection reader threads read it while disconnect clears it on another
   * thread.
   */
  volatile boolean running = false;

  /**
   * Runs disconnect when the object is finalized, then the superclass finalizer even if disconnect
   * throws.
   */
  @Override
  protected final void finalize() throws Throwable {
    try {
      this.disconnect();
    } finally {
      super.finalize();
    }
  }

  /**
   * With the default port this returns LocalPort=502.
   */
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
   * Calling connect on an open listener disconnects it first. If binding the ServerSocket fails,
   * the error is logged and rethrown, and the state stays at opening.
   */
  @Override
  final void connect(eRegisterMode theRegisterMode) throws Exception {
    try {
      if (null != serverSocket) {
        this.disconnect();
      }
      setConnectionState(eConnectionState.opening);
      this.dispatchLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName() + " => " + getName(), "Startup listener", eLogLevel.Information));

      this.dispatchLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName() + " => " + getName(), "LocalPort: " + String.valueOf(port),
              eLogLevel.Information));

      this.registerMode = theRegisterMode;
      serverSocket = new ServerSocket(port);
      setConnectionState(eConnectionState.open);
      running = true;
      // The accept loop has no exit condition. It ends only when accept throws IOException, which
      // closing serverSocket in disconnect causes.
      Thread acceptThread = new Thread() {

        @Override
        public final void run() {
          try {
            for (;;) {
              Socket socket = serverSocket.accept();
              dispatchLogEntry(new LogEntry(Calendar.getInstance(), description + " => " + ModbusListenerTCP.this.getName(),
                "Accept connection " + socket.getRemoteSocketAddress().toString(),
                eLogLevel.Information));

              TcpConnection connection = new TcpConnection(this.getClass().getName(), socket, socket.getRemoteSocketAddress());
              // Handlers are registered before the first read starts, so no frame, log entry or
              // close from the new connection is missed.
              connection.addCloseHandler(closeHandler);
              connection.addLogHandler(logHandler);
              connection.addDataHandler(dataHandler);
              connections.put(socket.getRemoteSocketAddress().toString(), connection);
              boolean result = connection.startReading();
              if (false == result) {
                // close runs while the handlers are still registered, so this listener's close
                // handler is notified before the handlers are removed and the entry, stored under
                // the same address string, is dropped.
                connection.close();
                connection.removeCloseHandler(closeHandler);
                connection.removeLogHandler(logHandler);
                connection.removeDataHandler(dataHandler);
                connections.remove(connection.remoteAddress.toString());
              }
            }
          } catch (IOException exI) {
            System.out.println("--- " + "Interrupt NetworkService-run");
          }
        }
      };
      acceptThread.start();
    } catch (Exception ex) {
      this.dispatchLogEntry(new LogEntry(Calendar.getInstance(), this.getClass().getName() + " => " + getName(),
        ex.getClass().getName() + " " + ex.getMessage(), eLogLevel.Error));

      throw ex;
    }
  }

  /**
   * Resumes reading for the connection stored under id. Reading halts after every frame, so this
   * must be called after each request to receive the next one. An unknown id returns false, and a
   * failed start closes and drops the connection.
   */
  @Override
  final boolean startReading(Object id) {
    if (connections.containsKey(id)) {
      TcpConnection client = connections.get(id);
      boolean result = client.startReading();
      if (!result) {
        client.close();
        client.removeCloseHandler(closeHandler);
        client.removeLogHandler(logHandler);
        client.removeDataHandler(dataHandler);
        connections.remove(client.remoteAddress.toString());
        return false;
      } else {
        return true;
      }
    } else {
      return false;
    }
  }

  /**
   * Builds the reply with the listener's register mode before looking up id, then writes it to
   * that connection. Only a successful send counts toward outgoing bytes. A failed send closes and
   * removes the connection, and an unknown id returns false.
   */
  @Override
  final boolean sendResponse(Object id, ModbusResult theResult) {
    ModbusFrame responseFrame = new ModbusFrame(eTypeOfCommunication.TCP, registerMode);
    responseFrame.buildResponse(theResult);
    if (connections.containsKey(id)) {
      TcpConnection client = connections.get(id);
      boolean result = client.send(responseFrame.getData());
      if (result) {
        statistics.addOutgoingBytes(responseFrame.getData().length);
        return true;
      } else {
        client.close();
        client.removeCloseHandler(closeHandler);
        client.removeLogHandler(logHandler);
        client.removeDataHandler(dataHandler);
        connections.remove(client.remoteAddress.toString());
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Counts the frame's bytes and copies them into a byte array. It then tries to parse a Modbus
   * request, and frames that do not parse become raw requests. Both kinds carry the packet source,
   * as text, in payload.
   */
  @Override
  public final void onPacketReceived(ReceivedPacket packet) {
    ModbusFrame frame = new ModbusFrame(eTypeOfCommunication.TCP, registerMode);
    ModbusRequest request = null;
    statistics.addIncomingBytes(packet.bytes.size());
    byte[] data = new byte[packet.bytes.size()];
    int i = 0;
    for (Byte b : packet.bytes.toArray(new Byte[packet.bytes.size()])) {
      data[i++] = b;
    }
    if (frame.parseRequest(data)) {
      request = ModbusRequestFactory.createRequest(frame, this.registerMode);
      request.payload = packet.source.toString();
    } else {
      request = ModbusRequestFactory.createRawRequest(data);
      request.payload = packet.source.toString();
    }
    this.notifyRequestHandlers(request);
  }

  /**
   * Handlers are removed before client.close() so that the close it dispatches no longer reaches
   * this listener's close handler. The entry is then dropped. Addresses not in the map are
   * ignored.
   */
  @Override
  public final void onConnectionClosed(EndpointAddress address) {
    if (connections.containsKey(address.getAddress().toString())) {
      TcpConnection client = connections.get(address.getAddress().toString());
      client.removeCloseHandler(closeHandler);
      client.removeLogHandler(logHandler);
      client.removeDataHandler(dataHandler);
      client.close();
      connections.remove(address.getAddress().toString());
    }
  }

  /**
   * Holds lock for the whole shutdown, including the half-second pause at the end, so concurrent
   * disconnect calls run one after another.
   */
  @Override
  final void disconnect() {
    try {
      lock.lock();
      try {
        setConnectionState(eConnectionState.closing);
        this.dispatchLogEntry(new LogEntry(Calendar.getInstance(), description + " => " + getName(), "shutdown listener", eLogLevel.Information));

        // Cleared before any socket closes, so reader threads that fail on the closed sockets stay
        // silent.
        this.running = false;

        if (null != this.serverSocket) {
          try {
            this.serverSocket.close();
          } catch (IOException e) {
          }
        }

        // close removes each connection from the map, so the loop runs over a copy.
        for (TcpConnection conn : new java.util.ArrayList<TcpConnection>(this.connections.values())) {
          conn.close();
        }
        this.connections.clear();
      } catch (Exception e) {
        this.connections.clear();
      } finally {
        // The map ends up empty whether or not closing a connection throws.
        this.connections.clear();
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
