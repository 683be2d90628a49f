/*
 * Reports, under code UserExists, that a user with the given name already exists.
 */
package com.mysql.etools.exception;

public class UserExistsException extends CodedException {
	private static final long serialVersionUID = 1L;

	public UserExistsException( String userName) {
		super( ExceptionCode.UserExists, userName);
	}
}
