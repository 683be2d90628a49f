/*
 * Runtime error E1022 naming the group that could not be found.
 */
package com.mysql.etools.exception;

public class GroupDoesNotExistException extends CodedException {
	private static final long serialVersionUID = 1L;

	public GroupDoesNotExistException(String groupName) {
		super(ExceptionCode.GroupDoesNotExist, groupName);
	}
}
