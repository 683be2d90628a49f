package com.mysql.merlin.exception;

/**
 * An agent or advisor bundle whose version this server does not accept.
 */
public class VersionException extends MerlinException
{
    private static final long serialVersionUID = 1L;

    public VersionException(String error)
    {
        super(error);
    }

    public VersionException(String error, Exception cause)
    {
        super(error, cause);
    }
}
