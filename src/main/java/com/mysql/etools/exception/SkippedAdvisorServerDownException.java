/*
 * Signals SkippedAdvisorServerDown with two strings in a fixed order, advisor first and server
 * second, so callers must not swap them.
 */
package com.mysql.etools.exception;

public class SkippedAdvisorServerDownException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public SkippedAdvisorServerDownException(String advisor,String server)
	{
		super(ExceptionCode.SkippedAdvisorServerDown,advisor,server);
	}

}
