/*
 * Carries the InvalidAdvisorId code plus the rejected advisor string, leaving both to
 * CodedException to hold.
 */
package com.mysql.etools.exception;

public class InvalidAdvisorIdException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidAdvisorIdException(String advisor)
	{
		super(ExceptionCode.InvalidAdvisorId,advisor);
	}
}
