/*
 * Signals ScheduleExists with two object arguments in a fixed order, m first and then s.
 */
package com.mysql.etools.exception;

public class ScheduleExistsException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public ScheduleExistsException(Object m,Object s)
	{
		super(ExceptionCode.ScheduleExists,m,s);
	}

}
