/*
 * Serializable page of log entries that pairs the entry array with a found-rows count; the count
 * is stored as given, not derived from the array length.
 */
package com.mysql.merlin.server.log;

import java.io.Serializable;
import java.util.Arrays;

public class LogEntries implements Serializable
{
    private static final long serialVersionUID = 1L;

    private LogEntry[] logEntryList;

    private Integer foundRows;

    // Default constructor
    public LogEntries()
    {
    }

    // Constructor with all properties
    public LogEntries(LogEntry[] logEntryList, Integer foundRows)
    {
        setLogEntryList(logEntryList);
        this.foundRows = foundRows;
    }

    public void setLogEntryList(LogEntry[] list)
    {
        this.logEntryList = list;
    }

    public LogEntry[] getLogEntryList()
    {
        return this.logEntryList;
    }

    public Integer foundRows()
    {
        return foundRows;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getSimpleName());
        sb.append(" foundRows: ").append(foundRows);
        sb.append(" LogEntry[]: ");
        // A null array prints as the word null; otherwise the array is wrapped as a list so each
        // entry's toString appears.
        if (this.logEntryList == null)
        {
            sb.append((String)null);
        }
        else
        {
            sb.append(Arrays.asList(this.logEntryList));
        }
        return sb.toString();
    }
}
