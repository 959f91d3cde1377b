package PelveBex;

import java.util.UUID;

/**
 * Wraps a log entry listener with a random UUID used as its identity.
 */
public class IncomingLogEntryEventHandler {

    private iIncomingLogEntryEvent listener;
    private UUID uuid = UUID.randomUUID();

    public UUID getUUID() {
        return uuid;
    }

    public IncomingLogEntryEventHandler(iIncomingLogEntryEvent listener) {
        this.listener = listener;
    }

    /**
     * Forwards the whole batch of entries; a null listener makes this a no-op.
     */
    final void fireIncomingLogEntry(LogEntry[] entries) {
        if (this.listener != null) {
            this.listener.OnIncomingLogEntry(entries);
        }
    }
}
