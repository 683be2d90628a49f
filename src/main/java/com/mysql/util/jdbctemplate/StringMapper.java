/*
 * Maps each row to its first column read as a String, null for SQL NULL.
 */
package com.mysql.util.jdbctemplate;

import java.sql.ResultSet;
import java.sql.SQLException;

public class StringMapper implements RowToObjectMapper<String> {

	public String rowToObject(ResultSet rs) throws SQLException {
		return rs.getString(1);
	}

}
