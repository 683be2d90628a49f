/*
 * Signals that a query returned no rows; the one-argument form records null parameters.
 */
package com.mysql.util.jdbctemplate;

public class RowNotFoundException extends SQLRuntimeException {

	private static final long serialVersionUID = 1L;
	
	public RowNotFoundException(String query) {
		this(query, null);
	}
	
	public RowNotFoundException(String query, Object[] params) {
		super("Row not found", query, params);
	}
}
