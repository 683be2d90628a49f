/*
 * Reports InvalidServerPort with no arguments, so the rejected port value is not carried.
 */
package com.mysql.etools.exception;

public class InvalidServerPortException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidServerPortException()
	{
		super(ExceptionCode.InvalidServerPort);
	}

}
