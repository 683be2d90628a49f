/*
 * Turns the ResultSet's current row into an ordered map keyed by column label, without moving the
 * cursor.
 */
package com.mysql.util.jdbctemplate;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps a row to column label and value, in column order.
 */
public class ColumnObjectMapper implements RowToObjectMapper<Map<String, Object>> {

	public Map<String, Object> rowToObject(ResultSet rs) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		// JDBC columns start at 1. When two columns share a label, the later column's value
		// replaces the earlier one.
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			row.put(meta.getColumnLabel(i), rs.getObject(i));
		}
		return row;
	}

}
