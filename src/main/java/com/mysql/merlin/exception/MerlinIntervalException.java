/*
 * Unchecked exception for an invalid frequency, whose message is the shared NLS InvalidFrequency
 * text with the invalid value filled in as argument zero.
 */
package com.mysql.merlin.exception;

import com.mysql.merlin.nls.NLS;

public class MerlinIntervalException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public MerlinIntervalException( String invalid )
    {
        super( NLS.getInstance().getString( "InvalidFrequency", invalid ));
    }

    public MerlinIntervalException( String invalid, Throwable t)
    {
        super( NLS.getInstance().getString( "InvalidFrequency", invalid ), t );
    }
}
