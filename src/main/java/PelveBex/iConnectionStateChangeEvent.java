/*
 * Callback that receives the new connection state each time it changes.
 */
package PelveBex;

import PelveBex.Enums.eConnectionState;

public interface iConnectionStateChangeEvent
{
    void On_ConnectionStateChange(eConnectionState state);
}
