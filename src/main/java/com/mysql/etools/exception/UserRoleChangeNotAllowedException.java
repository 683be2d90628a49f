/*
 * Reports, under code UserRoleChangeNotAllowed and with no arguments, that a role change is
 * refused.
 */
package com.mysql.etools.exception;

public class UserRoleChangeNotAllowedException extends CodedException {
	private static final long serialVersionUID = 1L;

	public UserRoleChangeNotAllowedException() {
		super( ExceptionCode.UserRoleChangeNotAllowed);
	}
}
