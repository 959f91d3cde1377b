/*
 * Static helpers decode typed values from a byte buffer and compute buffer and register sizes for
 * data types. Each read method checks that the requested bytes exist at the given position and
 * copies them into a private array, so the caller's buffer is never reordered. It permutes that
 * copy according to eByteOrder and builds the value, either through ModbusRequestFactory or with
 * local shifts. The bit, size and count helpers are plain arithmetic with no shared state. A
 * nested checker turns the result of ModbusRequestFactory.checkLicense into a flag and a message
 * text.
 */
package PelveBex;

import PelveBex.Enums.eByteOrder;
import PelveBex.Enums.eDataType;
import PelveBex.UnsignedDatatypes.UBuilder;
import PelveBex.UnsignedDatatypes.UInteger;
import PelveBex.UnsignedDatatypes.ULong;
import PelveBex.UnsignedDatatypes.UShort;

import java.nio.charset.Charset;

public class core {
	
    /**
     * Maps a signed byte to its 0..255 value by adding 256 to negative inputs, e.g. -1 gives 255
     * and -128 gives 128; non-negative bytes pass through unchanged.
     */
    static int toUnsigned(byte data) {
	    int rVal = data;
	    if (data < 0)
	        rVal = 256 + data;
	    return rVal;
    }

    /**
     * Tests one bit of a value that must lie in 0..255; bit must be at most 7, and any
     * out-of-range value or bit yields false rather than an exception. Example: data 0x05 with bit
     * 2 masks with 1 << 2 = 4 and returns true.
     */
    static boolean getBit(int data, byte bit) {
        byte newBit;
        if (((newBit = (byte) (bit + 1)) <= 8) && data <= 0xff && data >= 0)
            return (data & 1 << newBit - 1) != 0;
        else //ungültiges Bit oder out of range
            return false;
    }

    /**
     * ORs in the single bit 0..7 and returns the new byte; any other bit index returns data
     * unchanged. For bit 7 the mask (byte)0x80 is -128, so setting it on 0x01 gives (byte)0x81.
     */
    static byte setBit(byte data, int bit) {
        if (bit < 8 && bit >= 0)
            return (byte) (data | (byte) (1 << bit));
        else
            return data;
    }

    /**
     * Reads two bytes at pos as a signed 16-bit value. Only AB_CD and CD_AB reverse the pair;
     * every other order keeps the raw byte order.
     */
    static short readShort(final int pos, final byte[] src, eByteOrder order) throws Exception {

        // The check covers only the upper bound; a negative pos passes here and then fails in
        // System.arraycopy with an IndexOutOfBoundsException.
        if (pos + 2 > src.length)
            throw new IllegalArgumentException("Not enough data in buffer at spec. position!"
                    + System.getProperty("line.separator")
                    + "You try to read too many bytes from buffer, Please note function 'dataAvailable'");

        byte rawdata[] = new byte[2];
        System.arraycopy(src, pos, rawdata, 0, 2);
        switch (order) {
            case AB_CD:
            case CD_AB:
                rawdata = ModbusRequestFactory.reverseBytes(rawdata);
                break;
            default:
                break;
        }

        if (rawdata.length < 2)
            throw new IllegalArgumentException("The length of the byte array must be at least 8 bytes long.");

        // Assembles the value with rawdata[0] as the low byte. Example: src {0x12, 0x34} with
        // AB_CD is reversed to {0x34, 0x12} and gives 0x1234; with BA_DC it stays as is and gives
        // 0x3412.
        return (short) ((255 & rawdata[0]) | (255 & rawdata[1]) << 8);
    }

