package PelveBex.UnsignedDatatypes;

import java.math.BigInteger;

/**
 * Holds an unsigned 64-bit value as a BigInteger that stays between 0 and 2^64 - 1.
 */
@SuppressWarnings("serial")
public final class ULong extends Number implements Comparable<ULong> {
    public static final BigInteger MIN_VALUE = BigInteger.ZERO;

    public static final BigInteger MAX_VALUE = new BigInteger("18446744073709551615");

    private final BigInteger value;

    /**
     * Parses the String as a BigInteger and checks it against the ULong range.
     */
    public static ULong valueOf(String input) throws NumberFormatException {
        return new ULong(input);
    }

    /**
     * Uses the unique Constructor for byte 
     */
    public static ULong valueOf(byte input) {
        return new ULong(input);
    }

    /**
     * Uses the unique Constructor for short 
     */
    public static ULong valueOf(short input) {
        return new ULong(input);
    }

    /**
     * Uses the unique Constructor for int 
     */
    public static ULong valueOf(int input) {
        return new ULong(input);
    }

    /**
     * Uses the unique Constructor for long 
     */
    public static ULong valueOf(long input) {
        return new ULong(input);
    }

    /**
     * Uses the unique Constructor for BigInteger 
     */
    public static ULong valueOf(BigInteger input) throws NumberFormatException {
        return new ULong(input);
    }

    //sets value out of byte value, sign-extended and read as unsigned 64-bit
    private ULong(byte value) {
        // MAX_VALUE.longValue() is -1 with all 64 bits set, so the long mask leaves the
        // sign-extended value unchanged; BigInteger.and then keeps the low 64 bits of its two's
        // complement form. -1 gives 18446744073709551615, -128 gives 18446744073709551488.
        this.value = BigInteger.valueOf(value & MAX_VALUE.longValue()).and(MAX_VALUE);
    }

    //sets value out of short value, sign-extended and read as unsigned 64-bit
    private ULong(short value) {
        this.value = BigInteger.valueOf(value & MAX_VALUE.longValue()).and(MAX_VALUE);
    }

    //sets value out of int value, sign-extended and read as unsigned 64-bit
    private ULong(int value) {
        this.value = BigInteger.valueOf(value & MAX_VALUE.longValue()).and(MAX_VALUE);
    }

    //sets value out of a BigInteger after checking its range
    private ULong(BigInteger input) throws NumberFormatException {
        // The check comes before the assignment, so no instance is built around an out-of-range
        // value.
        checkRange(input);
        value = input;
    }

    //sets value out of long value read as unsigned 64-bit
    private ULong(long input) {
        if (input < 0) {
            //a negative long is read as unsigned: clear the sign bit and add 2^63
            BigInteger toadd = new BigInteger("9223372036854775808");
            // For example, -1 becomes 9223372036854775807 + 2^63 = 18446744073709551615, and
            // Long.MIN_VALUE becomes 0 + 2^63.
            input = input & 0x7FFFFFFFFFFFFFFFL;
            value = BigInteger.valueOf(input).add(toadd);
        } else {
            value = BigInteger.valueOf(input);
        }
    }

    private ULong(String input) throws NumberFormatException {
        // new BigInteger throws NumberFormatException for non-numeric text, so malformed and
        // out-of-range input fail with the same exception type.
        checkRange(new BigInteger(input));
        value = new BigInteger(input);
    }

    //checks whether a given BigInteger value is in between 0 and 2^64 - 1
    //throws a NumberFormatException if not in range
    private static void checkRange(BigInteger input) throws NumberFormatException {
        // Both bounds are inclusive: 0 and 18446744073709551615 are accepted, -1 and
        // 18446744073709551616 are not.
        if (!(input.compareTo(MIN_VALUE) >= 0 && input.compareTo(MAX_VALUE) <= 0)) {
            throw new NumberFormatException("act. mValue " + input + " is not in range between " + MIN_VALUE
                    + " and " + MAX_VALUE);
        }
    }

    @Override
    public final byte byteValue() {
        return value.byteValue();
    }

    @Override
    public final short shortValue() {
        return value.shortValue();
    }

    @Override
    public final int intValue() {
        return value.intValue();
    }

    @Override
    public final long longValue() {
        // Values above Long.MAX_VALUE return their low 64 bits and so come back negative; 2^64 - 1
        // gives -1.
        return value.longValue();
    }

    @Override
    public final float floatValue() {
        return value.floatValue();
    }

    @Override
    public final double doubleValue() {
        return value.doubleValue();
    }

    public final BigInteger bigIntegerValue() {
        return new BigInteger(toString());
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @Override
    public final boolean equals(Object another) {
        if (another instanceof ULong) {
            return value.equals(((ULong) another).value);
        }
        return false;
    }

    @Override
    public final String toString() {
        return value.toString();
    }

    @Override
    public final int compareTo(ULong another) {
        // Stored values are never negative, so BigInteger's numeric order equals unsigned order.
        return value.compareTo(another.value);
    }
}
