/*
 * Signals NullParameter, forwarding the name of the parameter to CodedException as its argument.
 */
package com.mysql.etools.exception;

public class NullParameterException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public NullParameterException(String name)
	{
		super(ExceptionCode.NullParameter,name);
	}
}
