/*
 * Turns the raw response of a Modbus read into typed values. A ReadResult is built from a
 * ReadRequest, copying its function, read address, quantity, start bit, tag, target datatype, byte
 * order and slave id, and it starts with quality UNDEFINED. Once a buffer is present and quality
 * is GOOD, getValue walks byteBuffer (or bitBuffer for BOOLEAN) and returns a plain list of
 * values. fetchValues walks the data the same way but wraps each value in a ReadValue that carries
 * its register address and its position inside that register. Both stop at the first decode step
 * that throws and return the values collected before it.
 */
package PelveBex;

import PelveBex.Enums.eByteOrder;
import PelveBex.Enums.eDataType;
import PelveBex.Enums.eMBFunction;
import PelveBex.Enums.eRegisterMode;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ReadResult extends ModbusResult
{     
    /**
     * Leaves every field at its default; ReadWriteRegisterResult calls it and fills the fields
     * itself.
     */
    ReadResult()
    { }

    /**
     * Copies the request's settings so the decoders below know where the read started, how many
     * values to produce and which datatype and byte order to use.
     */
    ReadResult(ReadRequest request)
    {
        super();

        this.startBit = request.getStartBit();

        this.function = request.getFunction();
        this.readAddress = request.readAddress;
        this.quantity = request.getQuantity();
        this.startBit = request.getStartBit();
        this.tag = request.getTag();
        this.targetDatatype = request.getTarget_Datatype();

        // Starts as UNDEFINED, so getValue and fetchValues return empty results until quality is
        // set to GOOD elsewhere.
        this.quality = eQuality.UNDEFINED;

        this.byteOrder = request.getByteOrder();

        this.slaveID = request.getSlaveID();
        
        // The request key is stored as sourceName, which getRequestKey returns and
        // ReadResultCollection uses as its map key.
        this.sourceName = request.getRequestKey();
    }

    public String getRequestKey()
    {
        return sourceName;
    }

    public eByteOrder getByteOrder()
    {
        return byteOrder;
    }
      
    /**
     * 
     * @return A collection with all read values. The start address will be increased automatically.
     */
    public Object getValue()
    {
        // Uses the platform default charset, which only matters for STRING; the result is the list
        // built by decodeValues, which can also be null (see there).
        return this.decodeValues(Charset.defaultCharset());
    }
    
    /**
     * 
     * @param charset 
     * @return A collection with all read values. The start address will be increased automatically.
     */
    public Object getValue(Charset charset)
    {
        // Same as getValue() but decodes STRING values with the given charset.
        return this.decodeValues(charset);
    }

    /**
     * Decodes the buffer into values of the target datatype.
     */
    private List<Object> decodeValues(Charset charset)
    {
        // Picks a byte width for the target datatype, then decodes quantity values one after
        // another, moving offset forward by that width after each value.
        List<Object> values = new LinkedList<>();
        int offset = 0;
        int resultDatatypeLenght = 0;  

        // When there is no buffer, or quality is not GOOD, the result is an empty list rather than
        // null.
        if(getBuffer() == null)
            return values;

        if (!quality.equals(OperationResult.eQuality.GOOD))
            return values;         

        // Types without a fixed width here get 0: BOOLEAN returns before the loop, and STRING sets
        // its own width inside it.
        switch (targetDatatype)
        {
            case BYTE:
                resultDatatypeLenght = 1;
                break;
            case SHORT:
            case PLC_INT:
                resultDatatypeLenght = 2;
                break;
            case USHORT:
            case PLC_WORD:
                resultDatatypeLenght = 2;
                break;
            case INTEGER:
            case PLC_DINT:
                resultDatatypeLenght = 4;
                break;
            case UINTEGER:
            case PLC_DWORD:
                resultDatatypeLenght = 4;
                break;
            case LONG:
            case PLC_LINT:
                resultDatatypeLenght = 8;
                break;
            case ULONG:
            case PLC_LWORD:
                resultDatatypeLenght = 8;
                break;
            case FLOAT:
                resultDatatypeLenght = 4;
                break;
            case DOUBLE:
                resultDatatypeLenght = 8;
                break;
            case PLC_BCD16:
                resultDatatypeLenght = 2;
                break;
            case PLC_BCD32:
                resultDatatypeLenght = 4;
                break;
            default:
                resultDatatypeLenght = 0;
                break;
        }
                        
        // BOOLEAN ignores quantity and byteBuffer and yields one entry per element of bitBuffer,
        // in order.
        if (targetDatatype.equals(eDataType.BOOLEAN))
        {
            for (boolean i : bitBuffer)
            {
                values.add(i);
            }
            return values;
        } 
        
        try
        {
            // For INTEGER with quantity 3 the reads start at offsets 0, 4 and 8, so byteBuffer
            // must hold at least 12 bytes.
            for (int i = 0; i < quantity; i++)
            {
                switch (targetDatatype)
                {
                    case BYTE:
                        values.add(byteBuffer[offset]);
                        break;
                    case SHORT:
                    case PLC_INT:
                        values.add(core.readShort(offset, byteBuffer, byteOrder));
                        break;
                    case USHORT:
                    case PLC_WORD:
                        values.add(core.readUShort(offset, byteBuffer, byteOrder));
                        break;
                    case INTEGER:
                    case PLC_DINT:
                        values.add(core.readInt(offset, byteBuffer, byteOrder));
                        break;
                    case UINTEGER:
                    case PLC_DWORD:
                        values.add(core.readUInt(offset, byteBuffer, byteOrder));
                        break;
                    case LONG:
                    case PLC_LINT:
                        values.add(core.readLong(offset, byteBuffer, byteOrder));
                        break;
                    case ULONG:
                    case PLC_LWORD:
                        values.add(core.readULong(offset, byteBuffer, byteOrder));
                        break;
                    case FLOAT:
                        values.add(core.readFloat(offset, byteBuffer, byteOrder));
                        break;
                    case DOUBLE:
                        values.add(core.readDouble(offset, byteBuffer, byteOrder));
                        break;
                    case STRING:
                        // A STRING is a single value built from quantity bytes; setting i to
                        // quantity ends the loop after this pass.
                        values.add(core.readString(offset, quantity, byteBuffer, charset));  
                        resultDatatypeLenght = quantity;  
                        i = quantity;
                        break;
                    case PLC_BCD16:
                        values.add(core.readBcd16(offset, byteBuffer, byteOrder));
                        break;
                    case PLC_BCD32:
                        values.add(core.readBcd32(offset, byteBuffer, byteOrder));
                        break;
                    default:
                        // Any other datatype leaves the list null, so the method returns null
                        // unless quantity is 0.
                        values = null;
                        break;
                }
                
                offset += resultDatatypeLenght;
            }            
            
            return values;
            
        } catch (Exception e)
        {

        }

        // An exception from a read stops the loop, and the values decoded before it are returned.
        return values;
    }  
    
    /**
     * 
     * @return A collection with all read values and the addresses and address positions.
     */
    public ReadValue[] fetchValues()
    {
        // Default-charset variant; STRING is the only datatype for which the charset is used.
        return this.decodeReadValues(Charset.defaultCharset());
    }
    
     /**
     * 
     * @param charset
     * @return A collection with all read values and the addresses and address positions.
     */
    public ReadValue[] fetchValues(Charset charset)
    {
        // Same as fetchValues() but decodes STRING values with the given charset.
        return this.decodeReadValues(charset);
    }
    
    /**
     * Decodes the buffer into values together with their addresses and address positions.
     */
    private ReadValue[] decodeReadValues(Charset charset)
    {
        // Same walk as decodeValues, but each value is paired with the register address that holds
        // its first byte and its byte position inside that register. A register is 2 bytes in
        // 16-bit register mode and 4 otherwise. For bits read from registers the position is the
        // bit number instead.
        List<ReadValue> values = new ArrayList<>();
        int offset = 0;
        long resultDatatypeLenght = 0;          

        if(this.getBuffer() == null)
            return values.toArray(new ReadValue[values.size()]);
        
        if (!this.getQuality().equals(OperationResult.eQuality.GOOD))
            return values.toArray(new ReadValue[values.size()]);    
        
        // values was just created, so this switch always runs; the widths match those in
        // decodeValues.
        if (values.size() == 0)
        {
            switch (targetDatatype)
            {
                case BYTE:
                    resultDatatypeLenght = 1;
                    break;
                case SHORT:
                case PLC_INT:
                    resultDatatypeLenght = 2;
                    break;
                case USHORT:
                case PLC_WORD:
                    resultDatatypeLenght = 2;
                    break;
                case INTEGER:
                case PLC_DINT:
                    resultDatatypeLenght = 4;
                    break;
                case UINTEGER:
                case PLC_DWORD:
                    resultDatatypeLenght = 4;
                    break;
                case LONG:
                case PLC_LINT:
                    resultDatatypeLenght = 8;
                    break;
                case ULONG:
                case PLC_LWORD:
                    resultDatatypeLenght = 8;
                    break;
                case FLOAT:
                    resultDatatypeLenght = 4;
                    break;
                case DOUBLE:
                    resultDatatypeLenght = 8;
                    break;
                case PLC_BCD16:
                    resultDatatypeLenght = 2;
                    break;
                case PLC_BCD32:
                    resultDatatypeLenght = 4;
                    break;
                default:
                    resultDatatypeLenght = 0;
                    break;
            }
        }
        
        // Register bits are counted from the request's start bit.
        int bitCounter = this.startBit;
        // offsetAddress is the address given to the next value; it starts at the read address and
        // is recomputed after each value.
        int offsetAddress = this.readAddress;
                        
        if (targetDatatype.equals(eDataType.BOOLEAN))
        {
            for (boolean i : bitBuffer)
            {            
                // Coils and discrete inputs hold one bit per address, so each bit gets the next
                // address and position 0; with read address 10 the bits land on 10, 11, 12 and so
                // on.
                if(this.function == eMBFunction.F01_Read_Coils || this.function == eMBFunction.F02_Read_Discrete_Inputs)
                {
                    values.add(new ReadValue(i, offsetAddress++, 0));
                    continue;
                }
                // Bits read from registers are packed 16 or 32 per address, depending on register
                // mode. In 16-bit mode with start bit 3, the first bit goes to read address + 0 at
                // position 3. The fourteenth bit (counter 16) goes to read address + 1 at position
                // 0.
                int registerBits = this.registerMode == eRegisterMode._32Bit ? 32 : 16;
                values.add(new ReadValue(i, this.readAddress + bitCounter / registerBits, bitCounter++ % registerBits));
            }
            return values.toArray(new ReadValue[values.size()]);
        } 
        
        try
        {
            // For INTEGER in 16-bit mode at read address 100, the values get addresses 100, 102
            // and 104 with position 0, since each value spans two registers.
            for (int i = 0; i < quantity; i++)
            {
                switch (targetDatatype)
                {
                    case BYTE: 
                        // The position is the byte inside the register; with offset 3 in 16-bit
                        // mode it is 3 % 2 = 1.
                        values.add(new ReadValue(byteBuffer[offset], offsetAddress, offset % (this.registerMode == eRegisterMode._16Bit ? 2 : 4)));                               
                        break;

                    case SHORT:
                    case PLC_INT:
                        // Only this case swallows its own decode error, so a short byteBuffer skips
                        // the value but the loop goes on.
                        try
                        {
                            values.add(new ReadValue(core.readShort(offset, byteBuffer, byteOrder), offsetAddress, offset % (this.registerMode == eRegisterMode._16Bit ? 2 : 4))); 
                        } catch(Exception e)
                        { }
                                               
                        break;
                    case USHORT:
                    case PLC_WORD:
                        values.add(new ReadValue(core.readUShort(offset, byteBuffer, byteOrder), offsetAddress, offset % (this.registerMode == eRegisterMode._16Bit ? 2 : 4)));  
                        break;
                    case INTEGER:
                    case PLC_DINT:
                        values.add(new ReadValue(core.readInt(offset, byteBuffer, byteOrder), offsetAddress, offset % (this.registerMode == eRegisterMode._16Bit ? 2 : 4)));
                        break;
                    case UINTEGER:
                    case PLC_DWORD:
                        values.add(new ReadValue(core.readUInt(offset, byteBuffer, byteOrder), offsetAddress, offset % (this.registerMode == eRegisterMode._16Bit ? 2 : 4))); 
                        break;
                    case LONG:
                    case PLC_LINT:
                        values.add(new ReadValue(core.readLong(offset, byteBuffer, byteOrder), offsetAddress, offset % (this.registerMode == eRegisterMode._16Bit ? 2 : 4))); 
                        break;
                    case ULONG:
                    case PLC_LWORD:
                        values.add(new ReadValue(core.readULong(offset, byteBuffer, byteOrder), offsetAddress, offset % (this.registerMode == eRegisterMode._16Bit ? 2 : 4)));  
                        break;
                    case FLOAT:
                        values.add(new ReadValue(core.readFloat(offset, byteBuffer, byteOrder), offsetAddress, offset % (this.registerMode == eRegisterMode._16Bit ? 2 : 4))); 
                        break;
                    case DOUBLE:
                        values.add(new ReadValue(core.readDouble(offset, byteBuffer, byteOrder), offsetAddress, offset % (this.registerMode == eRegisterMode._16Bit ? 2 : 4))); 
                        break;
                    case STRING:
                        // All quantity bytes become one STRING value at the read address, position
                        // 0, and i = quantity ends the loop.
                        values.add(new ReadValue(core.readString(offset, quantity, byteBuffer, charset), offsetAddress, offset % (this.registerMode == eRegisterMode._16Bit ? 2 : 4))); 
                        resultDatatypeLenght = quantity;  
                        i = quantity;
                        break;
                    case PLC_BCD16:
                        values.add(new ReadValue(core.readBcd16(offset, byteBuffer, byteOrder), offsetAddress, offset % (this.registerMode == eRegisterMode._16Bit ? 2 : 4))); 
                        break;
                    case PLC_BCD32:
                        values.add(new ReadValue(core.readBcd32(offset, byteBuffer, byteOrder), offsetAddress, offset % (this.registerMode == eRegisterMode._16Bit ? 2 : 4))); 
                        break;
                    default:
                        values = null;
                        break;
                }
                // The next value's address is the read address plus the whole registers before
                // its first byte; two BYTEs in 16-bit mode share one address.
                offset += resultDatatypeLenght;
                offsetAddress = this.readAddress + offset / (this.registerMode == eRegisterMode._16Bit ? 2 : 4);
            }
            
            return values.toArray(new ReadValue[values.size()]);
            
        } catch (Exception e)
        {

        }

        // A decode exception ends the loop and the values collected so far are returned. This
        // includes the IllegalArgumentException that ReadValue throws once a computed address
        // passes 65535.
        return values.toArray(new ReadValue[values.size()]);
    }   
}
