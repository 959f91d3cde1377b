package PelveBex;

import PelveBex.Enums.eOperationFunction;

/**
 * Result of a comm event counter request, carrying status and event count as 16-bit values.
 */
public class CommEventCounterResult extends OperationResult {

    CommEventCounterResult() {
    }

    /**
     * Copies the function and slave ID from the request so the result can be matched to it.
     */
    CommEventCounterResult(OperationRequest request) {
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
     * Status must fit an unsigned 16-bit register, so 0 to 65535 is accepted and anything else
     * throws.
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
     * The event count is also a 16-bit value; 65536 or a negative value throws.
     */
    final void setEventCount(int eventCount) {
        if (eventCount < 0 || eventCount > 65535) {
            throw new IllegalArgumentException("The desired EventCount is out of range! There are only values between 0 and 65535 allowed.");
        }
        this.eventCount = eventCount;
    }

}
