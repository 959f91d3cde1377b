/*
 * Callback that receives a list of data-store item change arguments.
 */
package PelveBex;

import java.util.List;

public interface iDataStoreItemChangeEvent
{
    void OnDataStoreItemChange(List<DataStoreItemChangeArg> args);
}
