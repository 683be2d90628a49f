/*
 * Signals InvalidGraphTimeFormat, forwarding the input string in to CodedException as its sole
 * argument.
 */
package com.mysql.etools.exception;

public class InvalidGraphTimeFormatException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidGraphTimeFormatException(String in)
	{
		super(ExceptionCode.InvalidGraphTimeFormat,in);
	}
}
