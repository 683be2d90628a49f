/*
 * Signals MySQLNetworkAdvisorUpdateEmpty, forwarding a caller-supplied reason string to
 * CodedException as the only detail carried.
 */
package com.mysql.etools.exception;

public class MySQLNetworkAdvisorUpdateEmptyException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public MySQLNetworkAdvisorUpdateEmptyException(String reason)
	{
		super(ExceptionCode.MySQLNetworkAdvisorUpdateEmpty,reason);
	}
}
