/*
 * Reports InvalidMySQLNetworkLicense with no arguments, leaving the code alone to identify the
 * failure.
 */
package com.mysql.etools.exception;

public class InvalidMySQLNetworkLicenseException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidMySQLNetworkLicenseException()
	{
		super(ExceptionCode.InvalidMySQLNetworkLicense);
	}

}
