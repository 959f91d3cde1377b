package PelveBex;

import PelveBex.Enums.eWriteFunction;
import PelveBex.UnsignedDatatypes.UBuilder;
import PelveBex.UnsignedDatatypes.UInteger;
import PelveBex.UnsignedDatatypes.ULong;
import PelveBex.UnsignedDatatypes.UShort;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Builds the payload for a Modbus write. Booleans go into bitData for the coil functions, and
 * every other type goes into byteData as raw bytes for the register functions. The bitMode flag
 * marks a request as a boolean request. Once it is set, every non-boolean adder throws, so one
 * request never holds both kinds of data.
 */
public class WriteRequest extends ModbusRequest {

    /**
     * The eWriteFunction is converted to its Modbus function code here. toString and the
     * coil/register split both depend on the function stored now, not on the kind of data added
     * later.
     */
    WriteRequest(int slaveID, eWriteFunction function, int writeAddress){
        setFunction(function.asMBFunction());
        this.writeAddress = writeAddress;
        this.slaveID = slaveID;
    }

    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("writing ");
        builder.append(quantity);
        builder.append(" ");
        builder.append(targetDatatype);
        builder.append(" ");
        // The coil functions report the number of booleans. The register functions report a byte
        // count, not a register count; for example, two shorts give 4 bytes.
        switch (getFunction()){
            case F05_Write_Single_Coil:
            case F15_Write_Multiple_Coils:
                builder.append(bitData.size());
                builder.append(" ");
                builder.append("Coils");
                break;
            case F06_Write_Single_Register:
            case F16_Write_Multiple_Registers:
                builder.append(byteData.size());
                builder.append(" bytes to register");
                break;
            default:
                builder.append("undefined Area");
        }
        builder.append(" at Address ");
        builder.append(writeAddress);
        builder.append(" and SlaveID ");
        builder.append(slaveID);
        // The built text is passed through String.format as a format string. Any '%' that ends up
        // in it is read as a format specifier, and the trailing Object is only used if such a
        // specifier takes an argument.
        return String.format(Locale.getDefault(), builder.toString(), new Object());
    }

    public int getWriteAddress() {
        return writeAddress;
    }

    //<editor-fold desc="Type functions">
    /**
     * Add a bool to the write List
     * @param bool the bool to add (must be only data)
     */
    public void addBoolean(boolean bool){
        // Because && binds tighter than ||, this throws whenever byteData already holds bytes. It
        // also throws when bitData holds values but bitMode is still false. Once bitMode is
        // true, more booleans can keep being added.
        if(byteData.size() != 0 || bitData.size() != 0 && !bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        // Setting bitMode locks this request to booleans, and every later non-boolean adder
        // throws. Nothing shown here ever sets it back to false.
        bitMode = true;
        bitData.add(bool);
    }

    /**
     * Add a range of booleans to the write List
     * @param bools the Booleans to add (must be only data)
     */
    public void addBooleanRange(boolean[] bools){
        // This uses the same check as addBoolean. An empty array still passes the check and still
        // sets bitMode, so even a call that adds no values locks the request to booleans.
        if(byteData.size() != 0 || bitData.size() != 0 && !bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        bitMode = true;
        for (boolean bool: bools) {
            bitData.add(bool);
        }
    }

    /**
     * Add an unsigned 16 bit Integer to the write List
     * This functions value should be in range between 0 and 65535.
     * @param unsignedShort is the Integer to write
     * @throws IllegalArgumentException will raised if value is out of range
     */
    public void addUShort(int unsignedShort) throws IllegalArgumentException{
        // Every typed adder starts with this guard, so numbers and strings are refused once any
        // boolean call has set bitMode.
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        if(unsignedShort < 0 || unsignedShort > UShort.MAX_VALUE){
            throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 65535 allowed.");
        }
        // Only the 16-bit adders (ushort, word, short, int, range forms) set holds16BitValues. The
        // 32-bit, 64-bit, float, double, BCD and string adders leave it unchanged.
        holds16BitValues = true;
        byte[] data = ModbusRequestFactory.toBytes(UBuilder.createUshort(unsignedShort));
        // For 2-byte values, AB_CD and CD_AB both reverse the two bytes, while BA_DC and any other
        // order keep the byte order returned by toBytes. A swap inside a single register is the
        // only reordering that is possible at this width.
        switch (byteOrder){
            case AB_CD:
            case CD_AB:
                data = ModbusRequestFactory.reverseByteOrder(data);
                break;
            default:
                break;
        }
        for (Byte b: data) {
            byteData.add(b);
        }

    }

    /**
     * Add a range of unsigned 16 bit Integer to the write List
     * The functions values should be in range between 0 and 65535.
     * @param unsignedShort is the Integer to write
     * @throws IllegalArgumentException will raised if value is out of range
     */
    public void addUShortRange(int[] unsignedShort) throws IllegalArgumentException{
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        // holds16BitValues is set before any element is checked. If a later element is out of range,
        // the flag is already true and the earlier elements have already been appended.
        holds16BitValues = true;
        for(int sh : unsignedShort) {
            // Each element is checked just before it is appended. A bad value partway through
            // throws after the earlier values are already in byteData, so a failed call leaves a
            // partial payload.
            if (sh < 0 || sh > UShort.MAX_VALUE) {
                throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 65535 allowed.");
            }
            byte[] data = ModbusRequestFactory.toBytes(UBuilder.createUshort(sh));
            switch (byteOrder) {
                case AB_CD:
                case CD_AB:
                    data = ModbusRequestFactory.reverseByteOrder(data);
                    break;
                default:
                    break;
            }
            for (Byte b : data) {
                byteData.add(b);
            }
        }
    }

    /**
     * Add a unsigned 16 bit Integer to the write List (formatted as PLC Word Datatype)
     * This functions value should be in range between 0 and 65535.
     * Equals <code>void addUShort(int)</code>
     * @param plcWord is the Integer to write
     * @throws IllegalArgumentException will raised if value is out of range
     */
    public void addPLC_WORD(int plcWord) throws IllegalArgumentException{
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        if(plcWord < 0 || plcWord > UShort.MAX_VALUE){
            throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 65535 allowed.");
        }
        holds16BitValues = true;
        byte[] data = ModbusRequestFactory.toBytes(UBuilder.createUshort(plcWord));
        switch (byteOrder){
            case AB_CD:
            case CD_AB:
                data = ModbusRequestFactory.reverseByteOrder(data);
                break;
            default:
                break;
        }
        for (Byte b: data) {
            byteData.add(b);
        }



    }

    /**
     * Add a range of unsigned 16 bit Integer to the write List (formatted as PLC Word Datatype)
     * The functions values should be in range between 0 and 65535.
     * Equals <code>void addUShortRange(int[])</code>
     * @param plcWords are the Integer to write
     * @throws IllegalArgumentException will raised if value is out of range
     */
    public void addPLC_WORDRange(int[] plcWords) throws IllegalArgumentException{
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        holds16BitValues = true;
        for(int sh : plcWords) {
            if (sh < 0 || sh > UShort.MAX_VALUE) {
                throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 65535 allowed.");
            }
            byte[] data = ModbusRequestFactory.toBytes(UBuilder.createUshort(sh));
            switch (byteOrder) {
                case AB_CD:
                case CD_AB:
                    data = ModbusRequestFactory.reverseByteOrder(data);
                    break;
                default:
                    break;
            }
            for (Byte b : data) {
                byteData.add(b);
            }
        }
    }

    /**
     * Add a unsigned 32 bit Integer to the write List
     * This functions value should be in range between 0 and 4294967295.
     * @param unsignedInteger is the Integer to write
     * @throws IllegalArgumentException will raised if value is out of range
     */
    public void addUInteger(long unsignedInteger) throws IllegalArgumentException{
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        // The accepted range is 0 to 4294967295 (2^32 - 1), which is held in a long because a Java
        // int cannot reach the upper half.
        if(unsignedInteger < 0 || unsignedInteger > UInteger.MAX_VALUE){
            throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 4294967295 allowed.");
        }
        byte[] data = ModbusRequestFactory.toBytes(UBuilder.createUint(unsignedInteger));
        // tmp is only the target for the CD_AB and BA_DC cases. For AB_CD and the default case it
        // is never used.
        byte[] tmp = new byte[4];
        // There are three 4-byte reorderings of the toBytes output [d0 d1 d2 d3]. AB_CD reverses
        // all four to give [d3 d2 d1 d0]. CD_AB swaps the bytes inside each 16-bit word to give
        // [d1 d0 d3 d2]. BA_DC swaps the two words to give [d2 d3 d0 d1]. Any other order keeps
        // [d0 d1 d2 d3].
        switch (byteOrder){
            case AB_CD:
                data = ModbusRequestFactory.reverseByteOrder(data);
                break;
            case CD_AB:
                tmp[0] = data[1];
                tmp[1] = data[0];
                tmp[2] = data[3];
                tmp[3] = data[2];
                data = tmp;
                break;
            case BA_DC:
                tmp[0] = data[2];
                tmp[1] = data[3];
                tmp[2] = data[0];
                tmp[3] = data[1];
                data = tmp;
                break;
            default:
                break;
        }
        for (Byte b: data) {
            byteData.add(b);
        }

    }

    /**
     * Add a range of unsigned 32 bit Integer to the write List
     * The functions values should be in range between 0 and 4294967295.
     * @param unsignedInteger are the Integer to write
     * @throws IllegalArgumentException will raised if value is out of range
     */
    public void addUIntegerRange(long[] unsignedInteger) throws IllegalArgumentException{
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        for (long val : unsignedInteger) {
            // This check runs per element, so values before a bad one are already appended when
            // the exception is thrown.
            if (val < 0 || val > UInteger.MAX_VALUE) {
                throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 4294967295 allowed.");
            }
            byte[] data = ModbusRequestFactory.toBytes(UBuilder.createUint(val));
            byte[] tmp = new byte[4];
            switch (byteOrder) {
                case AB_CD:
                    data = ModbusRequestFactory.reverseByteOrder(data);
                    break;
                case CD_AB:
                    tmp[0] = data[1];
                    tmp[1] = data[0];
                    tmp[2] = data[3];
                    tmp[3] = data[2];
                    data = tmp;
                    break;
                case BA_DC:
                    tmp[0] = data[2];
                    tmp[1] = data[3];
                    tmp[2] = data[0];
                    tmp[3] = data[1];
                    data = tmp;
                    break;
                default:
                    break;
            }
            for (Byte b : data) {
                byteData.add(b);
            }
        }
    }

    /**
     * Add a unsigned 32 bit Integer to the write List (formatted as PLC DWORD Datatype)
     * This functions value should be in range between 0 and 4294967295.
     * Equals <code>void addUInteger(long)</code>
     * @param dword is the Integer to write
     * @throws IllegalArgumentException will raised if value is out of range
     */
    public void addPLC_DWORD(long dword) throws IllegalArgumentException{
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        if(dword < 0 || dword > UInteger.MAX_VALUE){
            throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 4294967295 allowed.");
        }
        byte[] data = ModbusRequestFactory.toBytes(UBuilder.createUint(dword));
        byte[] tmp = new byte[4];
        switch (byteOrder){
            case AB_CD:
                data = ModbusRequestFactory.reverseByteOrder(data);
                break;
            case CD_AB:
                tmp[0] = data[1];
                tmp[1] = data[0];
                tmp[2] = data[3];
                tmp[3] = data[2];
                data = tmp;
                break;
            case BA_DC:
                tmp[0] = data[2];
                tmp[1] = data[3];
                tmp[2] = data[0];
                tmp[3] = data[1];
                data = tmp;
                break;
            default:
                break;
        }
        for (Byte b: data) {
            byteData.add(b);
        }

    }

    /**
     * Add a range of unsigned 32 bit Integer to the write List (formatted as PLC DWORD Datatype)
     * The functions values should be in range between 0 and 4294967295.
     * Equals <code>void addUIntegerRange(long[])</code>
     * @param dwords are the Integer to write
     * @throws IllegalArgumentException will raised if value is out of range
     */
    public void addPLC_DWORDRange(long[] dwords) throws IllegalArgumentException{
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        for (long val : dwords) {
            if (val < 0 || val > UInteger.MAX_VALUE) {
                throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 4294967295 allowed.");
            }
            byte[] data = ModbusRequestFactory.toBytes(UBuilder.createUint(val));
            byte[] tmp = new byte[4];
            switch (byteOrder) {
                case AB_CD:
                    data = ModbusRequestFactory.reverseByteOrder(data);
                    break;
                case CD_AB:
                    tmp[0] = data[1];
                    tmp[1] = data[0];
                    tmp[2] = data[3];
                    tmp[3] = data[2];
                    data = tmp;
                    break;
                case BA_DC:
                    tmp[0] = data[2];
                    tmp[1] = data[3];
                    tmp[2] = data[0];
                    tmp[3] = data[1];
                    data = tmp;
                    break;
                default:
                    break;
            }
            for (Byte b : data) {
                byteData.add(b);
            }
        }
    }

    /**
     * Add a unsigned 64 bit Integer to the write List
     * This functions value should be in range between 0 and 18446744073709551615
     * @param unsignedLong is the long to write
     */
    public void addPLC_LWORD(ULong unsignedLong) throws IllegalArgumentException{
        // No range check is made here, because the ULong type carries the unsigned value itself.
        // The method assumes toBytes returns exactly 8 bytes, since the swaps index up to data[7].
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        byte[] data = ModbusRequestFactory.toBytes(unsignedLong);
        byte[] tmp = new byte[8];
        // The 8-byte reorderings extend the 4-byte ones. AB_CD reverses all eight bytes. CD_AB
        // swaps the bytes inside each of the four 16-bit words. BA_DC swaps the two words inside
        // each 32-bit half. For example, [d0..d7] becomes [d2 d3 d0 d1 d6 d7 d4 d5].
        switch (byteOrder){
            case AB_CD:
                data = ModbusRequestFactory.reverseByteOrder(data);
                break;
            case CD_AB:
                tmp[0] = data[1];
                tmp[1] = data[0];
                tmp[2] = data[3];
                tmp[3] = data[2];
                tmp[4] = data[5];
                tmp[5] = data[4];
                tmp[6] = data[7];
                tmp[7] = data[6];
                data = tmp;
                break;
            case BA_DC:
                tmp[0] = data[2];
                tmp[1] = data[3];
                tmp[2] = data[0];
                tmp[3] = data[1];
                // Indexes 6 and 7 are written before 4 and 5 here. Because tmp is a separate
                // array, the order of the assignments does not change the result.
                tmp[6] = data[4];
                tmp[7] = data[5];
                tmp[4] = data[6];
                tmp[5] = data[7];
                data = tmp;
                break;
            default:
                break;
        }
        for (Byte b: data) {
            byteData.add(b);
        }
    }

    /**
     * Add a range of unsigned 64 bit Integer to the write List
     * This functions values should be in range between 0 and 18446744073709551615
     * @param unsignedLong are the long to write
     */
    public void addPLC_LWORDRange(ULong[] unsignedLong) throws IllegalArgumentException{
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        // A null element in the array reaches toBytes unchecked, and values before it have already
        // been appended.
        for (ULong val : unsignedLong) {
            byte[] data = ModbusRequestFactory.toBytes(val);
            byte[] tmp = new byte[8];
            switch (byteOrder) {
                case AB_CD:
                    data = ModbusRequestFactory.reverseByteOrder(data);
                    break;
                case CD_AB:
                    tmp[0] = data[1];
                    tmp[1] = data[0];
                    tmp[2] = data[3];
                    tmp[3] = data[2];
                    tmp[4] = data[5];
                    tmp[5] = data[4];
                    tmp[6] = data[7];
                    tmp[7] = data[6];
                    data = tmp;
                    break;
                case BA_DC:
                    tmp[0] = data[2];
                    tmp[1] = data[3];
                    tmp[2] = data[0];
                    tmp[3] = data[1];
                    tmp[6] = data[4];
                    tmp[7] = data[5];
                    tmp[4] = data[6];
                    tmp[5] = data[7];
                    data = tmp;
                    break;
                default:
                    break;
            }
            for (Byte b : data) {
                byteData.add(b);
            }
        }
    }

    /**
     * Add a 16 bit Integer to the write List
     * @param shortInt is the Integer to save
     */
    public void addShort(short shortInt){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        holds16BitValues = true;
        // A signed short is written as two bytes in two's complement. The sign needs no extra
        // handling because the bits are sent as they are.
        byte[] data = ModbusRequestFactory.toBytes(shortInt);
        switch (byteOrder){
            case AB_CD:
            case CD_AB:
                data = ModbusRequestFactory.reverseByteOrder(data);
                break;
            default:
                break;
        }
        for (Byte b: data) {
            byteData.add(b);
        }


    }

    /**
     * Add a range of 16 bit Integer to the write List
     * @param shortInt is the Integer list to save
     */
    public void addShortRange(short[] shortInt){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        holds16BitValues = true;
        for (short val: shortInt) {
            byte[] data = ModbusRequestFactory.toBytes(val);
            switch (byteOrder) {
                case AB_CD:
                case CD_AB:
                    data = ModbusRequestFactory.reverseByteOrder(data);
                    break;
                default:
                    break;
            }
            for (Byte b : data) {
                byteData.add(b);
            }
        }
    }

    /**
     * Add a 16 bit Integer to the write List (formatted as PLC INT Datatype)
     * Equals <code>void addShort(short)</code>
     * @param plcInt is the Integer to save
     */
    public void addPLC_INT(short plcInt){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        holds16BitValues = true;
        byte[] data = ModbusRequestFactory.toBytes(plcInt);
        switch (byteOrder){
            case AB_CD:
            case CD_AB:
                data = ModbusRequestFactory.reverseByteOrder(data);
                break;
            default:
                break;
        }
        for (Byte b: data) {
            byteData.add(b);
        }


    }

    /**
     * Add a range of 16 bit Integer to the write List (formatted as PLC INT Datatype)
     * Equals <code>void addShortRange(short[])</code>
     * @param plcIntegers is the Integer list to save
     */
    public void addPLC_INTRange(short[] plcIntegers){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        holds16BitValues = true;
        for (short val: plcIntegers) {
            byte[] data = ModbusRequestFactory.toBytes(val);
            switch (byteOrder) {
                case AB_CD:
                case CD_AB:
                    data = ModbusRequestFactory.reverseByteOrder(data);
                    break;
                default:
                    break;
            }
            for (Byte b : data) {
                byteData.add(b);
            }
        }
    }

    /**
     * Add a 32 bit Integer to the write List
     * @param intengr is the Integer to save
     */
    public void addInteger(int intengr){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        // A signed int uses the same four-byte reorderings as the unsigned 32-bit adders, so for
        // the same bit pattern both encode identically.
        byte[] data = ModbusRequestFactory.toBytes(intengr);
        byte[] tmp = new byte[4];
        switch (byteOrder){
            case AB_CD:
                data = ModbusRequestFactory.reverseByteOrder(data);
                break;
            case CD_AB:
                tmp[0] = data[1];
                tmp[1] = data[0];
                tmp[2] = data[3];
                tmp[3] = data[2];
                data = tmp;
                break;
            case BA_DC:
                tmp[0] = data[2];
                tmp[1] = data[3];
                tmp[2] = data[0];
                tmp[3] = data[1];
                data = tmp;
                break;
            default:
                break;
        }
        for (Byte b: data) {
            byteData.add(b);
        }

    }

    /**
     * Add a range of 32 bit Integers to the write List
     * @param integers are the Integer to save
     */
    public void addIntegerRange(int[] integers){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        for (int val: integers) {
            byte[] data = ModbusRequestFactory.toBytes(val);
            byte[] tmp = new byte[4];
            switch (byteOrder) {
                case AB_CD:
                    data = ModbusRequestFactory.reverseByteOrder(data);
                    break;
                case CD_AB:
                    tmp[0] = data[1];
                    tmp[1] = data[0];
                    tmp[2] = data[3];
                    tmp[3] = data[2];
                    data = tmp;
                    break;
                case BA_DC:
                    tmp[0] = data[2];
                    tmp[1] = data[3];
                    tmp[2] = data[0];
                    tmp[3] = data[1];
                    data = tmp;
                    break;
                default:
                    break;
            }
            for (Byte b : data) {
                byteData.add(b);
            }
        }
    }

    /**
     * Add a 32 bit Integer to the write List
     * @param plcDInt is the Integer to save
     */
    public void addPLC_DINT(int plcDInt){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        byte[] data = ModbusRequestFactory.toBytes(plcDInt);
        byte[] tmp = new byte[4];
        switch (byteOrder){
            case AB_CD:
                data = ModbusRequestFactory.reverseByteOrder(data);
                break;
            case CD_AB:
                tmp[0] = data[1];
                tmp[1] = data[0];
                tmp[2] = data[3];
                tmp[3] = data[2];
                data = tmp;
                break;
            case BA_DC:
                tmp[0] = data[2];
                tmp[1] = data[3];
                tmp[2] = data[0];
                tmp[3] = data[1];
                data = tmp;
                break;
            default:
                break;
        }
        for (Byte b: data) {
            byteData.add(b);
        }

    }

    /**
     * Add a range of 32 bit Integers to the write List
     * @param integers are the Integer to save
     */
    public void addPLC_DINTRange(int[] integers){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        for (int val: integers) {
            byte[] data = ModbusRequestFactory.toBytes(val);
            byte[] tmp = new byte[4];
            switch (byteOrder) {
                case AB_CD:
                    data = ModbusRequestFactory.reverseByteOrder(data);
                    break;
                case CD_AB:
                    tmp[0] = data[1];
                    tmp[1] = data[0];
                    tmp[2] = data[3];
                    tmp[3] = data[2];
                    data = tmp;
                    break;
                case BA_DC:
                    // A new array is created here for each BA_DC element. All four slots are
                    // overwritten anyway, so the bytes produced match the other 32-bit adders.
                    tmp = new byte[4];
                    tmp[0] = data[2];
                    tmp[1] = data[3];
                    tmp[2] = data[0];
                    tmp[3] = data[1];
                    data = tmp;
                    break;
                default:
                    break;
            }
            for (Byte b : data) {
                byteData.add(b);
            }
        }
    }

    /**
     * Add a 64 bit Integer to the write List
     * @param longInt is the Integer to save
     */
    public void addLong(long longInt){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        // A signed long uses the same eight-byte reorderings as the ULong adders.
        byte[] data = ModbusRequestFactory.toBytes(longInt);
        byte[] tmp = new byte[8];
        switch (byteOrder){
            case AB_CD:
                data = ModbusRequestFactory.reverseByteOrder(data);
                break;
            case CD_AB:
                tmp[0] = data[1];
                tmp[1] = data[0];
                tmp[2] = data[3];
                tmp[3] = data[2];
                tmp[4] = data[5];
                tmp[5] = data[4];
                tmp[6] = data[7];
                tmp[7] = data[6];
                data = tmp;
                break;
            case BA_DC:
                tmp[0] = data[2];
                tmp[1] = data[3];
                tmp[2] = data[0];
                tmp[3] = data[1];
                tmp[6] = data[4];
                tmp[7] = data[5];
                tmp[4] = data[6];
                tmp[5] = data[7];
                data = tmp;
                break;
            default:
                break;
        }
        for (Byte b: data) {
            byteData.add(b);
        }

    }

    /**
     * Add a range of 64 bit Integers to the write List
     * @param longIntegers are the Integers to save
     */
    public void addLongRange(long[] longIntegers){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        for (long val: longIntegers) {
            byte[] data = ModbusRequestFactory.toBytes(val);
            byte[] tmp = new byte[8];
            switch (byteOrder) {
                case AB_CD:
                    data = ModbusRequestFactory.reverseByteOrder(data);
                    break;
                case CD_AB:
                    tmp[0] = data[1];
                    tmp[1] = data[0];
                    tmp[2] = data[3];
                    tmp[3] = data[2];
                    tmp[4] = data[5];
                    tmp[5] = data[4];
                    tmp[6] = data[7];
                    tmp[7] = data[6];
                    data = tmp;
                    break;
                case BA_DC:
                    tmp[0] = data[2];
                    tmp[1] = data[3];
                    tmp[2] = data[0];
                    tmp[3] = data[1];
                    tmp[6] = data[4];
                    tmp[7] = data[5];
                    tmp[4] = data[6];
                    tmp[5] = data[7];
                    data = tmp;
                    break;
                default:
                    break;
            }
            for (Byte b : data) {
                byteData.add(b);
            }
        }
    }

    /**
     * Add a 64 bit Integer to the write List
     * @param plcLInt is the Integer to save
     */
    public void addPLC_LINT(long plcLInt){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        byte[] data = ModbusRequestFactory.toBytes(plcLInt);
        byte[] tmp = new byte[8];
        switch (byteOrder){
            case AB_CD:
                data = ModbusRequestFactory.reverseByteOrder(data);
                break;
            case CD_AB:
                tmp[0] = data[1];
                tmp[1] = data[0];
                tmp[2] = data[3];
                tmp[3] = data[2];
                tmp[4] = data[5];
                tmp[5] = data[4];
                tmp[6] = data[7];
                tmp[7] = data[6];
                data = tmp;
                break;
            case BA_DC:
                tmp[0] = data[2];
                tmp[1] = data[3];
                tmp[2] = data[0];
                tmp[3] = data[1];
                tmp[6] = data[4];
                tmp[7] = data[5];
                tmp[4] = data[6];
                tmp[5] = data[7];
                data = tmp;
                break;
            default:
                break;
        }
        for (Byte b: data) {
            byteData.add(b);
        }

    }

    /**
     * Add a range of 64 bit Integer to the write List
     * @param plcLInt are the Integers to save
     */
    public void addPLC_LINTRange(long[] plcLInt){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        for (long val: plcLInt) {
            byte[] data = ModbusRequestFactory.toBytes(val);
            byte[] tmp = new byte[8];
            switch (byteOrder) {
                case AB_CD:
                    data = ModbusRequestFactory.reverseByteOrder(data);
                    break;
                case CD_AB:
                    tmp[0] = data[1];
                    tmp[1] = data[0];
                    tmp[2] = data[3];
                    tmp[3] = data[2];
                    tmp[4] = data[5];
                    tmp[5] = data[4];
                    tmp[6] = data[7];
                    tmp[7] = data[6];
                    data = tmp;
                    break;
                case BA_DC:
                    tmp[0] = data[2];
                    tmp[1] = data[3];
                    tmp[2] = data[0];
                    tmp[3] = data[1];
                    tmp[6] = data[4];
                    tmp[7] = data[5];
                    tmp[4] = data[6];
                    tmp[5] = data[7];
                    data = tmp;
                    break;
                default:
                    break;
            }
            for (Byte b : data) {
                byteData.add(b);
            }
        }
    }

    /**
     * Add a 64 bit Integer to the write List (formatted as PLC ULINT Datatype)
     * This functions value should be in range between 0 and 18446744073709551615
     * @param ulint is the ULong to write
     */
    public void addULong(ULong ulint){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        byte[] data = ModbusRequestFactory.toBytes(ulint);
        byte[] tmp = new byte[8];
        switch (byteOrder){
            case AB_CD:
                data = ModbusRequestFactory.reverseByteOrder(data);
                break;
            case CD_AB:
                tmp[0] = data[1];
                tmp[1] = data[0];
                tmp[2] = data[3];
                tmp[3] = data[2];
                tmp[4] = data[5];
                tmp[5] = data[4];
                tmp[6] = data[7];
                tmp[7] = data[6];
                data = tmp;
                break;
            case BA_DC:
                tmp[0] = data[2];
                tmp[1] = data[3];
                tmp[2] = data[0];
                tmp[3] = data[1];
                tmp[6] = data[4];
                tmp[7] = data[5];
                tmp[4] = data[6];
                tmp[5] = data[7];
                data = tmp;
                break;
            default:
                break;
        }
        for (Byte b: data) {
            byteData.add(b);
        }

    }

    /**
     * Add a range of 64 bit Integer to the write List
     * This functions values should be in range between 0 and 18446744073709551615
     * @param ulint are the ULongs to write
     */
    public void addULongRange(ULong[] ulint){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        for (ULong val: ulint) {
            byte[] data = ModbusRequestFactory.toBytes(val);
            byte[] tmp = new byte[8];
            switch (byteOrder) {
                case AB_CD:
                    data = ModbusRequestFactory.reverseByteOrder(data);
                    break;
                case CD_AB:
                    tmp[0] = data[1];
                    tmp[1] = data[0];
                    tmp[2] = data[3];
                    tmp[3] = data[2];
                    tmp[4] = data[5];
                    tmp[5] = data[4];
                    tmp[6] = data[7];
                    tmp[7] = data[6];
                    data = tmp;
                    break;
                case BA_DC:
                    tmp[0] = data[2];
                    tmp[1] = data[3];
                    tmp[2] = data[0];
                    tmp[3] = data[1];
                    tmp[6] = data[4];
                    tmp[7] = data[5];
                    tmp[4] = data[6];
                    tmp[5] = data[7];
                    data = tmp;
                    break;
                default:
                    break;
            }
            for (Byte b : data) {
                byteData.add(b);
            }
        }
    }

    /**
     * Add a 64 bit Integer to the write List (formatted as PLC LINT Datatype)
     * This functions value should be in range between 0 and 18446744073709551615
     * @param lint is the long to write
     */
    public void addPLC_LINT(ULong lint){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        byte[] data = ModbusRequestFactory.toBytes(lint);
        byte[] tmp = new byte[8];
        switch (byteOrder){
            case AB_CD:
                data = ModbusRequestFactory.reverseByteOrder(data);
                break;
            case CD_AB:
                tmp[0] = data[1];
                tmp[1] = data[0];
                tmp[2] = data[3];
                tmp[3] = data[2];
                tmp[4] = data[5];
                tmp[5] = data[4];
                tmp[6] = data[7];
                tmp[7] = data[6];
                data = tmp;
                break;
            case BA_DC:
                tmp[0] = data[2];
                tmp[1] = data[3];
                tmp[2] = data[0];
                tmp[3] = data[1];
                tmp[6] = data[4];
                tmp[7] = data[5];
                tmp[4] = data[6];
                tmp[5] = data[7];
                data = tmp;
                break;
            default:
                break;
        }
        for (Byte b: data) {
            byteData.add(b);
        }

    }

    /**
     * Add a range of 64 bit Integer to the write List
     * This functions values should be in range between 0 and 18446744073709551615
     * @param lint are the longs to write
     */
    public void addPLC_LINTRange(ULong[] lint){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        for (ULong val: lint) {
            byte[] data = ModbusRequestFactory.toBytes(val);
            byte[] tmp = new byte[8];
            switch (byteOrder) {
                case AB_CD:
                    data = ModbusRequestFactory.reverseByteOrder(data);
                    break;
                case CD_AB:
                    tmp[0] = data[1];
                    tmp[1] = data[0];
                    tmp[2] = data[3];
                    tmp[3] = data[2];
                    tmp[4] = data[5];
                    tmp[5] = data[4];
                    tmp[6] = data[7];
                    tmp[7] = data[6];
                    data = tmp;
                    break;
                case BA_DC:
                    tmp[0] = data[2];
                    tmp[1] = data[3];
                    tmp[2] = data[0];
                    tmp[3] = data[1];
                    tmp[6] = data[4];
                    tmp[7] = data[5];
                    tmp[4] = data[6];
                    tmp[5] = data[7];
                    data = tmp;
                    break;
                default:
                    break;
            }
            for (Byte b : data) {
                byteData.add(b);
            }
        }
    }

    /**
     * Add a 32 bit FLOAT to the write List
     * @param floatVal is the FLOAT to save
     */
    public void addFloat(float floatVal){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        // A float is sent as its 4-byte IEEE 754 pattern from toBytes and then reordered like a
        // 32-bit integer.
        byte[] data = ModbusRequestFactory.toBytes(floatVal);
        byte[] tmp = new byte[4];
        switch (byteOrder){
            case AB_CD:
                data = ModbusRequestFactory.reverseByteOrder(data);
                break;
            case CD_AB:
                tmp[0] = data[1];
                tmp[1] = data[0];
                tmp[2] = data[3];
                tmp[3] = data[2];
                data = tmp;
                break;
            case BA_DC:
                tmp[0] = data[2];
                tmp[1] = data[3];
                tmp[2] = data[0];
                tmp[3] = data[1];
                data = tmp;
                break;
            default:
                break;
        }
        for (Byte b: data) {
            byteData.add(b);
        }

    }

    /**
     * Add a range of 32 bit FLOAT to the write List
     * @param floatVal is the FLOAT to save
     */
    public void addFloatRange(float[] floatVal){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        for (float val: floatVal) {
            byte[] data = ModbusRequestFactory.toBytes(val);
            byte[] tmp = new byte[4];
            switch (byteOrder) {
                case AB_CD:
                    data = ModbusRequestFactory.reverseByteOrder(data);
                    break;
                case CD_AB:
                    tmp[0] = data[1];
                    tmp[1] = data[0];
                    tmp[2] = data[3];
                    tmp[3] = data[2];
                    data = tmp;
                    break;
                case BA_DC:
                    tmp[0] = data[2];
                    tmp[1] = data[3];
                    tmp[2] = data[0];
                    tmp[3] = data[1];
                    data = tmp;
                    break;
                default:
                    break;
            }
            for (Byte b : data) {
                byteData.add(b);
            }
        }
    }

    /**
     * Add a 64 bit DOUBLE to the write List
     * @param doubleVal is the DOUBLE to save
     */
    public void addDouble(double doubleVal){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        // A double is sent as its 8-byte IEEE 754 pattern from toBytes and then reordered like a
        // 64-bit integer.
        byte[] data = ModbusRequestFactory.toBytes(doubleVal);
        byte[] tmp = new byte[8];
        switch (byteOrder){
            case AB_CD:
                data = ModbusRequestFactory.reverseByteOrder(data);
                break;
            case CD_AB:
                tmp[0] = data[1];
                tmp[1] = data[0];
                tmp[2] = data[3];
                tmp[3] = data[2];
                tmp[4] = data[5];
                tmp[5] = data[4];
                tmp[6] = data[7];
                tmp[7] = data[6];
                data = tmp;
                break;
            case BA_DC:
                tmp[0] = data[2];
                tmp[1] = data[3];
                tmp[2] = data[0];
                tmp[3] = data[1];
                tmp[6] = data[4];
                tmp[7] = data[5];
                tmp[4] = data[6];
                tmp[5] = data[7];
                data = tmp;
                break;
            default:
                break;
        }
        for (Byte b: data) {
            byteData.add(b);
        }

    }

    /**
     * Add a range of 64 bit DOUBLE to the write List
     * @param doubleVal are the DOUBLE to save
     */
    public void addDoubleRange(double[] doubleVal){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        for (double val: doubleVal) {
            byte[] data = ModbusRequestFactory.toBytes(val);
            byte[] tmp = new byte[8];
            switch (byteOrder) {
                case AB_CD:
                    data = ModbusRequestFactory.reverseByteOrder(data);
                    break;
                case CD_AB:
                    tmp[0] = data[1];
                    tmp[1] = data[0];
                    tmp[2] = data[3];
                    tmp[3] = data[2];
                    tmp[4] = data[5];
                    tmp[5] = data[4];
                    tmp[6] = data[7];
                    tmp[7] = data[6];
                    data = tmp;
                    break;
                case BA_DC:
                    tmp[0] = data[2];
                    tmp[1] = data[3];
                    tmp[2] = data[0];
                    tmp[3] = data[1];
                    tmp[6] = data[4];
                    tmp[7] = data[5];
                    tmp[4] = data[6];
                    tmp[5] = data[7];
                    data = tmp;
                    break;
                default:
                    break;
            }
            for (Byte b : data) {
                byteData.add(b);
            }
        }
    }

    /**
     * Add a Word (16 bit) to the write List (formatted as PLC BCD16 Datatype)
     * @param bcd16 is the Integer (max 9999) to save
     */
    public void addPLC_BCD16(short bcd16){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        // BCD16 holds four decimal digits, one per nibble, so only 0 to 9999 fit. Negative values
        // are rejected because BCD has no sign.
        if(bcd16 > 9999 || bcd16 < 0){
            throw new IllegalArgumentException("Value not between 0 and 9999");
        }
        // The decimal digits are reread as hexadecimal, which puts one digit in each nibble. For
        // example, 1234 becomes 0x1234, which is 4660. Because every digit is 0 to 9, the parse
        // cannot fail in the checked range, and 9999 gives 0x9999.
        int val = Integer.parseInt(String.valueOf(bcd16), 16);
        // Any value up to 0x9999 is above Short.MAX_VALUE, so the cast to short wraps it to a
        // negative number. The low 16 bits, and so the bytes sent, are still the intended BCD
        // pattern.
        byte[] data = ModbusRequestFactory.toBytes((short) val);
        switch (byteOrder){
            case AB_CD:
            case CD_AB:
                data = ModbusRequestFactory.reverseByteOrder(data);
                break;
            default:
                break;
        }
        for (Byte b: data) {
            byteData.add(b);
        }

    }

    /**
     * Add a range of words (16 bit) to the write List (formatted as PLC BCD16 Datatype)
     * @param bcd16 is the Integer (max 9999) to save
     */
    public void addPLC_BCD16Range(short[] bcd16){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        for (short val: bcd16) {
            // This check runs per element, so values before a bad one are already appended when
            // the call throws.
            if (val > 9999 || val < 0) {
                throw new IllegalArgumentException("Value not between 0 and 9999");
            }
            int value = Integer.parseInt(String.valueOf(val), 16);
            byte[] data = ModbusRequestFactory.toBytes((short) value);
            switch (byteOrder) {
                case AB_CD:
                case CD_AB:
                    data = ModbusRequestFactory.reverseByteOrder(data);
                    break;
                default:
                    break;
            }
            for (Byte b : data) {
                byteData.add(b);
            }
        }
    }

    /**
     * Add a dWord (32 bit) to the write List (formatted as PLC BCD32 Datatype)
     * @param pBCD32 is the Integer (max 99999999) to save
     */
    public void addPLC_BCD32(int pBCD32){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        // BCD32 holds eight decimal digits, so 0 to 99999999 fit.
        if(pBCD32 > 99999999 || pBCD32 < 0){
            throw new IllegalArgumentException("Value not between 0 and 99999999");
        }
        // This is the same digit-to-nibble trick as BCD16. For example, 12345678 becomes
        // 0x12345678, which is 305419896. Values above 0x7FFFFFFF are parsed as long and keep
        // their 32 bits in the int.
        int val = (int) Long.parseLong(String.valueOf(pBCD32), 16);
        byte[] data = ModbusRequestFactory.toBytes(val);
        byte[] tmp = new byte[4];
        switch (byteOrder){
            case AB_CD:
                data = ModbusRequestFactory.reverseByteOrder(data);
                break;
            case CD_AB:
                tmp[0] = data[1];
                tmp[1] = data[0];
                tmp[2] = data[3];
                tmp[3] = data[2];
                data = tmp;
                break;
            case BA_DC:
                tmp[0] = data[2];
                tmp[1] = data[3];
                tmp[2] = data[0];
                tmp[3] = data[1];
                data = tmp;
                break;
            default:
                break;
        }
        for (Byte b: data) {
            byteData.add(b);
        }

    }

    /**
     * Add a range of dWords (32 bit) to the write List (formatted as PLC BCD32 Datatype)
     * @param pBCD32 are the Integer (max 99999999) to save
     */
    public void addPLC_BCD32Range(int[] pBCD32){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        for (int val: pBCD32) {
            if (val > 99999999 || val < 0) {
                throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 99999999 allowed.");
            }
            // This uses the same hex reparse as addPLC_BCD32.
            int value = (int) Long.parseLong(String.valueOf(val), 16);
            byte[] data = ModbusRequestFactory.toBytes(value);
            byte[] tmp = new byte[4];
            switch (byteOrder) {
                case AB_CD:
                    data = ModbusRequestFactory.reverseByteOrder(data);
                    break;
                case CD_AB:
                    tmp[0] = data[1];
                    tmp[1] = data[0];
                    tmp[2] = data[3];
                    tmp[3] = data[2];
                    data = tmp;
                    break;
                case BA_DC:
                    tmp[0] = data[2];
                    tmp[1] = data[3];
                    tmp[2] = data[0];
                    tmp[3] = data[1];
                    data = tmp;
                    break;
                default:
                    break;
            }
            for (Byte b : data) {
                byteData.add(b);
            }
        }
    }

    /**
     * Adds a String to the write List in default Charset
     * @param str is the String to write
     */
    public void addString(String str){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        // The string's bytes are appended as they are, with no length prefix, terminator or
        // padding. An odd byte count is left unpadded, and the platform default charset means the
        // bytes can differ between machines.
        byte[] data = str.getBytes(Charset.defaultCharset());
        for (byte b:
             data) {
            byteData.add(b);
        }

    }

    /**
     * Adds a String to the write List
     * @param str is the String to write
     * @param charset defines the Charset for the conversion
     */
    public void addString(String str, Charset charset){
        if(bitMode){
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
        }
        // This is the same as the default-charset overload, but the caller chooses the encoding,
        // so the byte count depends on that charset. For example, "ä" is 2 bytes in UTF-8 and 1
        // byte in ISO-8859-1.
        byte[] data = str.getBytes(charset);
        for (byte b:
                data) {
            byteData.add(b);
        }
    }
    //</editor-fold>
}
