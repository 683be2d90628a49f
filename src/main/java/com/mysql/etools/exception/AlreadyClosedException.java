/*
 * Runtime error E1310 for an event with no open instance on a server.
 */
package com.mysql.etools.exception;

public class AlreadyClosedException extends CodedException {
	private static final long serialVersionUID = 1L;

	public AlreadyClosedException(String event, String serverName) {
		super(ExceptionCode.AlreadyClosed, event, serverName);
	}
}
