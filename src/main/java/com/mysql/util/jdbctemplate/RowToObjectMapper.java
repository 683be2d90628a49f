package com.mysql.util.jdbctemplate;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Used by JDBCTemplate to map each row into an object of type <code>T</code>.
 */
public interface RowToObjectMapper<T> {
	/**
	 * The cursor is already positioned on the row. Calling rs.next() here would skip rows.
	 */
	public T rowToObject(ResultSet rs) throws SQLException;
}
