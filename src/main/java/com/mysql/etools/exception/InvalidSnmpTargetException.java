/*
 * Signals InvalidSnmpTarget, forwarding the rejected target string to CodedException as its one
 * argument.
 */
package com.mysql.etools.exception;

public class InvalidSnmpTargetException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidSnmpTargetException(String target)
	{
		super(ExceptionCode.InvalidSnmpTarget,target);
	}

}
