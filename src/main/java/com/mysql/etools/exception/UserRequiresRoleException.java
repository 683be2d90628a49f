/*
 * Reports that a user needs a role, passing the user's name and the role under code
 * UserRequiresRole; the user argument must not be null.
 */
package com.mysql.etools.exception;

import com.mysql.merlin.server.security.dao.UserEntry;

public class UserRequiresRoleException extends CodedException {
	private static final long serialVersionUID = 1L;

	public UserRequiresRoleException( UserEntry user, String role) {
		super( ExceptionCode.UserRequiresRole, user.getUserName(), role);
	}
}
