/*
 * Reports the MissingCollects code alone, with no arguments passed to CodedException.
 */
package com.mysql.etools.exception;

public class MissingCollectsException extends CodedException
{

	private static final long serialVersionUID = 1L;

	public MissingCollectsException()
	{
		super(ExceptionCode.MissingCollects);
	}

}
