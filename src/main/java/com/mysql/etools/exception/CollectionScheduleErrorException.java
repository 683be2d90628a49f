/*
 * Runtime error E1082 carrying the SQL failure text inside the message.
 */
package com.mysql.etools.exception;

public class CollectionScheduleErrorException extends CodedException {
	private static final long serialVersionUID = 1L;

	public CollectionScheduleErrorException(String msg) {
		super(ExceptionCode.CollectionScheduleError, msg);
	}
}
