package PelveBex.UnsignedDatatypes;

import java.math.BigInteger;

/**
 * Static factory methods for the unsigned datatypes.<br>
 * 
 * Each method delegates to the valueOf method of the matching type. The String methods return null for null input.
 */

public final class UBuilder {

    /**
     * Creates a UByte from a decimal String.
     * 
     * @param input - String of the value
     * @return UByte out of input-String, or null if input is null
     * @throws NumberFormatException - The input value can't be converted into a UByte.
     */
    public static UByte createUbyte(String input) throws NumberFormatException {
        // A null String yields null here instead of reaching the parser; any other unparsable text
        // still throws NumberFormatException.
        if (input == null) {
            return null;
        }
        return UByte.valueOf(input);
    }

    /**
     * The byte is read as unsigned, giving a value between 0 and 255.
     */
    public static UByte createUbyte(byte input) {
        // No byte throws: (byte) -1 gives 255 and (byte) -128 gives 128.
        return UByte.valueOf(input);
    }

    /**
     * @throws NumberFormatException - The input value can't be converted into a UByte.
     */
    public static UByte createUbyte(short input) throws NumberFormatException {
        // Only 0 to 255 pass; -1 or 256 throw instead of wrapping, and the int and long overloads
        // behave the same.
        return UByte.valueOf(input);
    }

    /**
     * @throws NumberFormatException - The input value can't be converted into a UByte.
     */
    public static UByte createUbyte(int input) throws NumberFormatException {
        return UByte.valueOf(input);
    }

    /**
     * @throws NumberFormatException - The input value can't be converted into a UByte.
     */
    public static UByte createUbyte(long input) throws NumberFormatException {
        return UByte.valueOf(input);
    }


    /**
     * Creates a UShort from a decimal String; returns null if input is null.
     * 
     * @throws NumberFormatException - The input value can't be converted into a UShort.
     */
    public static UShort createUshort(String input) throws NumberFormatException {
        if (input == null) {
            return null;
        }
        return UShort.valueOf(input);
    }

    /**
     * The byte is sign-extended and read as an unsigned 16-bit value.
     */
    public static UShort createUshort(byte input) {
        // Sign extension comes first, so (byte) -128 gives 65408, not 128; (byte) -1 gives 65535.
        return UShort.valueOf(input);
    }

    /**
     * The short is read as unsigned, giving a value between 0 and 65535.
     */
    public static UShort createUshort(short input) {
        // No short throws: (short) -1 gives 65535 and (short) -32768 gives 32768.
        return UShort.valueOf(input);
    }

    /**
     * @throws NumberFormatException - The input value can't be converted into a UShort.
     */
    public static UShort createUshort(int input) throws NumberFormatException {
        // Unlike the byte and short overloads, values outside 0 to 65535 throw rather than being
        // masked.
        return UShort.valueOf(input);
    }

    /**
     * @throws NumberFormatException - The input value can't be converted into a UShort.
     */
    public static UShort createUshort(long input) throws NumberFormatException {
        return UShort.valueOf(input);
    }


    /**
     * The byte is sign-extended and read as an unsigned 32-bit value.
     */
    public static UInteger createUint(byte input) {
        // For example, (byte) -1 gives 4294967295 and (byte) -128 gives 4294967168.
        return UInteger.valueOf(input);
    }

    /**
     * The short is sign-extended and read as an unsigned 32-bit value.
     */
    public static UInteger createUint(short input) {
        return UInteger.valueOf(input);
    }

    /**
     * @throws NumberFormatException - The input value can't be converted into a UInteger.
     */
    public static UInteger createUint(String input) throws NumberFormatException {
        if (input == null) {
            return null;
        }
        return UInteger.valueOf(input);
    }

    /**
     * The int is read as unsigned, giving a value between 0 and 4294967295.
     */
    public static UInteger createUint(int input) {
        // No int throws: -1 gives 4294967295.
        return UInteger.valueOf(input);
    }

    /**
     * @throws NumberFormatException - The input value can't be converted into a UInteger.
     */
    public static UInteger createUint(long input) throws NumberFormatException {
        // Longs outside 0 to 4294967295 throw; they are not truncated to 32 bits.
        return UInteger.valueOf(input);
    }


    /**
     * The byte is sign-extended and read as an unsigned 64-bit value.
     */
    public static ULong createUlong(byte input) {
        // For example, (byte) -1 gives 18446744073709551615, which is 2^64 - 1.
        return ULong.valueOf(input);
    }

    /**
     * The short is sign-extended and read as an unsigned 64-bit value.
     */
    public static ULong createUlong(short input) {
        return ULong.valueOf(input);
    }

    /**
     * The int is sign-extended and read as an unsigned 64-bit value.
     */
    public static ULong createUlong(int input) {
        return ULong.valueOf(input);
    }

    /**
     * @throws NumberFormatException - The input value can't be converted into a ULong.
     */
    public static ULong createUlong(String input) throws NumberFormatException {
        if (input == null) {
            return null;
        }
        return ULong.valueOf(input);
    }

    /**
     * The long is read as an unsigned 64-bit value.
     */
    public static ULong createUlong(long input) {
        // No long throws; a negative input maps to 2^64 plus the input, so -1 gives
        // 18446744073709551615.
        return ULong.valueOf(input);
    }

    /**
     * @throws NumberFormatException The input value can't be converted into a ULong.
     */
    public static ULong createUlong(BigInteger input) throws NumberFormatException {
        // Negative values and values above 2^64 - 1 throw.
        return ULong.valueOf(input);
    }
}
