/*
 * Unchecked exception for monitor evaluation errors, built from a message or wrapping a cause.
 */
package com.mysql.merlin.server.monitors;

public class MonitorException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public MonitorException(String msg)
    {
        super(msg);
    }

    public MonitorException(Throwable t)
    {
        super(t);
    }
}
