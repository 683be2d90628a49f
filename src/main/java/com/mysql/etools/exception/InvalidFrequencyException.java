/*
 * Signals InvalidFrequency, passing the Interval object itself, not a string form of it, to
 * CodedException as its argument.
 */
package com.mysql.etools.exception;

import com.mysql.util.Interval;

public class InvalidFrequencyException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidFrequencyException(Interval freq)
	{
		super(ExceptionCode.InvalidFrequency,freq);
	}
}
