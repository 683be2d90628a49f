/*
 * Reports the SelectOrShowOnly code alone, passing no arguments to CodedException.
 */
package com.mysql.etools.exception;

public class SelectOrShowOnlyException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public SelectOrShowOnlyException()
	{
		super(ExceptionCode.SelectOrShowOnly);
	}
}
