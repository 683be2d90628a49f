/*
 * Signals MySQLNetworkTrialExpired, passing the Date object itself rather than formatted text to
 * CodedException.
 */
package com.mysql.etools.exception;

import java.util.Date;

public class MySQLNetworkTrialExpiredException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public MySQLNetworkTrialExpiredException(Date d)
	{
		super(ExceptionCode.MySQLNetworkTrialExpired,d);
	}
}
