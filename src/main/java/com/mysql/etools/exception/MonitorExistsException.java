/*
 * Signals MonitorExists, forwarding the given name string to CodedException as its argument.
 */
package com.mysql.etools.exception;

public class MonitorExistsException extends CodedException
{

	private static final long serialVersionUID = 1L;

	public MonitorExistsException(String name)
	{
		super(ExceptionCode.MonitorExists,name);
	}

}
