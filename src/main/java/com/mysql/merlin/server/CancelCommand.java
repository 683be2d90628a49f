package com.mysql.merlin.server;

/**
 * Optional for pooled Runnables. CancellingRunnable checks for it with instanceof to get a failure
 * limit and a cancel callback.
 */
public interface CancelCommand
{

    /**
     * The max number of consecutive exceptions this command can
     * throw before being cancelled.  This method may return any positive 
     * number.  If no system property MERLIN_POOL_MAX_CONSECUTIVE_FAILURES 
     * is set, merlin will consult this method.
     * 
     * @return number >= 0
     */
    public int maxConsecutiveExceptions ();

    /**
     * Called after 
     * {@link #maxConsecutiveExceptions() } consecutive
     * exceptions have been thrown by {@link Runnable#run() }.
     */
    public void cancel ();
}
