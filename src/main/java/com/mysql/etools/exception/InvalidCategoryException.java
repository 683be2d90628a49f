/*
 * Signals InvalidCategory, forwarding the rejected category name string to CodedException as its
 * argument.
 */
package com.mysql.etools.exception;

public class InvalidCategoryException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidCategoryException(String name)
	{
		super(ExceptionCode.InvalidCategory,name);
	}
}
