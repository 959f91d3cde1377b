package PelveBex.UnsignedDatatypes;

import java.math.BigInteger;

/**
 * Holds an unsigned 16-bit value in an int that stays between 0 and 65535.
 */
@SuppressWarnings("serial")
public final class UShort extends Number implements Comparable<UShort> {

    public static final int MIN_VALUE = 0;

    public static final int MAX_VALUE = 65_535;

    private final int value;

    /**
     * @throws NumberFormatException if the String value is outside the UShort range
     */
    public static UShort valueOf(String input) throws NumberFormatException {
        return new UShort(input);
    }

    /**
     * The byte is sign-extended and read as an unsigned 16-bit value.
     */
    public static UShort valueOf(byte input) {
        return new UShort(input);
    }

    /**
     * The short is read as unsigned, giving a value between 0 and 65535.
     */
    public static UShort valueOf(short input) {
        return new UShort(input);
    }

    /**
     * Checks the int value by checkInt so it is neither bigger than the maximum nor smaller than zero.
     * @throws NumberFormatException - If value is not in the range of UShort
     */
    public static UShort valueOf(int input) throws NumberFormatException {
        return new UShort(input);
    }

    /**
     * Checks the value for being in UShort-Range.
     * @throws NumberFormatException - If value is not in the range of UShort
     */
    public static UShort valueOf(long input) throws NumberFormatException {
        return new UShort(input);
    }

    private UShort(String input) throws NumberFormatException {
        // Integer.parseInt accepts negative text and anything in the int range; checkInt then
        // limits the result to 0 to 65535.
        value = checkInt(Integer.parseInt(input));
    }

    private UShort(int input) throws NumberFormatException {
        value = checkInt(input);
    }

    private UShort(long input) throws NumberFormatException {
        long value = input;
        // The check runs on the long before narrowing, so 4294967296 is rejected instead of
        // becoming 0 after the cast.
        if (value >= MIN_VALUE && value <= MAX_VALUE) {
            this.value = (int) value;
        } else {
            throw new NumberFormatException("act. value " + value + " is not in range between " + MIN_VALUE
                    + " and " + MAX_VALUE);
        }
    }

    private UShort(byte input) {
        // The byte is sign-extended before the mask: -1 gives 65535 and -128 gives 65408.
        value = input & 0xFFFF;
    }

    private UShort(short input) {
        // No short is rejected: -1 gives 65535 and -32768 gives 32768.
        value = input & 0xFFFF;
    }

    //checks whether a given int value is in between 0 and 65535
    //returns 'value' if in range; throws else a NumberFormatException
    private static int checkInt(int input) throws NumberFormatException {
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
        // Values above 32767 come back negative with the bits kept, e.g. 65535 gives -1.
        return (short) value;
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
        // Gives the same hash as an Integer of the same number.
        return Integer.valueOf(value).hashCode();
    }

    @Override
    public final boolean equals(Object input) {
        if (input instanceof UShort) {
            if (value == ((UShort) input).value) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final String toString() {
        return Integer.valueOf(value).toString();
    }

    @Override
    public final int compareTo(UShort another) {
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
