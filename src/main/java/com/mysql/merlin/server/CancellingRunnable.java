/*
 * Wraps a pooled command so that repeated failures cancel it. Each run delegates to the command:
 * success resets the failure count, while a thrown Throwable is logged and counted. Once the count
 * reaches the threshold, the command is cancelled in the ThreadPool and its CancelCommand.cancel
 * is called if it has one, then the throwable is rethrown. Below the threshold the throwable is
 * swallowed and run returns normally.
 */
package com.mysql.merlin.server;

import com.mysql.merlin.server.log.LogLevel;

public class CancellingRunnable implements Runnable, WrappedRunnable {

    private ThreadPool threadPool;
    private Runnable command;
    /**
     * Reset by any successful run, so only an unbroken series of failures reaches the threshold.
     */
    private int consecutiveFailures;
    private ResourceContainer rc;

    public CancellingRunnable( ThreadPool threadPool, Runnable command, ResourceContainer rc )
    {
        this.threadPool = threadPool;
        this.rc = rc;
        this.command = command;
        consecutiveFailures = 0;
    }

    public void run()
    {
        try
        {
            command.run();
            consecutiveFailures = 0;
        }
        catch( Throwable t )
        {
            log(t);
            consecutiveFailures++;
            // The threshold is read again on each failure. With a threshold of 3, the first two
            // failures are swallowed and the third cancels; a threshold of 0 or 1 cancels on the
            // first failure.
            if( consecutiveFailures >= failureThreshold() )
            {
                // yes there's a risk of a race condition here
                // worst case is that this block runs twice:
                // it's non-destructive
                String msg = "Cancelling " + command + " after " + consecutiveFailures + " consecutive exceptions.";
                rc.log("Misc",LogLevel.ERROR, msg );
                // A failure to cancel is only logged, so the command's own cancel hook and the
                // rethrow still happen.
                try
                {
                    threadPool.cancel(command);
                }
                catch (RuntimeException e)
                {
                    log(e);
                }

                if( command instanceof CancelCommand )
                {
                    try
                    {
                        ((CancelCommand)command).cancel();
                    }
                    catch(RuntimeException e)
                    {
                        log(e);
                    }
                }

                // Errors and RuntimeExceptions are rethrown unchanged; other throwables are
                // wrapped because run cannot declare checked exceptions.
                if( t instanceof Error )
                {
                    throw (Error) t;
                }
                if( t instanceof RuntimeException )
                {
                    throw (RuntimeException) t;
                }
                throw new RuntimeException(t);
            }
        }
    }


    private void log( Throwable t )
    {
        rc.log ("Misc", t);
    }


    /**
     * The system property MERLIN_POOL_MAX_CONSECUTIVE_FAILURES 
     * (if nonnegative) or CancelCommand.maxConsecutiveExceptions() (if the
     * command is a CancelCommand), or {@link Integer#MAX_VALUE} otherwise.
     * @return the number of consecutive failures before cancelling
     */
    private int failureThreshold()
    {
        String fs = System.getProperty( "MERLIN_POOL_MAX_CONSECUTIVE_FAILURES" );
        if( fs != null && fs.length() > 0 )
        {
            try
            {
                int fi = Integer.parseInt(fs);
                // A negative or unparsable value falls through to the command's own limit, or
                // Integer.MAX_VALUE, which in effect never cancels.
                if( fi >= 0 ) return fi;
            }
            catch(NumberFormatException e)
            {
                log(e);
            }
        }
        
        if( command instanceof CancelCommand )
        {
            return ((CancelCommand)command).maxConsecutiveExceptions();
        }

        return Integer.MAX_VALUE;
    }


    @Override
    public String toString()
    {
        return command.toString();
    }


    /**
     * Returns the inner command, the same object passed to ThreadPool.cancel.
     */
    public Runnable wrapped()
    {
        return command;
    }
}
