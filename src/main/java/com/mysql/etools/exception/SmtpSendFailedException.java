/*
 * Reports the SmtpSendFailed code alone, with no arguments or cause.
 */
package com.mysql.etools.exception;

public class SmtpSendFailedException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public SmtpSendFailedException()
	{
		super(ExceptionCode.SmtpSendFailed);
	}

}
