package com.mysql.util.jdbctemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a row to the list of all its column values, in column order.
 */
public class ObjectListMapper implements RowToObjectMapper<List<Object>> {

	public List<Object> rowToObject(ResultSet rs) throws SQLException {
		int columns = rs.getMetaData().getColumnCount();
		List<Object> row = new ArrayList<Object>(columns);
		for (int i = 1; i <= columns; i++) {
			row.add(rs.getObject(i));
		}
		return row;
	}

}
