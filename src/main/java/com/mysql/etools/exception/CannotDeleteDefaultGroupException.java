/*
 * Runtime error E1020 raised when deleting the default group; it takes no parameters.
 */
package com.mysql.etools.exception;

public class CannotDeleteDefaultGroupException extends CodedException {
	private static final long serialVersionUID = 1L;

	public CannotDeleteDefaultGroupException() {
		super(ExceptionCode.CannotDeleteDefaultGroup);
	}
}
