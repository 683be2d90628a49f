/*
 * Runtime error E1003 raised when deleting the root user; it takes no parameters.
 */
package com.mysql.etools.exception;

public class CannotDeleteAdminAccountException extends CodedException {
	private static final long serialVersionUID = 1L;

	public CannotDeleteAdminAccountException() {
		super(ExceptionCode.CannotDeleteAdminAccount);
	}
}
