/*
 * Runtime error E1071 naming the target already being collected.
 */
package com.mysql.etools.exception;

public class CollectionExistsException extends CodedException {
	private static final long serialVersionUID = 1L;

	public CollectionExistsException(String name) {
		super(ExceptionCode.CollectionExists, name);
	}

}
