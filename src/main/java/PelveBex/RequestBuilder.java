/*
 * Validates the arguments for each kind of Modbus request and then constructs it, throwing
 * IllegalArgumentException at the first out-of-range value. Each nested builder covers one request
 * family: reads, writes, combined read/write, mask writes, general and user-defined operations,
 * and diagnostics. Every method checks the slave id against 0-247, and addresses, masks and
 * sub-functions are checked against the 16-bit range 0-65535. Other arguments, such as quantity,
 * datatypes, functions and data arrays, are passed on unchecked.
 */
package PelveBex;

import PelveBex.Enums.eDataType;
import PelveBex.Enums.eMBFunction;
import PelveBex.Enums.eOperationFunction;
import PelveBex.Enums.eReadFunction;
import PelveBex.Enums.eWriteFunction;

public class RequestBuilder
{
    public static class ReadRequestBuilder
    {        
        /**
         * Only the slave id and the address are checked; the function and datatype reach
         * ReadRequest unchanged.
         */
        public static ReadRequest create(int slaveID, eReadFunction ReadFunction, int readAddress, eDataType targetDatatype)
        {            
            // For example, 0 and 247 pass while 248 or -1 throws before any request is built.
            if (slaveID < 0 || slaveID > 247)
            {
                throw new IllegalArgumentException("The desired slave id is out of range! There are only values \u200b\u200b0-247 allowed.");
            }
            
            if (readAddress < 0 || readAddress > 65535)
            {
                throw new IllegalArgumentException("The desired address is out of range! There are only values between 0 and 65535 allowed.");
            }

            return new ReadRequest(slaveID, ReadFunction, readAddress, targetDatatype);
        }

        /**
         * Same checks as the overload above; quantity is not validated, so 0 or a negative count
         * reaches ReadRequest as given.
         */
        public static ReadRequest create(int slaveID, eReadFunction ReadFunction, int readAddress, eDataType targetDatatype, int quantity)
        {
            if (slaveID < 0 || slaveID > 247)
            {
                throw new IllegalArgumentException("The desired slave id is out of range! There are only values \u200b\u200b0-247 allowed.");
            }
            
            if (readAddress < 0 || readAddress > 65535)
            {
                throw new IllegalArgumentException("The desired address is out of range! There are only values between 0 and 65535 allowed.");
            }
            
            return new ReadRequest(slaveID, ReadFunction, readAddress, targetDatatype, quantity);
        }

        /**
         * Adds a start bit in 0-31, which covers every bit of a 32-bit register. Unlike the other
         * read overloads, it converts the read function with asMBFunction before building the
         * request.
         */
        public static ReadRequest create(int slaveID, eReadFunction ReadFunction, int readAddress, eDataType targetDatatype, int quantity, byte startBit)
        {
            if (slaveID < 0 || slaveID > 247)
            {
                throw new IllegalArgumentException("The desired slave id is out of range! There are only values \u200b\u200b0-247 allowed.");
            }
            
            if (readAddress < 0 || readAddress > 65535)
            {
                throw new IllegalArgumentException("The desired address is out of range! There are only values between 0 and 65535 allowed.");
            }
            
            if (startBit < 0 || startBit > 31)
            {
                throw new IllegalArgumentException("The desired startbit is out of range! There are only values between 0 and 31 allowed.");
            }

            return new ReadRequest(slaveID, ReadFunction.asMBFunction(), readAddress, targetDatatype, quantity, startBit);
        }
    }
    
    public static class WriteRequestBuilder
    {        
        /**
         * Only the slave id and the write address are checked here.
         */
        public static WriteRequest create(int slaveID, eWriteFunction WriteFunction, int writeAddress)
        {
            if (slaveID < 0 || slaveID > 247)
            {
                throw new IllegalArgumentException("The desired slave id is out of range! There are only values \u200b\u200b0-247 allowed.");
            }
            
            if (writeAddress < 0 || writeAddress > 65535)
            {
                throw new IllegalArgumentException("The desired address is out of range! There are only values between 0 and 65535 allowed.");
            }

            return new WriteRequest(slaveID, WriteFunction, writeAddress);
        }
    }
    
    public static class ReadWriteRequestBuilder
    {        
        /**
         * The function is fixed to F23_Read_Write_Multiple_Registers; both addresses are checked
         * separately, so the message names the one that is out of range.
         */
        public static ReadWriteRegisterRequest create(int slaveID, int readAddress, eDataType targetDatatype, int quantity, int writeAddress)
        {
            if (slaveID < 0 || slaveID > 247)
            {
                throw new IllegalArgumentException("The desired slave id is out of range! There are only values \u200b\u200b0-247 allowed.");
            }
            
            if (readAddress < 0 || readAddress > 65535)
            {
                throw new IllegalArgumentException("The desired Read_Address is out of range! There are only values between 0 and 65535 allowed.");
            }
            
            if (writeAddress < 0 || writeAddress > 65535)
            {
                throw new IllegalArgumentException("The desired Write_Address is out of range! There are only values between 0 and 65535 allowed.");
            }

            return new ReadWriteRegisterRequest(slaveID, eMBFunction.F23_Read_Write_Multiple_Registers, readAddress, targetDatatype, quantity, writeAddress);
        }
    }
    
