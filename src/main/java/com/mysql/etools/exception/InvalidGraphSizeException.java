/*
 * Reports InvalidGraphSize with no arguments, so the code alone describes the failure.
 */
package com.mysql.etools.exception;

public class InvalidGraphSizeException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidGraphSizeException()
	{
		super(ExceptionCode.InvalidGraphSize);
	}
}
