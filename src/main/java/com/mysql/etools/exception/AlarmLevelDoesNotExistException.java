/*
 * Runtime error E1305 for an alarm level; numeric levels print with locale grouping, e.g. 1,000.
 */
package com.mysql.etools.exception;

public class AlarmLevelDoesNotExistException extends CodedException {
	private static final long serialVersionUID = 1L;

	public AlarmLevelDoesNotExistException(Object level) {
		super(ExceptionCode.AlarmLevelDoesNotExist, level);
	}
}
