/*
 * Reports NoServerOrGroup with no arguments, so only the code reaches CodedException.
 */
package com.mysql.etools.exception;

public class NoServerOrGroupException extends CodedException
{

	private static final long serialVersionUID = 1L;

	public NoServerOrGroupException()
	{
		super(ExceptionCode.NoServerOrGroup);
	}
}
