/*
 * Signals NotificationDoesNotExist, forwarding the given notification name string to
 * CodedException as its single argument.
 */
package com.mysql.etools.exception;

public class NotificationDoesNotExistException extends CodedException
{

	private static final long serialVersionUID = 1L;

	public NotificationDoesNotExistException(String name)
	{
		super(ExceptionCode.NotificationDoesNotExist,name);
	}

}
