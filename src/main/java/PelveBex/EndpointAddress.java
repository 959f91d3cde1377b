package PelveBex;

import java.net.SocketAddress;

/**
 * Wraps a socket address, which may be null.
 */
final class EndpointAddress
{
    /**
     * Create new instance.
     */
    EndpointAddress(SocketAddress address)
    {
        this.address = address;
    }

    private SocketAddress address = null;


    /**
     * This method returns the address.
     *
     * @return address
     */
    final SocketAddress getAddress()
    {
        return address;
    }
}
