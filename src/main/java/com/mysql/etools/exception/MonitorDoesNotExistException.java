/*
 * Signals MonitorDoesNotExist, forwarding the given name string to CodedException as its single
 * argument.
 */
package com.mysql.etools.exception;

public class MonitorDoesNotExistException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public MonitorDoesNotExistException(String name)
	{
		super(ExceptionCode.MonitorDoesNotExist,name);
	}

}
