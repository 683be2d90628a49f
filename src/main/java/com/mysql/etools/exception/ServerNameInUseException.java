/*
 * Signals ServerNameInUse with the name and the UUID's string form, in that order; a null uuid
 * throws NullPointerException before construction.
 */
package com.mysql.etools.exception;

import java.util.UUID;

public class ServerNameInUseException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public ServerNameInUseException(String name,UUID uuid)
	{
		super(ExceptionCode.ServerNameInUse,name,uuid.toString());
	}
}
