/*
 * Reports the NullAgentPayload code alone, passing no arguments to CodedException.
 */
package com.mysql.etools.exception;

public class NullAgentPayloadException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public NullAgentPayloadException()
	{
		super(ExceptionCode.NullAgentPayload);
	}
}
