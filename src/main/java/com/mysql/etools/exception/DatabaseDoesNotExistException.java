/*
 * Runtime error E1051 naming the database that could not be found.
 */
package com.mysql.etools.exception;

public class DatabaseDoesNotExistException extends CodedException {
	private static final long serialVersionUID = 1L;

	public DatabaseDoesNotExistException(String dbName) {
		super(ExceptionCode.DatabaseDoesNotExist, dbName);
	}
}
