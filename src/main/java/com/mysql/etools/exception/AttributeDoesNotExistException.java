/*
 * Runtime error E1070 with no parameters and a fixed message.
 */
package com.mysql.etools.exception;

public class AttributeDoesNotExistException extends CodedException {
	private static final long serialVersionUID = 1L;

	public AttributeDoesNotExistException() {
		super(ExceptionCode.AttributeDoesNotExist);
	}

}
