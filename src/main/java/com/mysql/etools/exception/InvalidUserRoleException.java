/*
 * Signals InvalidUserRole, forwarding the rejected role string to CodedException as its argument.
 */
package com.mysql.etools.exception;

public class InvalidUserRoleException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidUserRoleException(String role)
	{
		super(ExceptionCode.InvalidUserRole,role);
	}
}
