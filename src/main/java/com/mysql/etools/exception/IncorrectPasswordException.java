/*
 * Reports IncorrectPassword for a UserEntry, passing only its user name on; a null user throws
 * NullPointerException before construction.
 */
package com.mysql.etools.exception;

import com.mysql.merlin.server.security.dao.UserEntry;

public class IncorrectPasswordException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public IncorrectPasswordException(UserEntry user)
	{
		super(ExceptionCode.IncorrectPassword,user.getUserName());
	}

}
