/*
 * Reports InvalidServerNameForOS with no arguments, so neither a server name nor an OS is carried.
 */
package com.mysql.etools.exception;

public class InvalidServerNameForOSException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidServerNameForOSException()
	{
		super(ExceptionCode.InvalidServerNameForOS);
	}
}
