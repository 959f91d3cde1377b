/*
 * Holds one ReadResult per read request, keyed by the request key, so results are created as
 * requests are added and can later be looked up or replaced by key.
 */
package PelveBex;

import java.util.HashMap;

public class ReadResultCollection extends OperationResult
{
    private boolean optimize = false;
    
    private HashMap<String, ReadResult> resultsByKey = new HashMap<String, ReadResult>();

    final void addResult(ReadRequest request)
    {
        ReadResult res = new ReadResult(request);
        
        // The request's text goes into the new result's requestDescription, not into the
        // collection's own one.
        res.requestDescription = request.toString();
        
        // put replaces any earlier result with the same request key, so for duplicate keys only
        // the last request is kept.
        resultsByKey.put(res.getRequestKey(), res);
    }
    
    final void clearResults()
    {        
        resultsByKey.clear();
    }    
    
    /**
     * Returns the map itself, so changes made through it affect this collection.
     */
    final HashMap<String, ReadResult> getResults()
    {
        return resultsByKey;
    }

    @Override
    public String toString()
    {
        StringBuilder str = new StringBuilder();

        if (requestDescription == null || requestDescription.equals(""))
        {
            str.append(this.getClass().toString());
        } 
        else
        {
            str.append(this.getClass().toString()).append(" from Request ").append(requestDescription);
        }

        return str.toString();
    }

    /**
     * An unknown key is ignored, so this method never adds entries.
     */
    final void replaceResult(String key, ReadResult res)
    {
        if (!resultsByKey.containsKey(key))
        {
        } 
        else
        {
            resultsByKey.replace(key, res);
        }
    }   
    
    public ReadResult getReadItemResult(String key)
    {
        if (resultsByKey.containsKey(key))
        {
            return resultsByKey.get(key);
        } 
        else
        {
            return null;
        }
    }
    
    /**
     * The order follows HashMap iteration, not the order in which requests were added.
     */
    public ReadResult[] getReadItemResults()
    {
        return resultsByKey.values().toArray(new ReadResult[resultsByKey.size()]);
    }

    public boolean getIsOptimize()
    {
        return this.optimize;
    }
}
