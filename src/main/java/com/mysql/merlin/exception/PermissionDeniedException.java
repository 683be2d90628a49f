package com.mysql.merlin.exception;

/**
 * MerlinException subtype for refused access; a message such as "E42: ..." still sets code 42.
 */
public class PermissionDeniedException extends MerlinException {

	private static final long serialVersionUID = 1L;

	public PermissionDeniedException ()
	{
		super();
	}

	public PermissionDeniedException (String error)
	{
		super(error);
	}

	public PermissionDeniedException (String error, Throwable cause)
	{
		super(error, cause);
	}
}
