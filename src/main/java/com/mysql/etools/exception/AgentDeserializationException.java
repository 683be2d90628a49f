/*
 * Runtime error E1033 whose message asks that agents be at least the given version.
 */
package com.mysql.etools.exception;

public class AgentDeserializationException extends CodedException {
	private static final long serialVersionUID = 1L;

	public AgentDeserializationException(String minAgentVersion) {
		super(ExceptionCode.AgentDeserialization, minAgentVersion);
	}
}
