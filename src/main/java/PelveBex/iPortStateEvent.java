package PelveBex;

/**
 * Callback that is handed a received packet.
 */
interface iPortStateEvent {

    /**
     * Receives a packet read from a connection.
     */
    void onPacketReceived(ReceivedPacket packet);

}
