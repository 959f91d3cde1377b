package PelveBex;

import PelveBex.Enums.eDataType;
import PelveBex.Enums.eMBFunction;
import PelveBex.UnsignedDatatypes.UBuilder;
import PelveBex.UnsignedDatatypes.UInteger;
import PelveBex.UnsignedDatatypes.ULong;
import PelveBex.UnsignedDatatypes.UShort;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * This class is used for a read/write modbusrequest.
 * You can add values that have to be written to the slave.
 */
public class ReadWriteRegisterRequest extends ModbusRequest {

    /**
     * Creates a new read/write modbus request
     *
     * @param slaveID         The targeted slave of this request
     * @param function        The modbus-function that shall be used
     * @param readAddress     The register address that shall be read
     * @param targetDatatype  the datatype you want to read (boolean, short, double, ...)
     * @param quantity        the amount of specified data you want to read.
     * @param writeAddress    The register-address where to write some data
     */
    ReadWriteRegisterRequest(int slaveID, eMBFunction function, int readAddress, eDataType targetDatatype, int quantity, int writeAddress) {
        super();
        setFunction(function);
        this.readAddress = readAddress;
        // A register request always starts at bit 0.
        this.startBit = 0;
        this.targetDatatype = targetDatatype;
        this.quantity = quantity;
        this.writeAddress = writeAddress;
        this.slaveID = slaveID;
    }

    /**
     * Returns a string representation of this ModbusRequest.
     *
     * @return a string representation of this ModbusRequest
     */
    @Override
    public String toString() {
        // The text is built by concatenation. The String.format call below has no format
        // specifiers, so the extra argument is never used.
        String objectDescription = "reading " + String.valueOf(quantity) + " " + String.valueOf(targetDatatype) + " from "
                + "Holding Registers" + " at address " + String.valueOf(readAddress) +
                "writing " + String.valueOf(quantity) + " " + String.valueOf(targetDatatype) + " " + "Registers" +
                " at address " + String.valueOf(writeAddress) + " and SlaveID " + String.valueOf(slaveID);
        return String.format(Locale.getDefault(), objectDescription, new Object());
    }

    //GETTERS:

    /**
     * Returns the register-address, where the write shall be executed.
     *
     * @return The register-address where it will be written
     */
    public int getWriteAddress() {
        return writeAddress;
    }

    /**
     * Gets the startaddress from where it should be read.
     *
     * @return It gets the register address from which should be read.
     */
    public int getReadAddress() {
        return readAddress;
    }

    //Methods to add multiple data types:


