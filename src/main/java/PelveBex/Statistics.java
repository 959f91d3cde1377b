/*
 * Keeps running counters of incoming, incorrect and unparseable requests and of bytes received and
 * sent. Package code increments them, and callers read them through the getters or zero them all
 * with Reset.
 */
package PelveBex;

/**
 * Contains the statistic information of the server slave.
 * <p>
 * All information are related to the own last reset, or server instantiation.
 * </p>
 */
public class Statistics
{
    private long numberIncomingRequests = 0;

    private long numberIncorrectRequests = 0;

    private long numberUnparseableRequests = 0;

    private long numberIncomingBytes = 0;

    private long numberOutgoingBytes = 0;
    
    final void incrementIncomingRequests(int inc)
    {
      // Once a counter passes Long.MAX_VALUE - 1000 it restarts at 0 before the increment, so it
      // cannot wrap to a negative number on the next step.
      if(numberIncomingRequests > Long.MAX_VALUE-1000)
          numberIncomingRequests = 0;
        
      numberIncomingRequests += 1;
    }

    final void incrementIncorrectRequests(int inc)
    {
        if(numberIncorrectRequests > Long.MAX_VALUE-1000)
            numberIncorrectRequests = 0;
        
        numberIncorrectRequests += 1;
    }

    final void incrementUnparseableRequests(int inc)
    {
        if(numberUnparseableRequests > Long.MAX_VALUE-1000)
            numberUnparseableRequests = 0;
        
        numberUnparseableRequests += 1;
    }

    final void addIncomingBytes(int inc)
    {
        if(numberIncomingBytes > Long.MAX_VALUE-1000)
            numberIncomingBytes = 0;
        
        // The same restart applies to the byte counters; any inc of up to 1000 is then added
        // without overflow.
        numberIncomingBytes += inc;
    }

    final void addOutgoingBytes(int inc)
    {
        if(numberOutgoingBytes > Long.MAX_VALUE-1000)
            numberOutgoingBytes = 0;
        
        numberOutgoingBytes += inc;
    }    

    /**
     * Resets all counters to initial state 0.
     */
    public void Reset()
    {
        this.numberIncomingRequests = 0;
        this.numberIncorrectRequests = 0;
        this.numberIncomingBytes = 0;
        this.numberOutgoingBytes = 0;
        this.numberUnparseableRequests = 0;
    }   

    public long getNumberIncomingRequests()
    {
        return numberIncomingRequests;
    }

    public long getNumberIncorrectRequests()
    {
        return numberIncorrectRequests;
    }

    public long getNumberUnparseableRequests()
    {
        return numberUnparseableRequests;
    }

    public long getNumberIncomingBytes()
    {
        return numberIncomingBytes;
    }

    public long getNumberOutgoingBytes()
    {
        return numberOutgoingBytes;
    }
    
}
