/*
 * Reports InvalidAdvisorServerList with no arguments, so the code alone identifies the failure to
 * CodedException.
 */
package com.mysql.etools.exception;

public class InvalidAdvisorServerListException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidAdvisorServerListException()
	{
		super(ExceptionCode.InvalidAdvisorServerList);
	}
}
