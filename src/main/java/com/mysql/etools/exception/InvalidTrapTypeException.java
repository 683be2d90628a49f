/*
 * Signals InvalidTrapType, forwarding the rejected type string to CodedException as its argument.
 */
package com.mysql.etools.exception;

public class InvalidTrapTypeException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidTrapTypeException(String type)
	{
		super(ExceptionCode.InvalidTrapType,type);
	}

}
