/*
 * Maps the first column of the current row to a Double; per JDBC, SQL NULL gives 0.0.
 */
package com.mysql.util.jdbctemplate;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DoubleMapper implements RowToObjectMapper<Double>
{
    public Double rowToObject(ResultSet rs) throws SQLException
    {
        return new Double(rs.getDouble(1));
    }
}
