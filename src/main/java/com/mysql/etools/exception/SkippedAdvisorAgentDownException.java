/*
 * Signals SkippedAdvisorAgentDown with two strings in a fixed order, advisor first and server
 * second, so callers must not swap them.
 */
package com.mysql.etools.exception;

public class SkippedAdvisorAgentDownException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public SkippedAdvisorAgentDownException(String advisor, String server)
	{
		super(ExceptionCode.SkippedAdvisorAgentDown,advisor,server);
	}

}
