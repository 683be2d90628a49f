/*
 * Signals that a query expected to yield one row returned several; the one-argument form records
 * no parameters.
 */
package com.mysql.util.jdbctemplate;

public class MoreThanOneRowFoundException extends SQLRuntimeException {

	private static final long serialVersionUID = 1L;
	
	public MoreThanOneRowFoundException(String sql) {
		this(sql, null);
	}
	
	public MoreThanOneRowFoundException(String sql, Object[] params) {
		super("More than one row found", sql, params);
	}

}
