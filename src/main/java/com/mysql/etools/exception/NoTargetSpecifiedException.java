/*
 * Reports NoTargetSpecified with no arguments, so only the code reaches CodedException.
 */
package com.mysql.etools.exception;

public class NoTargetSpecifiedException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public NoTargetSpecifiedException()
	{
		super(ExceptionCode.NoTargetSpecified);
	}
}
