package PelveBex;

import java.util.UUID;

/**
 * Forwards incoming requests to a listener and carries a random UUID.
 */
final class MessageNotifier
{
    private iIncomingMessageEvent target;
    private UUID handlerId = UUID.randomUUID();

    MessageNotifier(iIncomingMessageEvent listener)
    {
        this.target = listener;
    }

    final void forwardMessage(Object sender, ModbusRequest request)
    {
        // A null listener makes forwarding a no-op.
        if (target != null)
            target.OnIncommingMessage(sender, request);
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
