/*
 * Signals InvalidGroupName, forwarding the rejected group string to CodedException as its one
 * argument.
 */
package com.mysql.etools.exception;

public class InvalidGroupNameException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidGroupNameException(String group)
	{
		super(ExceptionCode.InvalidGroupName,group);
	}
}
