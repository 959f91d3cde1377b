/*
 * Callback that receives an array of newly arrived log entries.
 */
package PelveBex;

public interface iIncomingLogEntryEvent
{
        void OnIncomingLogEntry(LogEntry[] entries);
}
