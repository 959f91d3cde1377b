package PelveBex;

import java.util.List;
import java.util.UUID;

/**
 * Wraps a change listener with a random UUID that serves as its identity for registration and
 * removal.
 */
public class DataStoreItemChangeEventHandler {

    private iDataStoreItemChangeEvent listener;
    private UUID uuid = UUID.randomUUID();

    public UUID getUUID() {
        return uuid;
    }

    public DataStoreItemChangeEventHandler(iDataStoreItemChangeEvent listener) {
        this.listener = listener;
    }

    /**
     * A null listener makes firing a no-op instead of throwing.
     */
    final void fireDataStoreItemChange(List<DataStoreItemChangeArg> args) {
        if (this.listener != null) {
            this.listener.OnDataStoreItemChange(args);
        }
    }
}
