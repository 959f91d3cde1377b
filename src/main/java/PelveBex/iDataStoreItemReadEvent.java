/*
 * Callback that receives a list of data-store item read arguments.
 */
package PelveBex;

import java.util.List;

public interface iDataStoreItemReadEvent
{
        void OnDataStoreItemRead(List<DataStoreItemReadArg> args);
}
