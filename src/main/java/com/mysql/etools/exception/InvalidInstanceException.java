/*
 * Reports the InvalidInstance code alone, passing no arguments on to CodedException.
 */
package com.mysql.etools.exception;

public class InvalidInstanceException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidInstanceException()
	{
		super(ExceptionCode.InvalidInstance);
	}
}
