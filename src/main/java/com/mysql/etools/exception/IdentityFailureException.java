/*
 * Wraps ExceptionCode.IdentityFailure in a CodedException that takes no extra arguments from the
 * caller.
 */
package com.mysql.etools.exception;

public class IdentityFailureException extends CodedException
{


	private static final long serialVersionUID = 1L;

	public IdentityFailureException()
	{
		super(ExceptionCode.IdentityFailure);
	}

}
