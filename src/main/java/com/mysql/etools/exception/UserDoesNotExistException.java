/*
 * Reports a missing user under code UserDoesNotExist, identified either by a numeric ID boxed as
 * an Integer or by user name.
 */
package com.mysql.etools.exception;

public class UserDoesNotExistException extends CodedException {
	private static final long serialVersionUID = 1L;

	public UserDoesNotExistException( int id) {
		super( ExceptionCode.UserDoesNotExist, Integer.valueOf( id));
	}

	public UserDoesNotExistException( String userName) {
		super( ExceptionCode.UserDoesNotExist, userName);
	}
}
