/*
 * Reports an unauthorized user under code UserUnauthorized, passing the role involved.
 */
package com.mysql.etools.exception;

public class UserUnauthorizedException extends CodedException {
	private static final long serialVersionUID = 1L;

	public UserUnauthorizedException( String role) {
		super( ExceptionCode.UserUnauthorized, role);
	}
}
