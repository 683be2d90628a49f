/*
 * Reports the InvalidAttrib code alone, passing no arguments to CodedException.
 */
package com.mysql.etools.exception;

public class InvalidAttribException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidAttribException()
	{
		super(ExceptionCode.InvalidAttrib);
	}
}
