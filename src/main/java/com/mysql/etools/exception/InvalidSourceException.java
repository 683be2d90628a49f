/*
 * Reports the InvalidSource code alone, passing no arguments to CodedException.
 */
package com.mysql.etools.exception;

public class InvalidSourceException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidSourceException()
	{
		super(ExceptionCode.InvalidSource);
	}
}
