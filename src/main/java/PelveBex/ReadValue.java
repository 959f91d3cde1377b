/*
 * Pairs a decoded value with the register address it came from and its position inside that
 * register.
 */
package PelveBex;


public class ReadValue
{
    private int address;
    private int addressPosition;   
    private Object value;
    
    /**
     * Address and position must both lie in 0-65535, otherwise an IllegalArgumentException is
     * thrown; the value itself is not checked.
     */
    ReadValue(Object value, int address, int addressPosition)
    {
        if (address < 0 || address > 65535)
        {
            throw new IllegalArgumentException("The desired Address is out of range! There are only values between 0 and 65535 allowed.");
        }
        
        if (addressPosition < 0 || addressPosition > 65535)
        {
            throw new IllegalArgumentException("The desired AddressPosition is out of range! There are only values between 0 and 65535 allowed.");
        }
        
        this.value = value;
        this.address = address;
        this.addressPosition = addressPosition;
    }
    
    public Object getValue()
    {
        return this.value;
    }
    
    public int getAddress()
    {
        return this.address;
    }
    
    public int getAddressPosition()
    {
        return this.addressPosition;
    }
  
    @Override
    public String toString() 
    {
        // Throws NullPointerException when the stored value is null.
        return value.toString();
    }
}
