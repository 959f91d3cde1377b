package PelveBex.UnsignedDatatypes;

import java.io.ObjectStreamException;
import java.math.BigInteger;

/**
 * Holds an unsigned 8-bit value in a short that stays between 0 and 255, so ordering and widening
 * need no masking.
 */
@SuppressWarnings("serial")
public final class UByte extends Number implements Comparable<UByte> {

    public static final short MIN_VALUE = 0;

    public static final short MAX_VALUE = 255;

    private final short value;

    public static UByte valueOf(String input) throws NumberFormatException {
        // Short.parseShort rejects text outside -32768 to 32767 before the range check runs; "300"
        // fails in checkShort, "40000" fails in the parse, and both throw NumberFormatException.
        return fromShort(checkShort(Short.parseShort(input)));
    }

    /**
     * The byte is read as unsigned, so every byte gives a value between 0 and 255.
     * 
     * @param input any byte
     * @return a UByte
     */
    public static UByte valueOf(byte input) {
        // Necessary to get a byte between 0 and 255
        // no checking needed because of cut
        return fromShort((short) (input & 0xFF));
    }

    /**
     * Creates the instance from the low eight bits of the given value.
     * 
     * @param value short value
     * @return a UByte
     */
    private static UByte fromShort(short value) throws NumberFormatException {
        // The mask keeps the argument within 0 to 255, so the constructor's checkInt cannot throw
        // on this path.
        return new UByte(value & 0xFF);
    }

    /**
     * Accepts only short values from 0 to 255.
     */
    public static UByte valueOf(short input) throws NumberFormatException {
        return fromShort(checkShort(input));
    }

    /**
     * The int value is checked before casting in short to prevent overflows.
     */
    public static UByte valueOf(int input) throws NumberFormatException {
        return fromShort(checkInt(input));
    }

    /**
     * The long value is checked before casting in short to prevent overflows.
     */
    public static UByte valueOf(long input) throws NumberFormatException {
        long value = input;
        // The check runs on the long before narrowing, so 65791 is rejected instead of becoming
        // 255 after the cast and mask.
        if (value >= MIN_VALUE && value <= MAX_VALUE) {
            return fromShort((short) value);
        }
        throw new NumberFormatException("act. value " + value + " is not in range between " + MIN_VALUE + " and " + MAX_VALUE);
    }

    private UByte(int value) throws NumberFormatException {
        // Every instance passes through this check, so value always stays between 0 and 255.
        this.value = checkInt(value);
    }

    private static short checkShort(short input) throws NumberFormatException {
        if (input < MIN_VALUE || input > MAX_VALUE) {
            throw new NumberFormatException("act. value " + input + " is not in range between " + MIN_VALUE
                    + " and " + MAX_VALUE);
        }
        return input;
    }

    private static short checkInt(int input) throws NumberFormatException {
        if (input < MIN_VALUE || input > MAX_VALUE) {
            throw new NumberFormatException("act. value " + input + " is not in range between " + MIN_VALUE
                    + " and " + MAX_VALUE);
        }
        return (short) input;
    }

    private Object readResolve() throws ObjectStreamException {
        // Deserialized instances go back through the range check, so a stream holding a value
        // outside 0 to 255 fails with NumberFormatException.
        return UByte.valueOf(value);
    }

    @Override
    public final byte byteValue() {
        // Values above 127 come back negative with the bit pattern kept, e.g. 200 gives -56.
        return (byte) value;
    }

    @Override
    public final short shortValue() {
        return value;
    }

    @Override
    public final int intValue() {
        return value;
    }

    @Override
    public final long longValue() {
        return value;
    }

    @Override
    public final float floatValue() {
        return value;
    }

    @Override
    public final double doubleValue() {
        return value;
    }

    public final BigInteger bigIntegerValue() {
        return new BigInteger(toString());
    }

    @Override
    public final int hashCode() {
        // Gives the same hash as a Short of the same number, which matches equals comparing value.
        return Short.valueOf(value).hashCode();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof UByte) {
            if (value == ((UByte) object).value) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final String toString() {
        return Short.valueOf(value).toString();
    }

    @Override
    public final int compareTo(UByte another) {
        // Stored values are never negative, so the signed comparison yields unsigned order.
        if (value < another.value) {
            return -1;
        }
        if (value == another.value) {
            return 0;
        }
        return 1;
    }

}
