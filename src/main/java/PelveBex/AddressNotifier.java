package PelveBex;

import java.util.UUID;

/**
 * Forwards close notifications to a listener and carries a random UUID for identification.
 */
final class AddressNotifier
{
    private ConnectionCloseListener target;
    private UUID handlerId = UUID.randomUUID();

    AddressNotifier(ConnectionCloseListener target)
    {
        this.target = target;
    }

    final void notifyAddress(EndpointAddress addressToClose)
    {
        // A null target makes notification a no-op.
        if (target != null)
            target.onConnectionClosed(addressToClose);
    }

    /**
     * Gets the Id of this notifier
     *
     * @return Id as {@link UUID}
     */
    public final UUID getHandlerId()
    {
        return this.handlerId;
    }
}
