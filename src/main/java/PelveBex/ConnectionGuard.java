package PelveBex;

/**
 * Regelt die automatische Trennung der Verbindung zum Client
 */
final class ConnectionGuard {
    boolean running = false;
    private ModbusConnector connector;
    private Thread worker;


    /**
     * This constructor always throws; a guard needs a connector to watch.
     */
    ConnectionGuard() throws Exception {
        throw new Exception("please use connection_control(PLCcomDevice Device)");
    }

    ConnectionGuard(ModbusConnector Device) {
        connector = Device;
    }


    /**
     * Startet den Automatischen watchdog welcher die connection automatisch nach einer bestimmten Zeit trennt.
     */
    final void start() {
        // Resetting and restarting the idle timer first makes the idle time, read through
        // elapsedMillis(), count from this call.
        connector.idleTimer.reset();
        connector.idleTimer.start();

        if (running == false && (worker == null || worker.getState() != Thread.State.RUNNABLE)) {
            worker = new Thread() {
                @Override
                public final void run() {
                    while (running == true) {
                        try {
                            // The idle check and the disconnect run under the connector lock, so
                            // they do not overlap other work that holds it.
                            connector.lock.lock();
                            if (connector.idleTimer.elapsedMillis() > connector.getMaxIdleTime()) {
                                connector.disconnect();
                                running = false;
                                break;
                            }
                        } finally {
                            connector.lock.unlock();
                        }
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    // Reached after an idle timeout and after stop(); the isConnected check avoids
                    // a second disconnect after a timeout.
                    if (connector.isConnected())
                        connector.disconnect();
                }
            };
            // Set before start() so the new thread does not see false and leave its loop at once.
            running = true;
            worker.start();
        }
    }

    /**
     * Stoppt den Automatischen watchdog welcher die Connection zum Client nach einer bestimmten Zeit trennt.
     */
    final void stop() {
        running = false;
        try {
            // Waits 300 ms so the worker, which polls every 20 ms, can see running == false and
            // leave its loop before being interrupted.
            Thread.sleep(300);
        } catch (InterruptedException ignored) {
        }
        if (worker != null)
            worker.interrupt();
    }

    @Override
    protected final void finalize() throws Throwable {
        try {
            running = false;
        } finally {
            super.finalize();
        }
    }
}
