/*
 * Wraps any Throwable as an InternalError coded failure, keeping it as the cause and its message
 * as the argument; a null t throws NullPointerException.
 */
package com.mysql.etools.exception;

public class InternalErrorException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InternalErrorException(Throwable t)
	{
		super(t,ExceptionCode.InternalError,t.getMessage());
	}
}
