/*
 * Signals MySQLNetworkUserDoesNotExist, forwarding the given user name string to CodedException as
 * its sole argument.
 */
package com.mysql.etools.exception;

public class MySQLNetworkUserDoesNotExistException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public MySQLNetworkUserDoesNotExistException(String name)
	{
		super(ExceptionCode.MySQLNetworkUserDoesNotExist,name);
	}
}
