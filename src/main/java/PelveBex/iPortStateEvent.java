package PelveBex;

/**
 * Callback that is handed a received packet.
 */
interface iPortStateEvent {

    /**
     * Receives the packet that accompanies a port state change.
     */
    void onPortStateChanged(ReceivedPacket packet);

}
