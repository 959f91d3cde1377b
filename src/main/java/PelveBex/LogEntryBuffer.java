/*
 * Collects log entries in a linked list behind one lock, so that several threads can append
 * entries or insert them at the front. getEntries returns a snapshot copy, which readers can walk
 * while other threads keep adding.
 */
package PelveBex;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class LogEntryBuffer
{
    private List<LogEntry> entries = new LinkedList<>();
    private final Lock entriesLock = new ReentrantLock();

    final void add(LogEntry entry)
    {

        try
        {
            entriesLock.lock();
            entries.add(entry);

        } finally
        {
            entriesLock.unlock();
        }
    }


    final void addAll (List<LogEntry> entries)
    {
        try
        {
            entriesLock.lock();
            // this.entries is the field; the parameter of the same name shadows it.
            this.entries.addAll(entries);
        } finally
        {
            entriesLock.unlock();
        }
    }


    final void addAllFirst (List<LogEntry> entries)
    {
        try
        {
            entriesLock.lock();
            // Inserts the batch ahead of existing entries and keeps its own order, e.g. [c] plus
            // addAllFirst([a, b]) gives [a, b, c].
            this.entries.addAll(0, entries);
        } finally
        {
            entriesLock.unlock();
        }
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while others add.
     */
    final List<LogEntry> getEntries() {
        try
        {
            entriesLock.lock();
            return new LinkedList<>(entries);
        } finally
        {
            entriesLock.unlock();
        }
    }

}
