/*
 * Signals MySQLUserExists, forwarding the given name string to CodedException as its argument.
 */
package com.mysql.etools.exception;

public class MySQLUserExistsException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public MySQLUserExistsException(String name)
	{
		super(ExceptionCode.MySQLUserExists,name);
	}
}
