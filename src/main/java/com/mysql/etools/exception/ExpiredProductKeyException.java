/*
 * Runtime error E1017 with no parameters and a fixed message.
 */
package com.mysql.etools.exception;

public class ExpiredProductKeyException extends CodedException {

	private static final long serialVersionUID = 1L;

	public ExpiredProductKeyException() {
		super(ExceptionCode.ExpiredProductKey);
	}

}
