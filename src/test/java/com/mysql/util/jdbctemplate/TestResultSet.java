/*
 * Replays a fixed table of rows for tests: next moves a cursor that starts before the first row,
 * getString reads the current row, and close makes both throw SQLException.
 */
package com.mysql.util.jdbctemplate;

import java.sql.SQLException;

public class TestResultSet extends ThrowingResultSet
{
    private Object[][] results;
    private int position = -1;
    private boolean closed = false;
    
    TestResultSet(Object[][] results)
    {
        this.results = results;
    }

    public void close()
    {
        closed = true;
    }

    public boolean next() throws SQLException
    {
        throwIfClosed();
        position++;
        return results.length > position;
    }

    public String getString(int columnIndex) throws SQLException
    {
        throwIfClosed();
        
        // Column 1 reads element 0; before the first next, or once next has returned false, the
        // row index falls outside the array.
        return (String) results[position][columnIndex - 1];
    }
    
    private void throwIfClosed() throws SQLException
    {
        if (closed)
        {
            throw new SQLException("ResultSet Closed.");
        }
    }
}
