/*
 * Signals InvalidTargetName, forwarding the rejected target string to CodedException as its single
 * argument.
 */
package com.mysql.etools.exception;

public class InvalidTargetNameException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidTargetNameException(String target)
	{
		super(ExceptionCode.InvalidTargetName,target);
	}

}
