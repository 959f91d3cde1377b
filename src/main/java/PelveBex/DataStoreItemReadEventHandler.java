package PelveBex;

import java.util.List;
import java.util.UUID;

/**
 * Wraps a read listener with a random UUID used as its key when registered.
 */
public class DataStoreItemReadEventHandler {

    private iDataStoreItemReadEvent listener;
    private UUID uuid = UUID.randomUUID();

    public UUID getUUID() {
        return uuid;
    }

    public DataStoreItemReadEventHandler(iDataStoreItemReadEvent listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no listener is set.
     */
    final void fireDataStoreItemRead(List<DataStoreItemReadArg> args) {
        if (this.listener != null) {
            this.listener.OnDataStoreItemRead(args);
        }
    }
}
