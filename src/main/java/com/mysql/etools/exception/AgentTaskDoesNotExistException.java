/*
 * Runtime error E1032 naming the agent task that could not be found.
 */
package com.mysql.etools.exception;

public class AgentTaskDoesNotExistException extends CodedException {
	private static final long serialVersionUID = 1L;

	public AgentTaskDoesNotExistException(String taskName) {
		super(ExceptionCode.AgentTaskDoesNotExist, taskName);
	}
}
