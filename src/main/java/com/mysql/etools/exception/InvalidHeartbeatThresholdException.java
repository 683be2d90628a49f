/*
 * Reports InvalidHeartbeatThreshold with no arguments, so no threshold value travels with the
 * exception.
 */
package com.mysql.etools.exception;

public class InvalidHeartbeatThresholdException extends CodedException
{

	private static final long serialVersionUID = 1L;

	public InvalidHeartbeatThresholdException()
	{
		super(ExceptionCode.InvalidHeartbeatThreshold);
	}
}
