/*
 * Reports MySQLNetworkConnectionFailed with no arguments and no underlying cause attached.
 */
package com.mysql.etools.exception;

public class MySQLNetworkConnectionFailedException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public MySQLNetworkConnectionFailedException()
	{
		super(ExceptionCode.MySQLNetworkConnectionFailed);
	}
}
