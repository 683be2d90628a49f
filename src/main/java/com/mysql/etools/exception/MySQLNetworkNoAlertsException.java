/*
 * Reports the MySQLNetworkNoAlerts code alone, passing no arguments to CodedException.
 */
package com.mysql.etools.exception;

public class MySQLNetworkNoAlertsException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public MySQLNetworkNoAlertsException()
	{
		super(ExceptionCode.MySQLNetworkNoAlerts);
	}
}
