/*
 * Signals InvalidNamespace, forwarding the rejected namespace string to CodedException as its
 * single argument.
 */
package com.mysql.etools.exception;

public class InvalidNamespaceException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidNamespaceException(String namespace)
	{
		super(ExceptionCode.InvalidNamespace,namespace);
	}
}
