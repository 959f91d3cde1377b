package PelveBex;

import PelveBex.Enums.eConnectionState;

import java.util.UUID;

/**
 * A Infoclass for the PortStateChangeEvent.
 */
public class PortStateEventHandler {

	/**
	 * Holds a reference to a class connected to this state change event handler.
	 */
	private iConnectionStateChangeEvent connectionStateListener;
	
	/**
	 * Each handler gets a fresh random id, so two handlers that wrap the same listener are still
	 * registered separately.
	 */
	private UUID handlerId = UUID.randomUUID();
	
	public PortStateEventHandler(iConnectionStateChangeEvent h) {
		connectionStateListener = h;
	}

	/**
	 * Notifies the events handler.
	 */
	final void notifyStateChange(eConnectionState e) {
		// A handler built with a null listener is accepted and does nothing when notified.
		if (this.connectionStateListener != null)
			this.connectionStateListener.On_ConnectionStateChange(e);
	}

	/**
	 * Gets the UUID from this handler. This is used later to identify a Handler for
	 * removal.
	 * 
	 * 
	 */
	public UUID getUUID() {
		return handlerId;
	}
}
