/*
 * Maps the first column of the current row to an Integer; per JDBC, SQL NULL gives 0.
 */
package com.mysql.util.jdbctemplate;

import java.sql.ResultSet;
import java.sql.SQLException;

public class IntMapper implements RowToObjectMapper<Integer>
{
    public Integer rowToObject(ResultSet rs) throws SQLException
    {
        return new Integer(rs.getInt(1));
    }
}
