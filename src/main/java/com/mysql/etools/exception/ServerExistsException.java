/*
 * Signals ServerExists, forwarding the given name string to CodedException as its argument.
 */
package com.mysql.etools.exception;

public class ServerExistsException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public ServerExistsException(String name)
	{
		super(ExceptionCode.ServerExists,name);
	}
}
