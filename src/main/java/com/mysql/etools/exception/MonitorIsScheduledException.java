/*
 * Signals MonitorIsScheduled, forwarding the advisor string parameter to CodedException as its
 * single argument.
 */
package com.mysql.etools.exception;

public class MonitorIsScheduledException extends CodedException
{

	private static final long serialVersionUID = 1L;

	public MonitorIsScheduledException(String advisor)
	{
		super(ExceptionCode.MonitorIsScheduled,advisor);
	}

}
