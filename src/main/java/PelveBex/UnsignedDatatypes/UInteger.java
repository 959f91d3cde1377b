package PelveBex.UnsignedDatatypes;

import java.math.BigInteger;

/**
 * Holds an unsigned 32-bit value in a long that stays between 0 and 4294967295.
 */
@SuppressWarnings("serial")
public final class UInteger extends Number implements Comparable<UInteger> {
    public static final long MIN_VALUE = 0;

    public static final long MAX_VALUE = 4_294_967_295L;

    private final long value;

    /**
     * Parses the String as a long and checks it against the UInteger range.
     *
     * @throws NumberFormatException - If value is not in the range of UInteger
     */
    public static UInteger valueOf(String input) throws NumberFormatException {
        // Long.parseLong accepts negative text, so "-1" parses and is then rejected by checkLong;
        // text beyond the long range already throws in the parse.
        return fromLong(checkLong(Long.parseLong(input)));
    }

    /**
     * Uses the unique Constructor for byte 
     */
    public static UInteger valueOf(byte input) {
        return new UInteger(input);
    }

    /**
     * Uses the unique Constructor for short 
     */
    public static UInteger valueOf(short input) {
        return new UInteger(input);
    }

    /**
     * Creates the instance from the low 32 bits of the given value.
     */
    private static UInteger fromLong(long input) {
        // The mask leaves in-range values unchanged, so the constructor's check never throws on
        // this path.
        return new UInteger(input & 0xFFFFFFFFL);
    }

    /**
     * The int value is masked with 0xFFFFFFFF, so no further check needed
     */
    public static UInteger valueOf(int input) {
        // For example, -1 gives 4294967295 and Integer.MIN_VALUE gives 2147483648.
        return fromLong(input & 0xFFFFFFFFL);
    }

    /**
     * Accepts only long values from 0 to 4'294'967'295.
     * @throws NumberFormatException - If value is not in the range of UInteger
     */
    public static UInteger valueOf(long input) throws NumberFormatException {
        // checkLong runs before the mask, so 4294967296 throws rather than wrapping to 0.
        return fromLong(checkLong(input));
    }

    // sign-extends the byte and reads the result as an unsigned 32-bit value
    private UInteger(byte value) {
        // For example, -1 gives 4294967295 and -128 gives 4294967168.
        this.value = value & 0xFFFFFFFFL;
    }

    // sign-extends the short and reads the result as an unsigned 32-bit value
    private UInteger(short value) {
        this.value = value & 0xFFFFFFFFL;
    }

    // prevents the long value from being outside the UInteger range
    private UInteger(long value) throws NumberFormatException {
        this.value = checkLong(value);
    }

    //checks whether a given long value is in between 0 and 4294967295
    //returns 'value' if in range; throws else a NumberFormatException
    private static long checkLong(long input) throws NumberFormatException {
        if (input < MIN_VALUE || input > MAX_VALUE) {
            throw new NumberFormatException("act. value " + input + " is not in range between " + MIN_VALUE
                    + " and " + MAX_VALUE);
        }
        return input;
    }

    @Override
    public final byte byteValue() {
        return (byte) value;
    }

    @Override
    public final short shortValue() {
        return (short) value;
    }

    @Override
    public final int intValue() {
        // Values above Integer.MAX_VALUE come back negative with the bits kept, e.g. 4294967295
        // gives -1.
        return (int) value;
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
        // Gives the same hash as a Long of the same number.
        return Long.valueOf(value).hashCode();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof UInteger) {
            if (value == ((UInteger) object).value) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final String toString() {
        return Long.valueOf(value).toString();
    }

    @Override
    public final int compareTo(UInteger another) {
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
