/*
 * Signals, under code ThresholdExists, that a threshold with this name already exists.
 */
package com.mysql.etools.exception;

public class ThresholdExistsException extends CodedException {
	private static final long serialVersionUID = 1L;

	public ThresholdExistsException( String thresholdName) {
		super( ExceptionCode.ThresholdExists, thresholdName);
	}
}
