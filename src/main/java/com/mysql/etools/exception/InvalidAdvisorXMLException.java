/*
 * Reports InvalidAdvisorXML through CodedException without any argument describing what was
 * rejected.
 */
package com.mysql.etools.exception;

public class InvalidAdvisorXMLException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidAdvisorXMLException()
	{
		super(ExceptionCode.InvalidAdvisorXML);
	}
}
