/*
 * Signals MonitorInvalidItem, forwarding the given name string to CodedException; the serial
 * version field follows the constructor.
 */
package com.mysql.etools.exception;

public class MonitorInvalidItemException extends CodedException
{

	public MonitorInvalidItemException(String name)
	{
		super(ExceptionCode.MonitorInvalidItem,name);
	}

	private static final long serialVersionUID = 1L;

}
