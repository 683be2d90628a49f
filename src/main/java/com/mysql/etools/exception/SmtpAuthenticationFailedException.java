/*
 * Reports SmtpAuthenticationFailed with no arguments and no underlying cause attached to
 * CodedException.
 */
package com.mysql.etools.exception;

public class SmtpAuthenticationFailedException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public SmtpAuthenticationFailedException()
	{
		super(ExceptionCode.SmtpAuthenticationFailed);
	}
}
