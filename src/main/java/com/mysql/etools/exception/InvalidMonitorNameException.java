/*
 * Reports InvalidMonitorName without the rejected name, so only the code reaches CodedException.
 */
package com.mysql.etools.exception;

public class InvalidMonitorNameException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public InvalidMonitorNameException()
	{
		super(ExceptionCode.InvalidMonitorName);
	}

}