    public static class MaskWriteRequestBuilder
    {        
        /**
         * The function is fixed to F22_Mask_Write_Register; both masks must fit in 16 bits, e.g.
         * 0xFFFF passes and 0x10000 fails.
         */
        public static MaskWriteRegisterRequest create(int slaveID, int writeAddress, int andMask, int orMask)
        {
            if (slaveID < 0 || slaveID > 247)
            {
                throw new IllegalArgumentException("The desired slave id is out of range! There are only values \u200b\u200b0-247 allowed.");
            }
            
            if (writeAddress < 0 || writeAddress > 65535)
            {
                throw new IllegalArgumentException("The desired Write_Address is out of range! There are only values between 0 and 65535 allowed.");
            }
            
            if (andMask < 0 || andMask > 65535)
            {
                throw new IllegalArgumentException("The desired AND_Mask is out of range! There are only values between 0 and 65535 allowed.");
            }
            
            if (orMask < 0 || orMask > 65535)
            {
                throw new IllegalArgumentException("The desired OR_Mask is out of range! There are only values between 0 and 65535 allowed.");
            }

            return new MaskWriteRegisterRequest(slaveID, eMBFunction.F22_Mask_Write_Register, writeAddress, andMask, orMask);
        }
    }
    
    public static class OperationRequestBuilder
    {        
        /**
         * A standard operation needs only a valid slave id.
         */
        public static OperationRequest create(int slaveID, eOperationFunction OperationFunction)
        {
            if (slaveID < 0 || slaveID > 247)
            {
                throw new IllegalArgumentException("The desired slave id is out of range! There are only values \u200b\u200b0-247 allowed.");
            }

            return new OperationRequest(slaveID, OperationFunction);
        }
        
        public static OperationRequest createUserRequest(int slaveID, int UserFunctionCode, byte[] UserFunctionData)
        {
            if (slaveID < 0 || slaveID > 247)
            {
                throw new IllegalArgumentException("The desired slave id is out of range! There are only values \u200b\u200b0-247 allowed.");
            }
            
            // Accepted user codes are 65-72 and 100-110. This first test rejects codes below 65
            // and codes 73-99: 64 and 80 both fail it, while 105 passes because it is not below
            // 100.
            if ((UserFunctionCode < 65 || UserFunctionCode > 72) && UserFunctionCode < 100)
            {
                throw new IllegalArgumentException("The desired function code is out of range! There are only values 65-72 or 100-110 allowed.");
            }            
            // The upper bound is checked separately: 111 fails here, 110 passes.
            if (UserFunctionCode > 110)
            {
                throw new IllegalArgumentException("The desired function code is out of range! There are only values 65-72 or 100-110 allowed.");
            }
            
            // The user data array is passed on without a null or length check.
            return new OperationRequest(slaveID, UserFunctionCode, UserFunctionData);
        }
    }
    
    public static class DiagnosticRequestBuilder
    {                
        /**
         * The sub-function must fit in 16 bits; data is passed on unchecked.
         */
        public static DiagnosticRequest create(int slaveID, int subFunction, byte[] data)
        {            
            if (slaveID < 0 || slaveID > 247)
            {
                throw new IllegalArgumentException("The desired slave id is out of range! There are only values \u200b\u200b0-247 allowed.");
            }
            
            if (subFunction < 0 || subFunction > 65535)
            {
                throw new IllegalArgumentException("The desired SubFunction is out of range! There are only values between 0 and 65535 allowed.");
            }
            
            return new DiagnosticRequest(slaveID, subFunction, data);
        }
        
        /**
         * Same checks as the overload above, for a diagnostic request without data.
         */
        public static DiagnosticRequest create(int slaveID, int subFunction)
        {            
            if (slaveID < 0 || slaveID > 247)
            {
                throw new IllegalArgumentException("The desired slave id is out of range! There are only values \u200b\u200b0-247 allowed.");
            }

            if (subFunction < 0 || subFunction > 65535)
            {
                throw new IllegalArgumentException("The desired SubFunction is out of range! There are only values between 0 and 65535 allowed.");
            }

            return new DiagnosticRequest(slaveID, subFunction);
        }
    }
}
