/*
 * Signals ServerIsActive, forwarding the given name string to CodedException as its argument.
 */
package com.mysql.etools.exception;

public class ServerIsActiveException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public ServerIsActiveException(String name)
	{
		super(ExceptionCode.ServerIsActive,name);
	}

}
