/*
 * Maps each row to its first column's raw value, such as generated keys.
 */
package com.mysql.util.jdbctemplate;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ObjMapper implements RowToObjectMapper<Object> {

	public Object rowToObject(ResultSet rs) throws SQLException {
		return rs.getObject(1);
	}

}
