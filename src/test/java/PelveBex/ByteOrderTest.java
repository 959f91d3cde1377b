package PelveBex;

import PelveBex.Enums.eByteOrder;
import PelveBex.Enums.eWriteFunction;
import PelveBex.UnsignedDatatypes.UBuilder;
import PelveBex.UnsignedDatatypes.ULong;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class ByteOrderTest {

    private static WriteRequest request(eByteOrder order) {
        WriteRequest request = new WriteRequest(1, eWriteFunction.F16_Write_Multiple_Registers, 0);
        request.setByteOrder(order);
        return request;
    }

    @Test
    void everyTypeWrittenReadsBackInEveryByteOrder() throws Exception {
        // The value lies above Long.MAX_VALUE, so the top bit of the unsigned long is exercised.
        ULong bigULong = UBuilder.createUlong("18446744073709551000");
        for (eByteOrder order : eByteOrder.values()) {
            WriteRequest w = request(order);
            // The values lie back to back, so the offsets read below follow their sizes. A change
            // in any value's size shifts every later offset.
            w.addShort((short) -12345);
            w.addUShort(54321);
            w.addInteger(-123456789);
            // The value lies above Integer.MAX_VALUE, so the sign bit of the unsigned int is
            // exercised.
            w.addUInteger(3000000000L);
            w.addLong(-1234567890123L);
            w.addULong(bigULong);
            w.addFloat(1.5f);
            w.addDouble(-2.25);
            w.addPLC_BCD16((short) 1234);
            // 99999999 is the largest value eight BCD digits can hold.
            w.addPLC_BCD32(99999999);
            w.addString("AB");
            w.addPLC_BCD32Range(new int[]{80000000});
            byte[] b = w.getByteData();
            assertEquals(-12345, core.readShort(0, b, order), order.toString());
            assertEquals(54321, core.readUShort(2, b, order).intValue(), order.toString());
            assertEquals(-123456789, core.readInt(4, b, order), order.toString());
            assertEquals(3000000000L, core.readUInt(8, b, order).longValue(), order.toString());
            assertEquals(-1234567890123L, core.readLong(12, b, order), order.toString());
            assertEquals(bigULong, core.readULong(20, b, order), order.toString());
            assertEquals(1.5f, core.readFloat(28, b, order), order.toString());
            assertEquals(-2.25, core.readDouble(32, b, order), order.toString());
            assertEquals(1234, core.readBcd16(40, b, order), order.toString());
            assertEquals(99999999, core.readBcd32(42, b, order), order.toString());
            // The string is read without a byte order and is expected at offset 46 in every order.
            assertEquals("AB", core.readString(46, 2, b, StandardCharsets.US_ASCII));
            assertEquals(80000000, core.readBcd32(48, b, order), order.toString());
        }
    }

    @Test
    void abcdIsBigEndianOnTheWire() {
        WriteRequest w = request(eByteOrder.AB_CD);
        w.addInteger(0x12345678);
        w.addFloat(1.5f);
        // AB_CD puts the most significant byte first: 0x12345678, then 1.5f as its bit pattern
        // 0x3FC00000.
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78, 0x3F, (byte) 0xC0, 0, 0}, w.getByteData());
    }
}
