/*
 * Signals InvalidServerId, passing the Integer id as an object argument to CodedException.
 */
package com.mysql.etools.exception;

public class InvalidServerIdException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidServerIdException(Integer id)
	{
		super(ExceptionCode.InvalidServerId,id);
	}
}
