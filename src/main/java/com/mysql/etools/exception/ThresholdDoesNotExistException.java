/*
 * Signals, under code ThresholdDoesNotExist, that the named threshold was not found.
 */
package com.mysql.etools.exception;

public class ThresholdDoesNotExistException extends CodedException {
	private static final long serialVersionUID = 1L;

	public ThresholdDoesNotExistException( String thresholdName) {
		super( ExceptionCode.ThresholdDoesNotExist, thresholdName);
	}
}
