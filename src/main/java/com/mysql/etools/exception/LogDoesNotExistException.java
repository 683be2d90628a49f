package com.mysql.etools.exception;

/**
 * Thrown on an attempt to reference a nonexistent log.
 */
public class LogDoesNotExistException extends CodedException {
	private static final long serialVersionUID = 1L;

	/**
	 * The log name is the only argument passed with LogDoesNotExist.
	 */
	public LogDoesNotExistException(String name) {
		super(ExceptionCode.LogDoesNotExist, name);
	}
}
