/*
 * Signals InvalidEmailAddress, forwarding the rejected address string unchanged to CodedException
 * as its one argument.
 */
package com.mysql.etools.exception;

public class InvalidEmailAddressException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidEmailAddressException(String address)
	{
		super(ExceptionCode.InvalidEmailAddress,address);
	}
}
