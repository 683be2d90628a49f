/*
 * Carries the InvalidAdvisorName code and the rejected name string, leaving both to CodedException
 * to hold.
 */
package com.mysql.etools.exception;

public class InvalidAdvisorNameException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidAdvisorNameException(String name)
	{
		super(ExceptionCode.InvalidAdvisorName,name);
	}
}
