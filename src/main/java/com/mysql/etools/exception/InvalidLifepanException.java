/*
 * Reports the InvalidLifepan code alone, with no arguments for CodedException.
 */
package com.mysql.etools.exception;

public class InvalidLifepanException extends CodedException
{

	private static final long serialVersionUID = 1L;

	public InvalidLifepanException()
	{
		super(ExceptionCode.InvalidLifepan);
	}
}