    /**
     * Reads four bytes at pos as a signed 32-bit value, reordering the copy first and then handing
     * it to ModbusRequestFactory.readInt at offset 0.
     */
    static int readInt(final int pos, final byte[] src, eByteOrder order) throws Exception {

        if (pos + 4 > src.length)
            throw new IllegalArgumentException("Not enough data in buffer at spec. position!"
                    + System.getProperty("line.separator")
                    + "You try to read too many bytes from buffer, Please note function 'dataAvailable'");

        byte rawdata[] = new byte[4];
        System.arraycopy(src, pos, rawdata, 0, 4);
        // AB_CD reverses all four bytes. BA_DC swaps the two 16-bit words but keeps the byte order
        // inside each word, so A B C D becomes C D A B. CD_AB swaps the bytes inside each word, so
        // A B C D becomes B A D C. DC_BA and any other order leave the copy untouched.
        switch (order) {
            case AB_CD:
                rawdata = ModbusRequestFactory.reverseBytes(rawdata);
                break;
            case BA_DC:
                byte[] rawDataTmp = new byte[4];
                rawDataTmp[0] = rawdata[2];
                rawDataTmp[1] = rawdata[3];
                rawDataTmp[2] = rawdata[0];
                rawDataTmp[3] = rawdata[1];
                rawdata = rawDataTmp;
                break;
            case CD_AB:
                rawDataTmp = new byte[4];
                rawDataTmp[0] = rawdata[1];
                rawDataTmp[1] = rawdata[0];
                rawDataTmp[2] = rawdata[3];
                rawDataTmp[3] = rawdata[2];
                rawdata = rawDataTmp;
                break;
            case DC_BA:
                break;
            default:
                break;
        }

        return ModbusRequestFactory.readInt(rawdata, 0);
    }

    /**
     * Same bounds check and four-byte permutation as readInt, but the reordered bytes are decoded
     * by ModbusRequestFactory.readUInteger into an unsigned wrapper.
     */
    static UInteger readUInt(final int pos, final byte[] src, eByteOrder order) throws Exception {

        if (pos + 4 > src.length)
            throw new IllegalArgumentException("Not enough data in buffer at spec. position!"
                    + System.getProperty("line.separator")
                    + "You try to read too many bytes from buffer, Please note function 'dataAvailable'");

        byte rawdata[] = new byte[4];
        System.arraycopy(src, pos, rawdata, 0, 4);
        switch (order) {
            case AB_CD:
                rawdata = ModbusRequestFactory.reverseBytes(rawdata);
                break;
            case BA_DC:
                byte[] rawDataTmp = new byte[4];
                rawDataTmp[0] = rawdata[2];
                rawDataTmp[1] = rawdata[3];
                rawDataTmp[2] = rawdata[0];
                rawDataTmp[3] = rawdata[1];
                rawdata = rawDataTmp;
                break;
            case CD_AB:
                rawDataTmp = new byte[4];
                rawDataTmp[0] = rawdata[1];
                rawDataTmp[1] = rawdata[0];
                rawDataTmp[2] = rawdata[3];
                rawDataTmp[3] = rawdata[2];
                rawdata = rawDataTmp;
                break;
            case DC_BA:
                break;
            default:
                break;
        }

        return ModbusRequestFactory.readUInteger(rawdata, 0);
    }

    /**
     * Two-byte unsigned counterpart of readShort: AB_CD and CD_AB reverse the pair, and the result
     * comes from ModbusRequestFactory.readUShort.
     */
    static UShort readUShort(final int pos, final byte[] src, eByteOrder order) throws Exception {
        if (pos + 2 > src.length)
            throw new IllegalArgumentException("Not enough data in buffer at spec. position!"
                    + System.getProperty("line.separator")
                    + "You try to read too many bytes from buffer, Please note function 'dataAvailable'");

        byte rawdata[] = new byte[2];
        System.arraycopy(src, pos, rawdata, 0, 2);
        switch (order) {
            case AB_CD:
            case CD_AB:
                rawdata = ModbusRequestFactory.reverseBytes(rawdata);
                break;
            default:
                break;
        }

        return ModbusRequestFactory.readUShort(rawdata, 0);
    }

