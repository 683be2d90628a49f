/*
 * Unchecked exception that carries only the caller's message.
 */
package com.mysql.merlin.exception;

public class MerlinURIException extends RuntimeException
{

    private static final long serialVersionUID = 1L;

    public MerlinURIException(String msg)
    {
        super(msg);
    }
}
