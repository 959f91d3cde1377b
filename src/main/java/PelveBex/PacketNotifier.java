package PelveBex;

import java.util.UUID;

/**
 * Passes received packets to a listener and carries a random UUID.
 */
final class PacketNotifier
{
    private iPortStateEvent target;
    private UUID handlerId = UUID.randomUUID();

    PacketNotifier(iPortStateEvent listener)
    {
        this.target = listener;
    }

    final void notifyPacket(ReceivedPacket pack)
    {
        // A null listener makes notification a no-op.
        if (target != null)
            target.onPacketReceived(pack);
    }

    /**
     * Gets the Id of this notifier
     * @return Id as {@link UUID}
     */
    public final UUID getHandlerId()
    {
        return this.handlerId;
    }
}
