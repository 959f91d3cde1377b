package PelveBex;

/**
*  A callback for incoming data request must be implemented to use this handler
*/
interface iIncomingMessageEvent {

    /**
     * Called with the sender and the decoded request for each incoming data request.
     */
    void OnIncommingMessage(Object sender, ModbusRequest request);

}
