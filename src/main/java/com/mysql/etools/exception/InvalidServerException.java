/*
 * Signals InvalidServer, forwarding the given server name string to CodedException as its
 * argument.
 */
package com.mysql.etools.exception;

public class InvalidServerException extends CodedException
{

	private static final long serialVersionUID = 1L;

	public InvalidServerException(String name)
	{
		super(ExceptionCode.InvalidServer,name);
	}
}
