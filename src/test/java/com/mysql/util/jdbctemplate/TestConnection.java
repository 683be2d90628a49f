/*
 * Serves prepared statements whose results are the rows last registered for that exact SQL string;
 * SQL that was never registered yields a statement with null results.
 */
package com.mysql.util.jdbctemplate;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

public class TestConnection extends ThrowingConnection{
	private Map<String, Object[][]> map;
	
	public TestConnection() {
		map = new HashMap<String, Object[][]>();
	}
	
	public void setQueryResults(String query, Object[][] results) {
		map.put(query, results);
	}

	public PreparedStatement prepareStatement(String sql) {
		return new TestPreparedStatement(sql, getQueryResults(sql));
	}
	
	private Object[][] getQueryResults(String query) {
		return map.get(query);
	}
}
