/*
 * Maps the first column of the current row to a java.util.Date, keeping the timestamp's
 * milliseconds, and returns null for SQL NULL.
 */
package com.mysql.util.jdbctemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class DateMapper implements RowToObjectMapper<Date>
{
    public Date rowToObject(ResultSet rs) throws SQLException
    {
        java.sql.Timestamp ts = rs.getTimestamp(1);
        return ts == null ? null : new java.util.Date(ts.getTime());
    }
}