    /**
     * Copies len bytes from pos and decodes them with the given charset; no byte order applies to
     * text. A len of 0 with pos within the buffer yields an empty string.
     */
    static String readString(final int pos, final int len, final byte[] src, Charset encoding) {
        if (pos + len > src.length)
            throw new IllegalArgumentException("Not enough Data in Buffer at spec. Position!"
                    + System.getProperty("line.separator")
                    + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        byte[] rawdata = new byte[len];
        System.arraycopy(src, pos, rawdata, 0, len);
        return new String(rawdata, encoding);
    }

    /**
     * Reinterprets four reordered bytes as an IEEE 754 float. The permutation matches readInt, so
     * the same source bytes and order give the same bit pattern that readInt would return as an
     * int.
     */
    static float readFloat(final int pos, final byte[] src, eByteOrder order) throws Exception {
        if (pos + 4 > src.length)
            throw new IllegalArgumentException("Not enough data in buffer at current position!"
                    + System.getProperty("line.separator")
                    + "You try to read too many bytes from buffer, Please note function 'dataAvailable'");

        byte rawdata[] = new byte[4];
        System.arraycopy(src, pos, rawdata, 0, 4);
        switch (order) {
            case AB_CD:
                rawdata = ModbusRequestFactory.reverseBytes(rawdata);
                break;
            case BA_DC:
                byte[] rawDataTmp = new byte[4];

                rawDataTmp[0] = rawdata[2];
                rawDataTmp[1] = rawdata[3];
                rawDataTmp[2] = rawdata[0];
                rawDataTmp[3] = rawdata[1];
                rawdata = rawDataTmp;
                break;
            case CD_AB:
                rawDataTmp = new byte[4];

                rawDataTmp[0] = rawdata[1];
                rawDataTmp[1] = rawdata[0];
                rawDataTmp[2] = rawdata[3];
                rawDataTmp[3] = rawdata[2];
                rawdata = rawDataTmp;
                break;
            case DC_BA:
                break;
            default:
                break;
        }

        if (rawdata.length < 4)
            throw new IllegalArgumentException("The length of the byte array must be at least 4 bytes long.");

        // Float.intBitsToFloat keeps the bits as they are, so an integer read with a NaN or
        // infinity pattern comes back as that special float value rather than failing.
        return Float.intBitsToFloat(ModbusRequestFactory.readInt(rawdata, 0));
    }

    /**
     * Reads eight bytes at pos as an IEEE 754 double. The copy is reordered per word as in the
     * 32-bit readers, and then the 64 bits go through ModbusRequestFactory.readLong.
     */
    static double readDouble(final int pos, final byte[] src, eByteOrder order) throws Exception {
        if (pos + 8 > src.length)
            throw new IllegalArgumentException("Not enough data in buffer at current position!"
                    + System.getProperty("line.separator")
                    + "You try to read too many bytes from buffer, Please note function 'dataAvailable'");

        byte rawdata[] = new byte[8];
        System.arraycopy(src, pos, rawdata, 0, 8);
        switch (order) {
            case AB_CD:
                rawdata = ModbusRequestFactory.reverseBytes(rawdata);
                break;
            // For eight bytes BA_DC swaps the two 16-bit words within each 4-byte half
            // independently, so A B C D E F G H becomes C D A B G H E F; the two halves themselves
            // stay in place.
            case BA_DC:
                byte[] rawDataTmp = new byte[8];

                rawDataTmp[0] = rawdata[2];
                rawDataTmp[1] = rawdata[3];
                rawDataTmp[2] = rawdata[0];
                rawDataTmp[3] = rawdata[1];
                rawDataTmp[4] = rawdata[6];
                rawDataTmp[5] = rawdata[7];
                rawDataTmp[6] = rawdata[4];
                rawDataTmp[7] = rawdata[5];
                rawdata = rawDataTmp;
                break;
            // CD_AB swaps the bytes of each of the four 16-bit words, so A B C D E F G H becomes B
            // A D C F E H G.
            case CD_AB:
                rawDataTmp = new byte[8];

                rawDataTmp[0] = rawdata[1];
                rawDataTmp[1] = rawdata[0];
                rawDataTmp[2] = rawdata[3];
                rawDataTmp[3] = rawdata[2];
                rawDataTmp[4] = rawdata[5];
                rawDataTmp[5] = rawdata[4];
                rawDataTmp[6] = rawdata[7];
                rawDataTmp[7] = rawdata[6];
                rawdata = rawDataTmp;
                break;
            case DC_BA:
                break;
            default:
                break;
        }

        if (rawdata.length < 8)
            throw new IllegalArgumentException("The length of the byte array must be at least 8 bytes long.");

        // Double.longBitsToDouble keeps the 64 bits unchanged, so any bit pattern, including NaN
        // encodings, maps to a double without error.
        return Double.longBitsToDouble(ModbusRequestFactory.readLong(rawdata, 0));
    }

    /**
     * Signed 64-bit read using the same eight-byte permutation as readDouble, and returning the
     * raw long from ModbusRequestFactory.readLong.
     */
    static long readLong(final int pos, final byte[] src, eByteOrder order) throws Exception {
        if (pos + 8 > src.length)
            throw new IllegalArgumentException("Not enough data in buffer at current position!"
                    + System.getProperty("line.separator")
                    + "You try to read too many bytes from buffer, Please note function 'dataAvailable'");

        byte rawdata[] = new byte[8];
        System.arraycopy(src, pos, rawdata, 0, 8);
        switch (order) {
            case AB_CD:
                rawdata = ModbusRequestFactory.reverseBytes(rawdata);
                break;
            case BA_DC:
                byte[] rawDataTmp = new byte[8];

                rawDataTmp[0] = rawdata[2];
                rawDataTmp[1] = rawdata[3];
                rawDataTmp[2] = rawdata[0];
                rawDataTmp[3] = rawdata[1];
                rawDataTmp[4] = rawdata[6];
                rawDataTmp[5] = rawdata[7];
                rawDataTmp[6] = rawdata[4];
                rawDataTmp[7] = rawdata[5];
                rawdata = rawDataTmp;
                break;
            case CD_AB:
                rawDataTmp = new byte[8];

                rawDataTmp[0] = rawdata[1];
                rawDataTmp[1] = rawdata[0];
                rawDataTmp[2] = rawdata[3];
                rawDataTmp[3] = rawdata[2];
                rawDataTmp[4] = rawdata[5];
                rawDataTmp[5] = rawdata[4];
                rawDataTmp[6] = rawdata[7];
                rawDataTmp[7] = rawdata[6];
                rawdata = rawDataTmp;
                break;
            case DC_BA:
                break;
            default:
                break;
        }
        return ModbusRequestFactory.readLong(rawdata, 0);
    }

    /**
     * Unsigned 64-bit read that, unlike readLong, assembles the bits locally and then wraps them
     * with UBuilder.createUlong.
     */
    static ULong readULong(final int pos, final byte[] src, eByteOrder order) throws Exception {
        if (pos + 8 > src.length)
            throw new IllegalArgumentException("Not enough data in buffer at current position!"
                    + System.getProperty("line.separator")
                    + "You try to read too many bytes from buffer, Please note function 'dataAvailable'");

        byte rawdata[] = new byte[8];
        System.arraycopy(src, pos, rawdata, 0, 8);
        switch (order) {
            case AB_CD:
                rawdata = ModbusRequestFactory.reverseBytes(rawdata);
                break;
            case BA_DC:
                byte[] rawDataTmp = new byte[8];

                rawDataTmp[0] = rawdata[2];
                rawDataTmp[1] = rawdata[3];
                rawDataTmp[2] = rawdata[0];
                rawDataTmp[3] = rawdata[1];
                rawDataTmp[4] = rawdata[6];
                rawDataTmp[5] = rawdata[7];
                rawDataTmp[6] = rawdata[4];
                rawDataTmp[7] = rawdata[5];
                rawdata = rawDataTmp;
                break;
            case CD_AB:
                rawDataTmp = new byte[8];

                rawDataTmp[0] = rawdata[1];
                rawDataTmp[1] = rawdata[0];
                rawDataTmp[2] = rawdata[3];
                rawDataTmp[3] = rawdata[2];
                rawDataTmp[4] = rawdata[5];
                rawDataTmp[5] = rawdata[4];
                rawDataTmp[6] = rawdata[7];
                rawDataTmp[7] = rawdata[6];
                rawdata = rawDataTmp;
                break;
            case DC_BA:
                break;
            default:
                break;
        }

        if (rawdata.length < 8)
            throw new IllegalArgumentException("The length of the byte array must be at least 8 bytes long.");

        // Builds the value with rawdata[0] as the least significant byte. Example: AB_CD reverses
        // the copy, so src bytes 01 02 03 04 05 06 07 08 give 0x0102030405060708. With DC_BA the
        // same bytes give 0x0807060504030201.
        long value = ((long) (255 & rawdata[7]) << 56)
                | ((long) (255 & rawdata[6]) << 48)
                | ((long) (255 & rawdata[5]) << 40)
                | ((long) (255 & rawdata[4]) << 32)
                | ((long) (255 & rawdata[3]) << 24)
                | ((long) (255 & rawdata[2]) << 16)
                | ((long) (255 & rawdata[1]) << 8)
                | (255 & rawdata[0]);

        return UBuilder.createUlong(value);
    }

    /**
     * Decodes eight packed BCD digits, two per byte, after the same four-byte reordering as
     * readInt. The result fits in an int, since at most 99 * 1000000 + 99 * 10000 + 99 * 100 + 99
     * = 99999999.
     */
    static long readBcd32(final int pos, final byte[] src, eByteOrder order) {
        if (pos + 4 > src.length)
            throw new IllegalArgumentException("Not enough data in buffer at current position!"
                    + System.getProperty("line.separator")
                    + "You try to read too many bytes from buffer, Please note function 'dataAvailable'");

        byte rawdata[] = new byte[4];
        System.arraycopy(src, pos, rawdata, 0, 4);
        switch (order) {
            case AB_CD:
                rawdata = ModbusRequestFactory.reverseBytes(rawdata);
                break;
            case BA_DC:
                byte[] rawDataTmp = new byte[4];
                rawDataTmp[0] = rawdata[2];
                rawDataTmp[1] = rawdata[3];
                rawDataTmp[2] = rawdata[0];
                rawDataTmp[3] = rawdata[1];
                rawdata = rawDataTmp;
                break;
            case CD_AB:
                rawDataTmp = new byte[4];
                rawDataTmp[0] = rawdata[1];
                rawDataTmp[1] = rawdata[0];
                rawDataTmp[2] = rawdata[3];
                rawDataTmp[3] = rawdata[2];
                rawdata = rawDataTmp;
                break;
            case DC_BA:
                break;
            default:
                break;
        }

        // After reordering, rawdata[3] holds the most significant digit pair and rawdata[0] the
        // least. Example: {0x78, 0x56, 0x34, 0x12} gives 12 * 1000000 + 34 * 10000 + 56 * 100 + 78
        // = 12345678. Masking with 0x0f after the shift cancels sign extension for bytes of 0x80
        // and above. Nibbles above 9 are not rejected: 0x1A counts as 1 * 10 + 10 = 20.
        int t = ((rawdata[3] & 0x0f) + 10 * ((rawdata[3] >> 4) & 0x0f)) * 1000000;
        t = t + (((rawdata[2] & 0x0f) + 10 * ((rawdata[2] >> 4) & 0x0f)) * 10000);
        t = t + (((rawdata[1] & 0x0f) + 10 * ((rawdata[1] >> 4) & 0x0f)) * 100);
        t = t + (((rawdata[0] & 0x0f) + 10 * ((rawdata[0] >> 4) & 0x0f)));
        return t;
    }

    /**
     * Decodes four BCD digits from two bytes. AB_CD and CD_AB reverse the pair, so the byte at pos
     * then supplies the hundreds.
     */
    static int readBcd16(final int pos, final byte[] src, eByteOrder order) {
        if (pos + 2 > src.length)
            throw new IllegalArgumentException("Not enough Data in Buffer at current Position!"
                    + System.getProperty("line.separator")
                    + "You try to read too many bytes from buffer, Please note function 'DataAvailable'");

        byte rawdata[] = new byte[2];
        System.arraycopy(src, pos, rawdata, 0, 2);
        switch (order) {
            case AB_CD:
            case CD_AB:
                rawdata = ModbusRequestFactory.reverseBytes(rawdata);
                break;
            default:
                break;
        }


        // Example: src {0x12, 0x34} with AB_CD is reversed to {0x34, 0x12}, giving 12 * 100 + 34 =
        // 1234; with DC_BA the same bytes give 3412.
        int rval = ((rawdata[1] & 0x0f) + 10 * ((rawdata[1] >> 4) & 0x0f)) * 100;
        rval = rval + ((rawdata[0] & 0x0f) + 10 * ((rawdata[0] >> 4) & 0x0f));
        return rval;
    }

    /**
     * Returns how many bytes are touched by bit_cnt bits that start at bit offset start, counting
     * from the first byte. A zero count gives 0 before any arithmetic is done.
     */
    static int bytesForBits(int start, int bit_cnt) {
        if (bit_cnt == 0)
            return 0;
        try {
            // The index of the last bit divided by 8, plus one. Example: start 3 with 10 bits
            // reaches bit 12, so 12 / 8 + 1 = 2 bytes; start 0 with 8 bits gives 7 / 8 + 1 = 1.
            return (start + bit_cnt - 1) / 8 + 1;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Byte width of one element of the type: 1, 2, 4 or 8. STRING and every unlisted type count as
     * 1 byte per element.
     */
    static int sizeOf(eDataType type) {
        int ret = 0;
        // A switch on a null enum throws NullPointerException, which the empty catch swallows, so
        // a null type returns 0 instead of failing.
        try {
            switch (type) {

                case BOOLEAN:
                    ret = 1;
                    break;
                case BYTE:
                    ret = 1;
                    break;
                // A string element is one byte, so callers pass the character byte count as the
                // element count.
                case STRING:
                    ret = 1;
                    break;
                //-----------------------
                case SHORT:
                case PLC_INT:
                    ret = 2;
                    break;
                case USHORT:
                case PLC_WORD:
                    ret = 2;
                    break;
                case PLC_BCD16:
                    ret = 2;
                    break;
                //-----------------------
                case INTEGER:
                case PLC_DINT:
                    ret = 4;
                    break;
                case UINTEGER:
                case PLC_DWORD:
                    ret = 4;
                    break;
                case FLOAT:
                    ret = 4;
                    break;
                case PLC_BCD32:
                    ret = 4;
                    break;
                //-----------------------
                case LONG:
                case PLC_LINT:
                    ret = 8;
                    break;
                case ULONG:
                case PLC_LWORD:
                    ret = 8;
                    break;
                case DOUBLE:
                    ret = 8;
                    break;
                default:
                    ret = 1;
                    break;
            }
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Converts an element count into 16-bit registers: one per 2-byte value, two per 4-byte value,
     * four per 8-byte value. BOOLEAN returns len unchanged, one per bit.
     */
    static int registerCountFor(eDataType type, int len) {
        try {
            if (type == eDataType.BOOLEAN)
                return len;
            // Types not listed here fall through to 0. A null type skips the BOOLEAN test, throws
            // in the switch, is caught, and also returns 0.
            switch (type) {

                case SHORT:
                case USHORT:
                case PLC_WORD:
                case PLC_INT:
                case PLC_BCD16:
                    return len;

                //-----------------------
                case INTEGER:
                case UINTEGER:
                case FLOAT:
                case PLC_BCD32:
                case PLC_DWORD:
                case PLC_DINT:
                    return len << 1;
                //-----------------------
                case LONG:
                case ULONG:
                case DOUBLE:
                case PLC_LWORD:
                case PLC_LINT:
                    return len << 2;

                //-----------------------
                case BYTE:
                // Bytes are packed two per register and rounded up, e.g. 5 bytes become 6 and then
                // 3 registers, while 4 bytes give 2.
                case STRING:
                    if ((len % 2) != 0)
                        len++;
                    return len / 2;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Like registerCountFor but counts 32-bit units: four bytes, two 16-bit values, one 32-bit
     * value or half a 64-bit value each. BOOLEAN again returns len, and unlisted or null types
     * return 0.
     */
    static int dwordCountFor(eDataType type, int len) {
        try {
            if (type == eDataType.BOOLEAN)
                return len;
            switch (type) {

                case BYTE:
                // Up to three increments round len up to the next multiple of 4. Example: 5
                // becomes 8 and then 2 dwords, 4 stays 4 and gives 1, and 0 stays 0.
                case STRING:
                    // auf ein Vielfaches von 4 aufrunden
                    if ((len % 4) != 0)
                        len++;
                    if ((len % 4) != 0)
                        len++;
                    if ((len % 4) != 0)
                        len++;
                    return len / 4;

                //-----------------------
                case SHORT:
                case USHORT:
                case PLC_INT:
                case PLC_WORD:
                case PLC_BCD16:
                    // two values fit in one dword: len is rounded up to even and halved, e.g. 3
                    // gives 4 then 2, and 5 gives 6 then 3.
                    if ((len % 2) != 0)
                        len++;
                    return len / 2;

                //-----------------------
                case INTEGER:
                case UINTEGER:
                case FLOAT:
                case PLC_DINT:
                case PLC_DWORD:
                case PLC_BCD32:
                    return len;
                //-----------------------
                case LONG:
                case ULONG:
                case DOUBLE:
                case PLC_LINT:
                case PLC_LWORD:
                    // Each 64-bit value takes two dwords, e.g. 3 doubles give 6.
                    return len << 1;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Both methods call ModbusRequestFactory.checkLicense afresh on every call with the listener
     * version and name and the info version; nothing is cached between calls.
     */
    final static class LicenceChecker {

        static {
            // erzwingt die Initialisierung von LicenseType
            LicenseType undefiend = LicenseType.undefiend;
        }

        /**
         * Returns the expired field of the fresh check result as it is.
         */
        static boolean isLicenceValid() {
            LicenseInfo licenceinfo = ModbusRequestFactory.checkLicense(ListenerInfo.version, ListenerInfo.listenerName, info.version);
            return licenceinfo.expired;
        }

        /**
         * Chooses a message from the licensedUnits code of the check result: -1 for bad
         * credentials, 0 for success, 12 for a version mismatch, 21 for an expired key. Any other
         * code gives the generic error text.
         */
        static String getLicenceMessage() {
            LicenseInfo licenceinfo = ModbusRequestFactory.checkLicense(ListenerInfo.version, ListenerInfo.listenerName, info.version);
            String result;
            switch (licenceinfo.licensedUnits) {
                case -1:
                    result = "Wrong username or serialkey! Please contact the manufacturer www.vendor.example!";
                    break;
                case 0:
                    result = "Licence OK!";
                    // The expiry date is appended to the success text only when the result carries
                    // one.
                    if (licenceinfo.expiryDate != null)
                        result += " Expiredate = " + licenceinfo.expiryDate.toString();
                    break;
                case 12:
                    result = "Wrong Licence version";
                    break;
                case 21:
                    result = "The serial Key has expired! Expiredate = " + licenceinfo.expiryDate.toString();
                    break;
                default:
                    result = "Licence Error";
                    break;
            }
            return result;
        }
    }


}
