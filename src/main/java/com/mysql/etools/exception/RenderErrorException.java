/*
 * Signals RenderError, forwarding the err string to CodedException as its single argument.
 */
package com.mysql.etools.exception;

public class RenderErrorException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public RenderErrorException(String err)
	{
		super(ExceptionCode.RenderError,err);
	}
}
