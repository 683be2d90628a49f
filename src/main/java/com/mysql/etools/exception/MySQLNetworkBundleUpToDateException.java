/*
 * Reports MySQLNetworkBundleUpToDate with no arguments, so the code alone carries the outcome.
 */
package com.mysql.etools.exception;

public class MySQLNetworkBundleUpToDateException extends CodedException
{

	private static final long serialVersionUID = 1L;

	public MySQLNetworkBundleUpToDateException()
	{
		super(ExceptionCode.MySQLNetworkBundleUpToDate);
	}

}
