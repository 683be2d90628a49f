/*
 * Reports a parameter count found by counting '?' characters in the SQL, returns the registered
 * rows from executeQuery, and keeps the values set by index for later inspection.
 */
package com.mysql.util.jdbctemplate;

import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class TestPreparedStatement extends ThrowingPreparedStatement {
	private Object[][] results;
	private int paramCount;
	private Map<Integer, Object> parameterValues;
	
	public TestPreparedStatement(String sql, Object[][] results) {
		this.results = results;
		paramCount = 0;
		// For example, "SELECT foo, bar FROM baz WHERE bon = ?" gives 1, which matches the single
		// parameter the test passes.
		for (int i=0; i<sql.length(); i++) {
			if (sql.charAt(i) == '?') {
				paramCount++;
			}
		}
		parameterValues = new HashMap<Integer, Object>();
	}

	public ParameterMetaData getParameterMetaData() {
		return new ThrowingParameterMetaData() {
			public int getParameterCount() {
				return paramCount;
			}
		};
	}

	/**
	 * Closing does nothing, so closing the statement during cleanup never fails here.
	 */
	public void close() {
	}

	public ResultSet executeQuery() {
		return new TestResultSet(results);
	}

	/**
	 * Stores values by their 1-based index for inspection through getParameterValues.
	 */
	public void setObject(int parameterIndex, Object value) {
		parameterValues.put(new Integer(parameterIndex), value);	
	}
	
	public Map<Integer, Object> getParameterValues() {
		return parameterValues;
	}
}
