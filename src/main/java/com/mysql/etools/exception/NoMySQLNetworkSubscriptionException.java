/*
 * Reports NoMySQLNetworkSubscription with no arguments, so only the code reaches CodedException.
 */
package com.mysql.etools.exception;

public class NoMySQLNetworkSubscriptionException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public NoMySQLNetworkSubscriptionException()
	{
		super(ExceptionCode.NoMySQLNetworkSubscription);
	}
}
