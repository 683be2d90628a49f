/*
 * Runtime error E1025 naming the missing element, then the group searched.
 */
package com.mysql.etools.exception;

public class GroupElementDoesNotExistException extends CodedException {
	private static final long serialVersionUID = 1L;

	public GroupElementDoesNotExistException(String serverName, String groupName) {
		super(ExceptionCode.GroupElementDoesNotExist, serverName, groupName);
	}
}
