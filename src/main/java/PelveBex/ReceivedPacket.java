package PelveBex;

import java.net.SocketAddress;
import java.util.ArrayList;

/**
 * Joins two byte arrays, first then second, into one byte list along with the sender address.
 */
final class ReceivedPacket
{
    ReceivedPacket(byte[] data, byte[] data2, SocketAddress source)
    {
        for (byte currByte :// for each byte
                data)
        {
            // add byte to buffer
            bytes.add(currByte);
        }

        for (byte currByte :// for each byte
                data2)
        {
            // add byte to buffer
            bytes.add(currByte);
        }

        this.source = source;
    }

    ArrayList<Byte> bytes = new ArrayList<>();
    SocketAddress source = null;
}
