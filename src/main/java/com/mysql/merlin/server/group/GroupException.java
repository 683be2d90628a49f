/*
 * Unchecked exception with only a message; callers need not declare it.
 */
package com.mysql.merlin.server.group;

public class GroupException extends RuntimeException {
	/** Use serialVersionUID for interoperability. */
	private final static long serialVersionUID = 1;


	public GroupException(String msg) {
		super(msg);
	}
}
