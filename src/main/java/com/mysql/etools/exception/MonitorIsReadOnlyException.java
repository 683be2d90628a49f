/*
 * Signals MonitorIsReadOnly, forwarding the advisor string parameter to CodedException as its
 * single argument.
 */
package com.mysql.etools.exception;

public class MonitorIsReadOnlyException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public MonitorIsReadOnlyException(String advisor)
	{
		super(ExceptionCode.MonitorIsReadOnly,advisor);
	}
}
