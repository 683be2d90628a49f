/*
 * Signals a coded GroupElementExists failure, handing the given server string to CodedException as
 * its argument.
 */
package com.mysql.etools.exception;

public class GroupElementExistsException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public GroupElementExistsException(String server)
	{
		super(ExceptionCode.GroupElementExists,server);
	}
}
