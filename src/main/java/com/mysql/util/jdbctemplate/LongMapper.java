/*
 * Maps each row to a Long from its first column, so SQL NULL becomes 0.
 */
package com.mysql.util.jdbctemplate;

import java.sql.ResultSet;
import java.sql.SQLException;

public class LongMapper implements RowToObjectMapper<Long> {

	public Long rowToObject(ResultSet rs) throws SQLException {
		return new Long(rs.getLong(1));
	}
}
