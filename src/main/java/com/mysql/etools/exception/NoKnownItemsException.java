/*
 * Signals NoKnownItems, forwarding the given name string to CodedException as its argument.
 */
package com.mysql.etools.exception;

public class NoKnownItemsException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public NoKnownItemsException(String name)
	{
		super(ExceptionCode.NoKnownItems,name);
	}
}
