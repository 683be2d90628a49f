/*
 * Runtime error E1062 with no parameters and a fixed message.
 */
package com.mysql.etools.exception;

public class DCItemDoesNotExistException extends CodedException {
	private static final long serialVersionUID = 1L;

	public DCItemDoesNotExistException() {
		super(ExceptionCode.DCItemDoesNotExist);
	}

}
