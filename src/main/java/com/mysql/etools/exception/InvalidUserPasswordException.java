/*
 * Reports InvalidUserPassword with no arguments, so no password text is stored in the exception.
 */
package com.mysql.etools.exception;

public class InvalidUserPasswordException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidUserPasswordException()
	{
		super(ExceptionCode.InvalidUserPassword);
	}
}