    /**
     * Add one boolean value.
     *
     * @param value The desired boolean value
     */
    public void addBoolean(boolean value) {
        // Booleans go to bitData and every other type goes to byteData, and the two are never
        // mixed in one request. A boolean is accepted only while byteData is still empty. Setting
        // bitMode locks the request to booleans, and from then on every byte-based add method
        // throws.
        if (byteData.size() == 0 && (bitData.size() == 0 || bitMode)) {
            bitMode = true;
            bitData.add(value);
        } else throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add boolean values.
     *
     * @param values The desired boolean values
     */
    public void addBooleanRange(boolean[] values) {
        //Check if it is possible to add multiple boolean values
        if (byteData.size() == 0 && (bitData.size() == 0 || bitMode)) {
            bitMode = true;
            for (boolean b : values) {
                bitData.add(b);
            }
        } else throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one unsigned short (16 bit, 0 - 65535)
     *
     * @param value The desired unsigned short value
     */
    public void addUShort(int value) {
        // Every byte-based add is refused once a boolean has been added, because bitMode stays
        // true from then on.
        if (bitMode == false) { //Check if it is possible to add some bytes
            // An int is wider than the 16 bits being sent, so the range has to be checked here.
            // Only 0 to 65535 fits into UBuilder.createUshort.
            if (value >= 0 && value <= UShort.MAX_VALUE) { //Check if the value is between 0 and 65535
                // holds16BitValues is set only after the range check passes. A rejected value leaves
                // the flag as it was.
                holds16BitValues = true;
                byte[] valueBytes = ModbusRequestFactory.toBytes(UBuilder.createUshort(value));
                //Check the bytes order, and restructure them if necessary
                switch (byteOrder) {
                    // A 16-bit value has only two bytes, so AB_CD and CD_AB both reduce to swapping
                    // them. BA_DC and DC_BA send the two bytes as toBytes returned them.
                    case AB_CD:
                    case CD_AB:
                        valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                        break;
                }
                //Add all the bytes (which represent the value) to the byteArray that shall be send.
                for (byte valueByte : valueBytes) {
                    byteData.add(valueByte);
                }
            } else
                throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 65535 allowed.");
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add multiple unsigned shorts (16 bit, 0 - 65535)
     *
     * @param values The desired unsigned short values
     */
    public void addUShortRange(int[] values) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // Here holds16BitValues is set before any element is checked. It is therefore true even for
            // an empty array, or when a later element is rejected.
            holds16BitValues = true;
            //Iterate all the given values
            for (int val : values) {
                // Each element is checked separately. An out-of-range element throws after the
                // elements before it have already been appended.
                if (val >= 0 && val <= UShort.MAX_VALUE) {
                    byte[] valueBytes = ModbusRequestFactory.toBytes(UBuilder.createUshort(val));
                    //Check the bytes order, and restructure them if necessary
                    switch (byteOrder) {
                        case AB_CD:
                        case CD_AB:
                            valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                            break;
                    }
                    //Add all the bytes (which represent the value) to the byteArray that shall be send.
                    for (byte valueByte : valueBytes) {
                        byteData.add(valueByte);
                    }
                } else
                    throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 65535 allowed.");
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one PLC_Word (16 bit, 0 - 65535)
     *
     * @param value The desired PLC_Word value
     */
    public void addPLC_WORD(int value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // Same range rule as addUShort; a PLC_WORD is sent as an unsigned 16-bit value.
            if (value >= 0 && value <= UShort.MAX_VALUE) { //Check if the value is between 0 and 65535
                holds16BitValues = true;
                byte[] valueBytes = ModbusRequestFactory.toBytes(UBuilder.createUshort(value));
                //Check the bytes order, and restructure them if necessary
                switch (byteOrder) {
                    case AB_CD:
                    case CD_AB:
                        valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                        break;
                }
                //Add all the bytes (which represent the value) to the byteArray that shall be send.
                for (byte valueByte : valueBytes) {
                    byteData.add(valueByte);
                }
            } else
                throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 65535 allowed.");
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add multiple PLC_Words (16 bit, 0 - 65535)
     *
     * @param values The desired PLC_Word values
     */
    public void addPLC_WORDRange(int[] values) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // holds16BitValues is set before the loop, so it is also set for an empty array or when an
            // element is rejected.
            holds16BitValues = true;
            //Iterate all the given values
            for (int val : values) {
                if (val >= 0 && val <= UShort.MAX_VALUE) {
                    byte[] valueBytes = ModbusRequestFactory.toBytes(UBuilder.createUshort(val));
                    //Check the bytes order, and restructure them if necessary
                    switch (byteOrder) {
                        case AB_CD:
                        case CD_AB:
                            valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                            break;
                    }
                    //Add all the bytes (which represent the value) to the byteArray that shall be send.
                    for (byte valueByte : valueBytes) {
                        byteData.add(valueByte);
                    }
                } else
                    throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 65535 allowed.");
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one unsigned integer (32 bit, 0 - 4294967295)
     *
     * @param value The desired unsigned integer value
     */
    public void addUInteger(long value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // A long can hold values outside 32 bits, so only 0 to 4294967295 (2^32 - 1) is
            // accepted for the unsigned 32-bit encoding.
            if (value >= 0 && value <= UInteger.MAX_VALUE) {
                byte[] valueBytes = ModbusRequestFactory.toBytes(UBuilder.createUint(value));
                // This scratch buffer is used only by CD_AB and BA_DC. AB_CD and the unchanged
                // cases keep the array that toBytes returned.
                byte[] valueBytes_fixed = new byte[4];
                //Check the bytes order, and restructure them if necessary
                switch (byteOrder) {
                    case AB_CD:
                        valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                        break;
                    case CD_AB:
                        valueBytes_fixed[0] = valueBytes[1];
                        valueBytes_fixed[1] = valueBytes[0];
                        valueBytes_fixed[2] = valueBytes[3];
                        valueBytes_fixed[3] = valueBytes[2];
                        valueBytes = valueBytes_fixed;
                        break;
                    case BA_DC:
                        valueBytes_fixed[0] = valueBytes[2];
                        valueBytes_fixed[1] = valueBytes[3];
                        valueBytes_fixed[2] = valueBytes[0];
                        valueBytes_fixed[3] = valueBytes[1];
                        valueBytes = valueBytes_fixed;
                        break;
                }
                //Add all the bytes (which represent the value) to the byteArray that shall be send.
                for (byte valueByte : valueBytes) {
                    byteData.add(valueByte);
                }
            } else
                throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 4294967295 allowed.");
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add some unsigned integers (32 bit, 0 - 4294967295)
     *
     * @param values The desired unsigned integer values
     */
    public void addUIntegerRange(long[] values) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            for (long val : values) {
                //Iterate all the given values
                if (val >= 0 && val <= UInteger.MAX_VALUE) {
                    byte[] valueBytes = ModbusRequestFactory.toBytes(UBuilder.createUint(val));
                    byte[] valueBytes_fixed = new byte[4];
                    //Check the bytes order, and restructure them if necessary
                    switch (byteOrder) {
                        case AB_CD:
                            valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                            break;
                        case CD_AB:
                            valueBytes_fixed[0] = valueBytes[1];
                            valueBytes_fixed[1] = valueBytes[0];
                            valueBytes_fixed[2] = valueBytes[3];
                            valueBytes_fixed[3] = valueBytes[2];
                            valueBytes = valueBytes_fixed;
                            break;
                        case BA_DC:
                            valueBytes_fixed[0] = valueBytes[2];
                            valueBytes_fixed[1] = valueBytes[3];
                            valueBytes_fixed[2] = valueBytes[0];
                            valueBytes_fixed[3] = valueBytes[1];
                            valueBytes = valueBytes_fixed;
                            break;
                    }
                    //Add all the bytes (which represent the value) to the byteArray that shall be send.
                    for (byte valueByte : valueBytes) {
                        byteData.add(valueByte);
                    }
                } else
                    throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 4294967295 allowed.");
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one PLC_DWORD (32 bit, 0 - 4294967295)
     *
     * @param value The desired PLC_DWORD value
     */
    public void addPLC_DWORD(long value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // Same 0 to 2^32 - 1 bound as addUInteger.
            if (value >= 0 && value <= UInteger.MAX_VALUE) {
                byte[] valueBytes = ModbusRequestFactory.toBytes(UBuilder.createUint(value));
                byte[] valueBytes_fixed = new byte[4];
                //Check the bytes order, and restructure them if necessary
                switch (byteOrder) {
                    case AB_CD:
                        valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                        break;
                    case CD_AB:
                        valueBytes_fixed[0] = valueBytes[1];
                        valueBytes_fixed[1] = valueBytes[0];
                        valueBytes_fixed[2] = valueBytes[3];
                        valueBytes_fixed[3] = valueBytes[2];
                        valueBytes = valueBytes_fixed;
                        break;
                    case BA_DC:
                        valueBytes_fixed[0] = valueBytes[2];
                        valueBytes_fixed[1] = valueBytes[3];
                        valueBytes_fixed[2] = valueBytes[0];
                        valueBytes_fixed[3] = valueBytes[1];
                        valueBytes = valueBytes_fixed;
                        break;
                }
                //Add all the bytes (which represent the value) to the byteArray that shall be send.
                for (byte valueByte : valueBytes) {
                    byteData.add(valueByte);
                }
            } else
                throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 4294967295 allowed.");
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add multiple PLC_DWORDs (32 bit, 0 - 4294967295)
     *
     * @param values The desired PLC_DWORD values
     */
    public void addPLC_DWORDRange(long[] values) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            for (long val : values) {
                // Each element is checked on its own, so a rejected element leaves the earlier
                // elements in byteData.
                if (val >= 0 && val <= UInteger.MAX_VALUE) {
                    byte[] valueBytes = ModbusRequestFactory.toBytes(UBuilder.createUint(val));
                    byte[] valueBytes_fixed = new byte[4];
                    //Check the bytes order, and restructure them if necessary
                    switch (byteOrder) {
                        case AB_CD:
                            valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                            break;
                        case CD_AB:
                            valueBytes_fixed[0] = valueBytes[1];
                            valueBytes_fixed[1] = valueBytes[0];
                            valueBytes_fixed[2] = valueBytes[3];
                            valueBytes_fixed[3] = valueBytes[2];
                            valueBytes = valueBytes_fixed;
                            break;
                        case BA_DC:
                            valueBytes_fixed[0] = valueBytes[2];
                            valueBytes_fixed[1] = valueBytes[3];
                            valueBytes_fixed[2] = valueBytes[0];
                            valueBytes_fixed[3] = valueBytes[1];
                            valueBytes = valueBytes_fixed;
                            break;
                    }
                    //Add all the bytes (which represent the value) to the byteArray that shall be send.
                    for (byte valueByte : valueBytes) {
                        byteData.add(valueByte);
                    }
                } else
                    throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 4294967295 allowed.");
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one PLC_LWORD (64 bit, 0 - 1.8e19)
     *
     * @param value The desired PLC_LWORD value
     */
    public void addPLC_LWORD(ULong value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // There is no range check here; the ULong type carries the unsigned 64-bit value. The
            // 8-byte scratch buffer assumes toBytes returns exactly 8 bytes for a ULong.
            byte[] valueBytes = ModbusRequestFactory.toBytes(value);
            byte[] valueBytes_fixed = new byte[8];
            //Check the bytes order, and restructure them if necessary
            switch (byteOrder) {
                case AB_CD:
                    valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                    break;
                case CD_AB:
                    valueBytes_fixed[0] = valueBytes[1];
                    valueBytes_fixed[1] = valueBytes[0];
                    valueBytes_fixed[2] = valueBytes[3];
                    valueBytes_fixed[3] = valueBytes[2];
                    valueBytes_fixed[4] = valueBytes[5];
                    valueBytes_fixed[5] = valueBytes[4];
                    valueBytes_fixed[6] = valueBytes[7];
                    valueBytes_fixed[7] = valueBytes[6];
                    valueBytes = valueBytes_fixed;
                    break;
                case BA_DC:
                    valueBytes_fixed[0] = valueBytes[2];
                    valueBytes_fixed[1] = valueBytes[3];
                    valueBytes_fixed[2] = valueBytes[0];
                    valueBytes_fixed[3] = valueBytes[1];
                    valueBytes_fixed[4] = valueBytes[6];
                    valueBytes_fixed[5] = valueBytes[7];
                    valueBytes_fixed[6] = valueBytes[4];
                    valueBytes_fixed[7] = valueBytes[5];
                    valueBytes = valueBytes_fixed;
                    break;
            }
            //Add all the bytes (which represent the value) to the byteArray that shall be send.
            for (byte valueByte : valueBytes) {
                byteData.add(valueByte);
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add multiple PLC_LWORDs (64 bit, 0 - 1.8e19)
     *
     * @param values The desired PLC_LWORD values
     */
    public void addPLC_LWORDRange(ULong[] values) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            //Iterate all the given values
            for (ULong val : values) {
                // The 8-byte reordering is applied to each element independently, so the elements
                // stay in array order in byteData.
                byte[] valueBytes = ModbusRequestFactory.toBytes(val);
                byte[] valueBytes_fixed = new byte[8];
                //Check the bytes order, and restructure them if necessary
                switch (byteOrder) {
                    case AB_CD:
                        valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                        break;
                    case CD_AB:
                        valueBytes_fixed[0] = valueBytes[1];
                        valueBytes_fixed[1] = valueBytes[0];
                        valueBytes_fixed[2] = valueBytes[3];
                        valueBytes_fixed[3] = valueBytes[2];
                        valueBytes_fixed[4] = valueBytes[5];
                        valueBytes_fixed[5] = valueBytes[4];
                        valueBytes_fixed[6] = valueBytes[7];
                        valueBytes_fixed[7] = valueBytes[6];
                        valueBytes = valueBytes_fixed;
                        break;
                    case BA_DC:
                        valueBytes_fixed[0] = valueBytes[2];
                        valueBytes_fixed[1] = valueBytes[3];
                        valueBytes_fixed[2] = valueBytes[0];
                        valueBytes_fixed[3] = valueBytes[1];
                        valueBytes_fixed[4] = valueBytes[6];
                        valueBytes_fixed[5] = valueBytes[7];
                        valueBytes_fixed[6] = valueBytes[4];
                        valueBytes_fixed[7] = valueBytes[5];
                        valueBytes = valueBytes_fixed;
                        break;

                }
                //Add all the bytes (which represent the value) to the byteArray that shall be send.
                for (byte valueByte : valueBytes) {
                    byteData.add(valueByte);
                }
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one short (16 bit, -32768 to 32767)
     *
     * @param value The desired short value
     */
    public void addShort(short value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // A short already holds exactly 16 bits, so no range check is needed and holds16BitValues
            // is set right away.
            holds16BitValues = true;
            byte[] valueBytes = ModbusRequestFactory.toBytes(value);
            //Check the bytes order, and restructure them if necessary
            switch (byteOrder) {
                case AB_CD:
                case CD_AB:
                    valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                    break;
            }
            //Add all the bytes (which represent the value) to the byteArray that shall be send.
            for (byte valueByte : valueBytes) {
                byteData.add(valueByte);
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add multiple shorts (16 bit, -32768 to 32767)
     *
     * @param values The desired short values
     */
    public void addShortRange(short[] values) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // holds16BitValues is set before the loop, so it is also set for an empty array.
            holds16BitValues = true;
            //Iterate all the given values
            for (short val : values) {
                byte[] valueBytes = ModbusRequestFactory.toBytes(val);
                //Check the bytes order, and restructure them if necessary
                switch (byteOrder) {
                    case AB_CD:
                    case CD_AB:
                        valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                        break;
                }
                //Add all the bytes (which represent the value) to the byteArray that shall be send.
                for (byte valueByte : valueBytes) {
                    byteData.add(valueByte);
                }
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one PLC_INT (16 bit, -32768 to 32767)
     *
     * @param value The desired PLC_INT value
     */
    public void addPLC_INT(short value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // Same encoding as addShort: 16 bits, with AB_CD and CD_AB swapping the two bytes.
            holds16BitValues = true;
            byte[] valueBytes = ModbusRequestFactory.toBytes(value);
            //Check the bytes order, and restructure them if necessary
            switch (byteOrder) {
                case AB_CD:
                case CD_AB:
                    valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                    break;
            }
            //Add all the bytes (which represent the value) to the byteArray that shall be send.
            for (byte valueByte : valueBytes) {
                byteData.add(valueByte);
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add multiple PLC_INTs (16 bit, -32768 to 32767)
     *
     * @param values The desired PLC_INT values
     */
    public void addPLC_INTRange(short[] values) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // holds16BitValues is set before the loop, so it is also set for an empty array.
            holds16BitValues = true;
            //Iterate all the given values
            for (short val : values) {
                byte[] valueBytes = ModbusRequestFactory.toBytes(val);
                //Check the bytes order, and restructure them if necessary
                switch (byteOrder) {
                    case AB_CD:
                    case CD_AB:
                        valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                        break;
                }
                //Add all the bytes (which represent the value) to the byteArray that shall be send.
                for (byte valueByte : valueBytes) {
                    byteData.add(valueByte);
                }
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one integer (32 bit, -2147483648 to 2147483647)
     *
     * @param value The desired integer value
     */
    public void addInteger(int value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // Every int value fits in 4 bytes, so no range check is needed. Only the byte order is
            // adjusted.
            byte[] valueBytes = ModbusRequestFactory.toBytes(value);
            byte[] valueBytes_fixed = new byte[4];
            //Check the bytes order, and restructure them if necessary
            switch (byteOrder) {
                case AB_CD:
                    valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                    break;
                case CD_AB:
                    valueBytes_fixed[0] = valueBytes[1];
                    valueBytes_fixed[1] = valueBytes[0];
                    valueBytes_fixed[2] = valueBytes[3];
                    valueBytes_fixed[3] = valueBytes[2];
                    valueBytes = valueBytes_fixed;
                    break;
                case BA_DC:
                    valueBytes_fixed[0] = valueBytes[2];
                    valueBytes_fixed[1] = valueBytes[3];
                    valueBytes_fixed[2] = valueBytes[0];
                    valueBytes_fixed[3] = valueBytes[1];
                    valueBytes = valueBytes_fixed;
                    break;
            }
            //Add all the bytes (which represent the value) to the byteArray that shall be send.
            for (byte valueByte : valueBytes) {
                byteData.add(valueByte);
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add multiple integers (32 bit, -2147483648 to 2147483647)
     *
     * @param values The desired integer values
     */
    public void addIntegerRange(int[] values) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            //Iterate all the given values
            for (int val : values) {
                // Each element is reordered independently, so each one keeps its own 4-byte group
                // in byteData.
                byte[] valueBytes = ModbusRequestFactory.toBytes(val);
                byte[] valueBytes_fixed = new byte[4];
                //Check the bytes order, and restructure them if necessary
                switch (byteOrder) {
                    case AB_CD:
                        valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                        break;
                    case CD_AB:
                        valueBytes_fixed[0] = valueBytes[1];
                        valueBytes_fixed[1] = valueBytes[0];
                        valueBytes_fixed[2] = valueBytes[3];
                        valueBytes_fixed[3] = valueBytes[2];
                        valueBytes = valueBytes_fixed;
                        break;
                    case BA_DC:
                        valueBytes_fixed[0] = valueBytes[2];
                        valueBytes_fixed[1] = valueBytes[3];
                        valueBytes_fixed[2] = valueBytes[0];
                        valueBytes_fixed[3] = valueBytes[1];
                        valueBytes = valueBytes_fixed;
                        break;
                }
                //Add all the bytes (which represent the value) to the byteArray that shall be send.
                for (byte valueByte : valueBytes) {
                    byteData.add(valueByte);
                }
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one PLC_DINT (32 bit, -2147483648 to 2147483647)
     *
     * @param value The desired PLC_DINT value
     */
    public void addPLC_DINT(int value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // Same encoding as addInteger.
            byte[] valueBytes = ModbusRequestFactory.toBytes(value);
            byte[] valueBytes_fixed = new byte[4];
            //Check the bytes order, and restructure them if necessary
            switch (byteOrder) {
                case AB_CD:
                    valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                    break;
                case CD_AB:
                    valueBytes_fixed[0] = valueBytes[1];
                    valueBytes_fixed[1] = valueBytes[0];
                    valueBytes_fixed[2] = valueBytes[3];
                    valueBytes_fixed[3] = valueBytes[2];
                    valueBytes = valueBytes_fixed;
                    break;
                case BA_DC:
                    valueBytes_fixed[0] = valueBytes[2];
                    valueBytes_fixed[1] = valueBytes[3];
                    valueBytes_fixed[2] = valueBytes[0];
                    valueBytes_fixed[3] = valueBytes[1];
                    valueBytes = valueBytes_fixed;
                    break;
            }
            //Add all the bytes (which represent the value) to the byteArray that shall be send.
            for (byte valueByte : valueBytes) {
                byteData.add(valueByte);
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add multiple PLC_DINTs (32 bit, -2147483648 to 2147483647)
     *
     * @param values The desired PLC_DINT values
     */
    public void addPLC_DINTRange(int[] values) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            //Iterate all the given values
            for (int val : values) {
                byte[] valueBytes = ModbusRequestFactory.toBytes(val);
                byte[] valueBytes_fixed = new byte[4];
                //Check the bytes order, and restructure them if necessary
                switch (byteOrder) {
                    case AB_CD:
                        valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                        break;
                    case CD_AB:
                        valueBytes_fixed[0] = valueBytes[1];
                        valueBytes_fixed[1] = valueBytes[0];
                        valueBytes_fixed[2] = valueBytes[3];
                        valueBytes_fixed[3] = valueBytes[2];
                        valueBytes = valueBytes_fixed;
                        break;
                    case BA_DC:
                        valueBytes_fixed[0] = valueBytes[2];
                        valueBytes_fixed[1] = valueBytes[3];
                        valueBytes_fixed[2] = valueBytes[0];
                        valueBytes_fixed[3] = valueBytes[1];
                        valueBytes = valueBytes_fixed;
                        break;
                }
                //Add all the bytes (which represent the value) to the byteArray that shall be send.
                for (byte valueByte : valueBytes) {
                    byteData.add(valueByte);
                }
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one long (64 bit, -9223372036854775808 to 9223372036854775807)
     *
     * @param value The desired long value
     */
    public void addLong(long value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // Every long value fits in 8 bytes, so no range check is needed.
            byte[] valueBytes = ModbusRequestFactory.toBytes(value);
            byte[] valueBytes_fixed = new byte[8];
            //Check the bytes order, and restructure them if necessary
            switch (byteOrder) {
                case AB_CD:
                    valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                    break;
                case CD_AB:
                    valueBytes_fixed[0] = valueBytes[1];
                    valueBytes_fixed[1] = valueBytes[0];
                    valueBytes_fixed[2] = valueBytes[3];
                    valueBytes_fixed[3] = valueBytes[2];
                    valueBytes_fixed[4] = valueBytes[5];
                    valueBytes_fixed[5] = valueBytes[4];
                    valueBytes_fixed[6] = valueBytes[7];
                    valueBytes_fixed[7] = valueBytes[6];
                    valueBytes = valueBytes_fixed;
                    break;
                case BA_DC:
                    valueBytes_fixed[0] = valueBytes[2];
                    valueBytes_fixed[1] = valueBytes[3];
                    valueBytes_fixed[2] = valueBytes[0];
                    valueBytes_fixed[3] = valueBytes[1];
                    valueBytes_fixed[4] = valueBytes[6];
                    valueBytes_fixed[5] = valueBytes[7];
                    valueBytes_fixed[6] = valueBytes[4];
                    valueBytes_fixed[7] = valueBytes[5];
                    valueBytes = valueBytes_fixed;
                    break;
            }
            //Add all the bytes (which represent the value) to the byteArray that shall be send.
            for (byte valueByte : valueBytes) {
                byteData.add(valueByte);
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add multiple longs (64 bit, -9223372036854775808 to 9223372036854775807)
     *
     * @param values The desired long values
     */
    public void addLongRange(long[] values) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            //Iterate all the given values
            for (long val : values) {
                // Each element is reordered independently into its own 8-byte group.
                byte[] valueBytes = ModbusRequestFactory.toBytes(val);
                byte[] valueBytes_fixed = new byte[8];
                //Check the bytes order, and restructure them if necessary
                switch (byteOrder) {
                    case AB_CD:
                        valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                        break;
                    case CD_AB:
                        valueBytes_fixed[0] = valueBytes[1];
                        valueBytes_fixed[1] = valueBytes[0];
                        valueBytes_fixed[2] = valueBytes[3];
                        valueBytes_fixed[3] = valueBytes[2];
                        valueBytes_fixed[4] = valueBytes[5];
                        valueBytes_fixed[5] = valueBytes[4];
                        valueBytes_fixed[6] = valueBytes[7];
                        valueBytes_fixed[7] = valueBytes[6];
                        valueBytes = valueBytes_fixed;
                        break;
                    case BA_DC:
                        valueBytes_fixed[0] = valueBytes[2];
                        valueBytes_fixed[1] = valueBytes[3];
                        valueBytes_fixed[2] = valueBytes[0];
                        valueBytes_fixed[3] = valueBytes[1];
                        valueBytes_fixed[4] = valueBytes[6];
                        valueBytes_fixed[5] = valueBytes[7];
                        valueBytes_fixed[6] = valueBytes[4];
                        valueBytes_fixed[7] = valueBytes[5];
                        valueBytes = valueBytes_fixed;
                        break;
                }
                //Add all the bytes (which represent the value) to the byteArray that shall be send.
                for (byte valueByte : valueBytes) {
                    byteData.add(valueByte);
                }
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one PLC_LINT (64 bit, -9223372036854775808 to 9223372036854775807)
     *
     * @param value The desired PLC_LINT value
     */
    public void addPLC_LINT(long value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // Same encoding as addLong.
            byte[] valueBytes = ModbusRequestFactory.toBytes(value);
            byte[] valueBytes_fixed = new byte[8];
            //Check the bytes order, and restructure them if necessary
            switch (byteOrder) {
                case AB_CD:
                    valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                    break;
                case CD_AB:
                    valueBytes_fixed[0] = valueBytes[1];
                    valueBytes_fixed[1] = valueBytes[0];
                    valueBytes_fixed[2] = valueBytes[3];
                    valueBytes_fixed[3] = valueBytes[2];
                    valueBytes_fixed[4] = valueBytes[5];
                    valueBytes_fixed[5] = valueBytes[4];
                    valueBytes_fixed[6] = valueBytes[7];
                    valueBytes_fixed[7] = valueBytes[6];
                    valueBytes = valueBytes_fixed;
                    break;
                case BA_DC:
                    valueBytes_fixed[0] = valueBytes[2];
                    valueBytes_fixed[1] = valueBytes[3];
                    valueBytes_fixed[2] = valueBytes[0];
                    valueBytes_fixed[3] = valueBytes[1];
                    valueBytes_fixed[4] = valueBytes[6];
                    valueBytes_fixed[5] = valueBytes[7];
                    valueBytes_fixed[6] = valueBytes[4];
                    valueBytes_fixed[7] = valueBytes[5];
                    valueBytes = valueBytes_fixed;
                    break;
            }
            //Add all the bytes (which represent the value) to the byteArray that shall be send.
            for (byte valueByte : valueBytes) {
                byteData.add(valueByte);
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add multiple PLC_LINTs (64 bit, -9223372036854775808 to 9223372036854775807)
     *
     * @param values The desired PLC_LINT values
     */
    public void addPLC_LINTRange(long[] values) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            //Iterate all the given values
            for (long val : values) {
                byte[] valueBytes = ModbusRequestFactory.toBytes(val);
                byte[] valueBytes_fixed = new byte[8];
                //Check the bytes order, and restructure them if necessary
                switch (byteOrder) {
                    case AB_CD:
                        valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                        break;
                    case CD_AB:
                        valueBytes_fixed[0] = valueBytes[1];
                        valueBytes_fixed[1] = valueBytes[0];
                        valueBytes_fixed[2] = valueBytes[3];
                        valueBytes_fixed[3] = valueBytes[2];
                        valueBytes_fixed[4] = valueBytes[5];
                        valueBytes_fixed[5] = valueBytes[4];
                        valueBytes_fixed[6] = valueBytes[7];
                        valueBytes_fixed[7] = valueBytes[6];
                        valueBytes = valueBytes_fixed;
                        break;
                    case BA_DC:
                        valueBytes_fixed[0] = valueBytes[2];
                        valueBytes_fixed[1] = valueBytes[3];
                        valueBytes_fixed[2] = valueBytes[0];
                        valueBytes_fixed[3] = valueBytes[1];
                        valueBytes_fixed[4] = valueBytes[6];
                        valueBytes_fixed[5] = valueBytes[7];
                        valueBytes_fixed[6] = valueBytes[4];
                        valueBytes_fixed[7] = valueBytes[5];
                        valueBytes = valueBytes_fixed;
                        break;
                }
                //Add all the bytes (which represent the value) to the byteArray that shall be send.
                for (byte valueByte : valueBytes) {
                    byteData.add(valueByte);
                }
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one unsigned longs (64 bit, 0 - 1.8e19)
     *
     * @param value The desired unsigned long value
     */
    public void addULong(ULong value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // The ULong is encoded as 8 bytes with no range check, using the same reordering as
            // addLong.
            byte[] valueBytes = ModbusRequestFactory.toBytes(value);
            byte[] valueBytes_fixed = new byte[8];
            //Check the bytes order, and restructure them if necessary
            switch (byteOrder) {
                case AB_CD:
                    valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                    break;
                case CD_AB:
                    valueBytes_fixed[0] = valueBytes[1];
                    valueBytes_fixed[1] = valueBytes[0];
                    valueBytes_fixed[2] = valueBytes[3];
                    valueBytes_fixed[3] = valueBytes[2];
                    valueBytes_fixed[4] = valueBytes[5];
                    valueBytes_fixed[5] = valueBytes[4];
                    valueBytes_fixed[6] = valueBytes[7];
                    valueBytes_fixed[7] = valueBytes[6];
                    valueBytes = valueBytes_fixed;
                    break;
                case BA_DC:
                    valueBytes_fixed[0] = valueBytes[2];
                    valueBytes_fixed[1] = valueBytes[3];
                    valueBytes_fixed[2] = valueBytes[0];
                    valueBytes_fixed[3] = valueBytes[1];
                    valueBytes_fixed[4] = valueBytes[6];
                    valueBytes_fixed[5] = valueBytes[7];
                    valueBytes_fixed[6] = valueBytes[4];
                    valueBytes_fixed[7] = valueBytes[5];
                    valueBytes = valueBytes_fixed;
                    break;
            }
            //Add all the bytes (which represent the value) to the byteArray that shall be send.
            for (byte valueByte : valueBytes) {
                byteData.add(valueByte);
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add multiple unsigned longs (64 bit, 0 - 1.8e19)
     *
     * @param values The desired unsigned long values
     */
    public void addULongRange(ULong[] values) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            //Iterate all the given values
            for (ULong val : values) {
                byte[] valueBytes = ModbusRequestFactory.toBytes(val);
                byte[] valueBytes_fixed = new byte[8];
                //Check the bytes order, and restructure them if necessary
                switch (byteOrder) {
                    case AB_CD:
                        valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                        break;
                    case CD_AB:
                        valueBytes_fixed[0] = valueBytes[1];
                        valueBytes_fixed[1] = valueBytes[0];
                        valueBytes_fixed[2] = valueBytes[3];
                        valueBytes_fixed[3] = valueBytes[2];
                        valueBytes_fixed[4] = valueBytes[5];
                        valueBytes_fixed[5] = valueBytes[4];
                        valueBytes_fixed[6] = valueBytes[7];
                        valueBytes_fixed[7] = valueBytes[6];
                        valueBytes = valueBytes_fixed;
                        break;
                    case BA_DC:
                        valueBytes_fixed[0] = valueBytes[2];
                        valueBytes_fixed[1] = valueBytes[3];
                        valueBytes_fixed[2] = valueBytes[0];
                        valueBytes_fixed[3] = valueBytes[1];
                        valueBytes_fixed[4] = valueBytes[6];
                        valueBytes_fixed[5] = valueBytes[7];
                        valueBytes_fixed[6] = valueBytes[4];
                        valueBytes_fixed[7] = valueBytes[5];
                        valueBytes = valueBytes_fixed;
                        break;
                }
                //Add all the bytes (which represent the value) to the byteArray that shall be send.
                for (byte valueByte : valueBytes) {
                    byteData.add(valueByte);
                }
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one PLC_LINT (64 bit, 0 - 1.8e19)
     *
     * @param value The desired PLC_LINT value
     */
    public void addPLC_LINT(ULong value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // This overload takes a ULong and encodes it the same way as addULong. The other
            // overload takes a long.
            byte[] valueBytes = ModbusRequestFactory.toBytes(value);
            byte[] valueBytes_fixed = new byte[8];
            //Check the bytes order, and restructure them if necessary
            switch (byteOrder) {
                case AB_CD:
                    valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                    break;
                case CD_AB:
                    valueBytes_fixed[0] = valueBytes[1];
                    valueBytes_fixed[1] = valueBytes[0];
                    valueBytes_fixed[2] = valueBytes[3];
                    valueBytes_fixed[3] = valueBytes[2];
                    valueBytes_fixed[4] = valueBytes[5];
                    valueBytes_fixed[5] = valueBytes[4];
                    valueBytes_fixed[6] = valueBytes[7];
                    valueBytes_fixed[7] = valueBytes[6];
                    valueBytes = valueBytes_fixed;
                    break;
                case BA_DC:
                    valueBytes_fixed[0] = valueBytes[2];
                    valueBytes_fixed[1] = valueBytes[3];
                    valueBytes_fixed[2] = valueBytes[0];
                    valueBytes_fixed[3] = valueBytes[1];
                    valueBytes_fixed[4] = valueBytes[6];
                    valueBytes_fixed[5] = valueBytes[7];
                    valueBytes_fixed[6] = valueBytes[4];
                    valueBytes_fixed[7] = valueBytes[5];
                    valueBytes = valueBytes_fixed;
                    break;
            }
            //Add all the bytes (which represent the value) to the byteArray that shall be send.
            for (byte valueByte : valueBytes) {
                byteData.add(valueByte);
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add multiple PLC_LINTs (64 bit, 0 - 1.8e19)
     *
     * @param values The desired PLC_LINT values
     */
    public void addPLC_LINTRange(ULong[] values) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            //Iterate all the given values
            for (ULong val : values) {
                byte[] valueBytes = ModbusRequestFactory.toBytes(val);
                byte[] valueBytes_fixed = new byte[8];
                //Check the bytes order, and restructure them if necessary
                switch (byteOrder) {
                    case AB_CD:
                        valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                        break;
                    case CD_AB:
                        valueBytes_fixed[0] = valueBytes[1];
                        valueBytes_fixed[1] = valueBytes[0];
                        valueBytes_fixed[2] = valueBytes[3];
                        valueBytes_fixed[3] = valueBytes[2];
                        valueBytes_fixed[4] = valueBytes[5];
                        valueBytes_fixed[5] = valueBytes[4];
                        valueBytes_fixed[6] = valueBytes[7];
                        valueBytes_fixed[7] = valueBytes[6];
                        valueBytes = valueBytes_fixed;
                        break;
                    case BA_DC:
                        valueBytes_fixed[0] = valueBytes[2];
                        valueBytes_fixed[1] = valueBytes[3];
                        valueBytes_fixed[2] = valueBytes[0];
                        valueBytes_fixed[3] = valueBytes[1];
                        valueBytes_fixed[4] = valueBytes[6];
                        valueBytes_fixed[5] = valueBytes[7];
                        valueBytes_fixed[6] = valueBytes[4];
                        valueBytes_fixed[7] = valueBytes[5];
                        valueBytes = valueBytes_fixed;
                        break;
                }
                //Add all the bytes (which represent the value) to the byteArray that shall be send.
                for (byte valueByte : valueBytes) {
                    byteData.add(valueByte);
                }
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one Float (32 bit float values)
     *
     * @param value The desired Float value
     */
    public void addFloat(float value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // The 4 bytes from toBytes are reordered with the same 32-bit rules as the integer
            // methods, so the word order of a float follows the same byteOrder setting.
            byte[] valueBytes = ModbusRequestFactory.toBytes(value);
            byte[] valueBytes_fixed = new byte[4];
            //Check the bytes order, and restructure them if necessary
            switch (byteOrder) {
                case AB_CD:
                    valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                    break;
                case CD_AB:
                    valueBytes_fixed[0] = valueBytes[1];
                    valueBytes_fixed[1] = valueBytes[0];
                    valueBytes_fixed[2] = valueBytes[3];
                    valueBytes_fixed[3] = valueBytes[2];
                    valueBytes = valueBytes_fixed;
                    break;
                case BA_DC:
                    valueBytes_fixed[0] = valueBytes[2];
                    valueBytes_fixed[1] = valueBytes[3];
                    valueBytes_fixed[2] = valueBytes[0];
                    valueBytes_fixed[3] = valueBytes[1];
                    valueBytes = valueBytes_fixed;
                    break;
            }
            //Add all the bytes (which represent the value) to the byteArray that shall be send.
            for (byte valueByte : valueBytes) {
                byteData.add(valueByte);
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add multiple Floats (32 bit float values)
     *
     * @param value The desired Float value
     */
    public void addFloatRange(float[] value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            //Iterate all the given values
            for (float val : value) {
                byte[] valueBytes = ModbusRequestFactory.toBytes(val);
                byte[] valueBytes_fixed = new byte[4];
                //Check the bytes order, and restructure them if necessary
                switch (byteOrder) {
                    case AB_CD:
                        valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                        break;
                    case CD_AB:
                        valueBytes_fixed[0] = valueBytes[1];
                        valueBytes_fixed[1] = valueBytes[0];
                        valueBytes_fixed[2] = valueBytes[3];
                        valueBytes_fixed[3] = valueBytes[2];
                        valueBytes = valueBytes_fixed;
                        break;
                    case BA_DC:
                        valueBytes_fixed[0] = valueBytes[2];
                        valueBytes_fixed[1] = valueBytes[3];
                        valueBytes_fixed[2] = valueBytes[0];
                        valueBytes_fixed[3] = valueBytes[1];
                        valueBytes = valueBytes_fixed;
                        break;
                }
                //Add all the bytes (which represent the value) to the byteArray that shall be send.
                for (byte valueByte : valueBytes) {
                    byteData.add(valueByte);
                }
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one Double (64 bit double values)
     *
     * @param value The desired Double value
     */
    public void addDouble(double value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // The 8 bytes from toBytes are reordered with the same 64-bit rules as addLong.
            byte[] valueBytes = ModbusRequestFactory.toBytes(value);
            byte[] valueBytes_fixed = new byte[8];
            //Check the bytes order, and restructure them if necessary
            switch (byteOrder) {
                case AB_CD:
                    valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                    break;
                case CD_AB:
                    valueBytes_fixed[0] = valueBytes[1];
                    valueBytes_fixed[1] = valueBytes[0];
                    valueBytes_fixed[2] = valueBytes[3];
                    valueBytes_fixed[3] = valueBytes[2];
                    valueBytes_fixed[4] = valueBytes[5];
                    valueBytes_fixed[5] = valueBytes[4];
                    valueBytes_fixed[6] = valueBytes[7];
                    valueBytes_fixed[7] = valueBytes[6];
                    valueBytes = valueBytes_fixed;
                    break;
                case BA_DC:
                    valueBytes_fixed[0] = valueBytes[2];
                    valueBytes_fixed[1] = valueBytes[3];
                    valueBytes_fixed[2] = valueBytes[0];
                    valueBytes_fixed[3] = valueBytes[1];
                    valueBytes_fixed[4] = valueBytes[6];
                    valueBytes_fixed[5] = valueBytes[7];
                    valueBytes_fixed[6] = valueBytes[4];
                    valueBytes_fixed[7] = valueBytes[5];
                    valueBytes = valueBytes_fixed;
                    break;
            }

            //Add all the bytes (which represent the value) to the byteArray that shall be send.
            for (byte valueByte : valueBytes) {
                byteData.add(valueByte);
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add multiple Doubles (64 bit double values)
     *
     * @param value The desired Double value
     */
    public void addDoubleRange(double[] value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            //Iterate all the given values
            for (double val : value) {
                byte[] valueBytes = ModbusRequestFactory.toBytes(val);
                byte[] valueBytes_fixed = new byte[8];
                //Check the bytes order, and restructure them if necessary
                switch (byteOrder) {
                    case AB_CD:
                        valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                        break;
                    case CD_AB:
                        valueBytes_fixed[0] = valueBytes[1];
                        valueBytes_fixed[1] = valueBytes[0];
                        valueBytes_fixed[2] = valueBytes[3];
                        valueBytes_fixed[3] = valueBytes[2];
                        valueBytes_fixed[4] = valueBytes[5];
                        valueBytes_fixed[5] = valueBytes[4];
                        valueBytes_fixed[6] = valueBytes[7];
                        valueBytes_fixed[7] = valueBytes[6];
                        valueBytes = valueBytes_fixed;
                        break;
                    case BA_DC:
                        valueBytes_fixed[0] = valueBytes[2];
                        valueBytes_fixed[1] = valueBytes[3];
                        valueBytes_fixed[2] = valueBytes[0];
                        valueBytes_fixed[3] = valueBytes[1];
                        valueBytes_fixed[4] = valueBytes[6];
                        valueBytes_fixed[5] = valueBytes[7];
                        valueBytes_fixed[6] = valueBytes[4];
                        valueBytes_fixed[7] = valueBytes[5];
                        valueBytes = valueBytes_fixed;
                        break;
                }

                //Add all the bytes (which represent the value) to the byteArray that shall be send.
                for (byte valueByte : valueBytes) {
                    byteData.add(valueByte);
                }
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one PLC_BCD16 (16 bit, 0 - 9999)
     *
     * @param value The desired PLC_BCD16 value
     */
    public void addPLC_BCD16(short value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // The range check must come before the hex parse. A negative value would put a minus
            // sign into the parsed text, and more than four digits would not fit in 16 bits.
            if (value <= 9999 && value >= 0) { //Check if the value is between 0 and 9999
                // The decimal digits are reread as hexadecimal, so every decimal digit fills one
                // 4-bit nibble (packed BCD). For example, 1234 becomes 0x1234, which is 4660. The
                // largest allowed value, 9999, becomes 0x9999, which is 39321. The cast to short
                // turns that into -26215, but the 16-bit pattern that gets sent is unchanged.
                byte[] valueBytes = ModbusRequestFactory.toBytes((short) Integer.parseInt(String.valueOf(value), 16));
                //Check the bytes order, and restructure them if necessary
                switch (byteOrder) {
                    case AB_CD:
                    case CD_AB:
                        valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                        break;
                }
                //Add all the bytes (which represent the value) to the byteArray that shall be send.
                for (byte valueByte : valueBytes) {
                    byteData.add(valueByte);
                }
            } else throw new IllegalArgumentException("Value not between 0 and 9999");
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add multiple PLC_BCD16 (16 bit, 0 - 9999)
     *
     * @param values The desired PLC_BCD16 values
     */
    public void addPLC_BCD16Range(short[] values) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            //Iterate all the given values
            for (short value : values) {
                if (value <= 9999 && value >= 0) { //Check if the value is between 0 and 9999
                    // Each element is checked and converted one at a time. If an element fails the
                    // check, the exception is thrown after the earlier elements have already been
                    // appended to byteData.
                    byte[] valueBytes = ModbusRequestFactory.toBytes((short) Integer.parseInt(String.valueOf(value), 16));
                    //Check the bytes order, and restructure them if necessary
                    switch (byteOrder) {
                        case AB_CD:
                        case CD_AB:
                            valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                            break;
                    }
                    //Add all the bytes (which represent the value) to the byteArray that shall be send.
                    for (byte valueByte : valueBytes) {
                        byteData.add(valueByte);
                    }
                } else throw new IllegalArgumentException("Value not between 0 and 9999");
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");

    }

    /**
     * Add one PLC_BCD32 (32 bit, 0 - 99999999)
     *
     * @param value The desired PLC_BCD32 value
     */
    public void addPLC_BCD32(int value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // The range check must come before the hex parse, which keeps a minus sign and a ninth
            // digit out of the parsed text.
            if (value <= 99999999 && value >= 0) { //Check if the value is between 0 and 99999999
                // Packed BCD conversion as in addPLC_BCD16. For example, 12345678 is reread as
                // 0x12345678, so each decimal digit fills one nibble of the 32-bit word.
                byte[] valueBytes = ModbusRequestFactory.toBytes((int) Long.parseLong(String.valueOf(value), 16));
                byte[] valueBytes_fixed = new byte[4];
                //Check the bytes order, and restructure them if necessary
                switch (byteOrder) {
                    case AB_CD:
                        valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                        break;
                    case CD_AB:
                        valueBytes_fixed[0] = valueBytes[1];
                        valueBytes_fixed[1] = valueBytes[0];
                        valueBytes_fixed[2] = valueBytes[3];
                        valueBytes_fixed[3] = valueBytes[2];
                        valueBytes = valueBytes_fixed;
                        break;
                    case BA_DC:
                        valueBytes_fixed[0] = valueBytes[2];
                        valueBytes_fixed[1] = valueBytes[3];
                        valueBytes_fixed[2] = valueBytes[0];
                        valueBytes_fixed[3] = valueBytes[1];
                        valueBytes = valueBytes_fixed;
                        break;
                }
                //Add all the bytes (which represent the value) to the byteArray that shall be send.
                for (byte valueByte : valueBytes) {
                    byteData.add(valueByte);
                }
            } else throw new IllegalArgumentException("Value not between 0 and 99999999");
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add multiple PLC_BCD32 (32 bit, 0 - 99999999)
     *
     * @param values The desired PLC_BCD32 values
     */
    public void addPLC_BCD32Range(int[] values) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            //Iterate all the given values
            for (int value : values) {
                if (value <= 99999999 && value >= 0) { //Check if the value is between 0 and 99999999
                    byte[] valueBytes = ModbusRequestFactory.toBytes((int) Long.parseLong(String.valueOf(value), 16));
                    byte[] valueBytes_fixed = new byte[4];
                    //Check the bytes order, and restructure them if necessary
                    switch (byteOrder) {
                        case AB_CD:
                            valueBytes = ModbusRequestFactory.reverseBytes(valueBytes);
                            break;
                        case CD_AB:
                            valueBytes_fixed[0] = valueBytes[1];
                            valueBytes_fixed[1] = valueBytes[0];
                            valueBytes_fixed[2] = valueBytes[3];
                            valueBytes_fixed[3] = valueBytes[2];
                            valueBytes = valueBytes_fixed;
                            break;
                        case BA_DC:
                            valueBytes_fixed[0] = valueBytes[2];
                            valueBytes_fixed[1] = valueBytes[3];
                            valueBytes_fixed[2] = valueBytes[0];
                            valueBytes_fixed[3] = valueBytes[1];
                            valueBytes = valueBytes_fixed;
                            break;
                    }
                    //Add all the bytes (which represent the value) to the byteArray that shall be send.
                    for (byte valueByte : valueBytes) {
                        byteData.add(valueByte);
                    }
                } else throw new IllegalArgumentException("The desired value is out of range! There are only values between 0 and 99999999 allowed.");
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one string
     *
     * @param value The desired String
     */
    public void addString(String value) {
        if (bitMode == false) { //Check if it is possible to add some bytes
            // The string's bytes are appended as they are. No length prefix, terminator or padding
            // is added, so an odd byte count does not fill a whole 16-bit register. The result
            // depends on the platform default charset.
            byte[] valueBytes = value.getBytes(Charset.defaultCharset());
            //Add all the bytes (which represent the value) to the byteArray that shall be send.
            for (byte valueByte : valueBytes) {
                byteData.add(valueByte);
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }

    /**
     * Add one string
     *
     * @param value The desired string
     */
    public void addString(String value, Charset encoding) {
        if (bitMode == false) {
            // Same as the overload above, but with the charset given by the caller. The number of
            // bytes depends on that encoding; for example, a character outside ASCII takes more
            // than one byte in UTF-8.
            byte[] valueBytes = value.getBytes(encoding);
            //Add all the bytes (which represent the value) to the byteArray that shall be send.
            for (byte valueByte : valueBytes) {
                byteData.add(valueByte);
            }
        } else
            throw new IllegalArgumentException("Boolean values can’t transfer with other data types!");
    }
}
