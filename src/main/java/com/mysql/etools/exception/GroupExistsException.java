/*
 * Raises the GroupExists code through CodedException, carrying the group string as its sole
 * argument.
 */
package com.mysql.etools.exception;

public class GroupExistsException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public GroupExistsException(String group)
	{
		super(ExceptionCode.GroupExists,group);
	}
}
