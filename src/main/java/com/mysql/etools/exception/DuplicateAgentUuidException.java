/*
 * Runtime error E1402 carrying the duplicate agent UUID in its standard string form.
 */
package com.mysql.etools.exception;

import java.util.UUID;

public class DuplicateAgentUuidException extends CodedException {
	private static final long serialVersionUID = 1L;

	public DuplicateAgentUuidException(UUID agentUuid) {
		super(ExceptionCode.DuplicateAgentUuid, agentUuid.toString());
	}
}
