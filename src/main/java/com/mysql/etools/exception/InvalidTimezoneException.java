/*
 * Signals InvalidTimezone, forwarding the rejected tz string to CodedException as its argument.
 */
package com.mysql.etools.exception;

public class InvalidTimezoneException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidTimezoneException(String tz)
	{
		super(ExceptionCode.InvalidTimezone,tz);
	}
}
