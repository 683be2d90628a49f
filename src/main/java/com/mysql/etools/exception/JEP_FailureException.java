/*
 * Signals JEP_Failure, forwarding the expression string to CodedException as its single argument.
 */
package com.mysql.etools.exception;

public class JEP_FailureException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public JEP_FailureException(String expression)
	{
		super(ExceptionCode.JEP_Failure,expression);
	}
}
