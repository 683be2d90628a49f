/*
 * Runtime error E1030 naming the agent that could not be found.
 */
package com.mysql.etools.exception;

public class AgentDoesNotExistException extends CodedException {
	private static final long serialVersionUID = 1L;

	public AgentDoesNotExistException(String agentName) {
		super(ExceptionCode.AgentDoesNotExist, agentName);
	}
}
