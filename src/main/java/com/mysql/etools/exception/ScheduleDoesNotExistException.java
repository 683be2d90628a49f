/*
 * Signals ScheduleDoesNotExist with two object arguments in a fixed order, m first and then s.
 */
package com.mysql.etools.exception;

public class ScheduleDoesNotExistException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public ScheduleDoesNotExistException(Object m,Object s)
	{
		super(ExceptionCode.ScheduleDoesNotExist,m,s);
	}

}
