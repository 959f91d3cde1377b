package PelveBex;

import java.net.SocketAddress;
import java.util.ArrayList;

/**
 * Joins a frame's header and body into one byte list along with the sender address.
 */
final class ReceivedPacket
{
    ReceivedPacket(byte[] header, byte[] body, SocketAddress source)
    {
        for (byte currByte : header)
        {
            // add byte to buffer
            bytes.add(currByte);
        }

        for (byte currByte : body)
        {
            // add byte to buffer
            bytes.add(currByte);
        }

        this.source = source;
    }

    ArrayList<Byte> bytes = new ArrayList<>();
    SocketAddress source = null;
}
