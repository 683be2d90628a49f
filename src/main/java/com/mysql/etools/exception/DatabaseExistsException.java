/*
 * Runtime error E1050 naming a database that already exists.
 */
package com.mysql.etools.exception;

public class DatabaseExistsException extends CodedException {
	private static final long serialVersionUID = 1L;

	public DatabaseExistsException(String dbName) {
		super(ExceptionCode.DatabaseExists, dbName);
	}
}
