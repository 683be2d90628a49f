/*
 * Unchecked exception for logging failures, built from either a message or a cause.
 */
package com.mysql.merlin.server.log;

public class LogException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
    public LogException(String msg)
    {
        super(msg);
    }

    public LogException(Throwable t)
    {
        super(t);
    }
}
