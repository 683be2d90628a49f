/*
 * Runtime error E1072 naming the target with no data collection.
 */
package com.mysql.etools.exception;

public class CollectionDoesNotExistException extends CodedException {
	private static final long serialVersionUID = 1L;

	public CollectionDoesNotExistException(String name) {
		super(ExceptionCode.CollectionDoesNotExist, name);
	}

}
