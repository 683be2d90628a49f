/*
 * Signals ServerDoesNotExist, forwarding the given server name string to CodedException as its
 * argument.
 */
package com.mysql.etools.exception;

public class ServerDoesNotExistException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public ServerDoesNotExistException(String name)
	{
		super(ExceptionCode.ServerDoesNotExist,name);
	}

}
