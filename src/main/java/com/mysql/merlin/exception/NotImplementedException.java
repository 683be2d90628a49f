package com.mysql.merlin.exception;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * Thrown by a method that has no implementation yet. The message lists the arguments the method
 * was called with.
 */
public class NotImplementedException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public NotImplementedException(Object... args)
    {
        super("Not implemented: " + Arrays.deepToString(args));
    }

    /**
     * For methods that may only throw SQLException: the same message, with this as the cause.
     */
    public SQLException asSQL()
    {
        return new SQLException(getMessage(), this);
    }
}
