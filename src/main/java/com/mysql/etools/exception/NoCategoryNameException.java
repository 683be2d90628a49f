/*
 * Reports NoCategoryName with no arguments, as the code alone describes it.
 */
package com.mysql.etools.exception;

public class NoCategoryNameException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public NoCategoryNameException()
	{
		super(ExceptionCode.NoCategoryName);
	}
}
