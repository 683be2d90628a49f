/*
 * Signals InvalidValue with two object arguments in a fixed order: the value first, then its key.
 */
package com.mysql.etools.exception;

public class InvalidValueException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidValueException(Object val,Object key)
	{
		super(ExceptionCode.InvalidValue,val,key);
	}
}
