/*
 * Maps the first column of the current row to a Boolean; per JDBC, SQL NULL reads as false.
 */
package com.mysql.util.jdbctemplate;

import java.sql.ResultSet;
import java.sql.SQLException;

public class BooleanMapper implements RowToObjectMapper<Boolean>
{

    public Boolean rowToObject(ResultSet rs) throws SQLException
    {
        return rs.getBoolean(1) ?  Boolean.TRUE : Boolean.FALSE;
    }
}
