/*
 * Reports the NoAuthMechanism code alone, with no arguments passed to CodedException.
 */
package com.mysql.etools.exception;

public class NoAuthMechanismException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public NoAuthMechanismException()
	{
		super(ExceptionCode.NoAuthMechanism);
	}
}
