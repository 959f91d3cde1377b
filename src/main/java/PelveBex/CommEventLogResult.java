package PelveBex;

import PelveBex.Enums.eOperationFunction;

/**
 * Result of a comm event log request: status, event count, message count and the raw event bytes.
 */
public class CommEventLogResult extends OperationResult {

    /**
     * Takes the function and slave ID from the request it answers.
     */
    CommEventLogResult(OperationRequest request) {
        this.function = request.getFunction().asOperationFunction();
        this.slaveID = request.getSlaveID();
    }

    private eOperationFunction function;

    public eOperationFunction getFunction() {
        return function;
    }

    private int status = 0;

    public int getStatus() {
        return status;
    }

    /**
     * Accepts only 0 to 65535, the range of one 16-bit register.
     */
    final void setStatus(int status) {
        if (status < 0 || status > 65535) {
            throw new IllegalArgumentException("The desired Status is out of range! There are only values between 0 and 65535 allowed.");
        }
        this.status = status;
    }

    private int eventCount = 0;

    public int getEventCount() {
        return eventCount;
    }

    /**
     * Same 16-bit range as the status; out-of-range values throw rather than being truncated.
     */
    final void setEventCount(int eventCount) {
        if (eventCount < 0 || eventCount > 65535) {
            throw new IllegalArgumentException("The desired EventCount is out of range! There are only values between 0 and 65535 allowed.");
        }
        this.eventCount = eventCount;
    }

    private int messageCount = 0;

    public int getMessageCount() {
        return messageCount;
    }

    /**
     * The message count is bounded to 0 to 65535 like the other counters.
     */
    final void setMessageCount(int messageCount) {
        if (messageCount < 0 || messageCount > 65535) {
            throw new IllegalArgumentException("The desired MessageCount is out of range! There are only values between 0 and 65535 allowed.");
        }
        this.messageCount = messageCount;
    }

    /**
     * Starts empty, so callers get a zero-length array rather than null when no events were set.
     */
    private byte[] events = new byte[0];

    public byte[] getEvents() {
        return events;
    }

    final void setEvents(byte[] events) {
        this.events = events;
    }

}
