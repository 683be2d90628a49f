/*
 * Signals InvalidUserName, forwarding the rejected name string to CodedException as its argument.
 */
package com.mysql.etools.exception;

public class InvalidUserNameException extends CodedException
{

	private static final long serialVersionUID = 1L;

	public InvalidUserNameException(String name)
	{
		super(ExceptionCode.InvalidUserName,name);
	}
}
