package com.mysql.merlin.server;

/**
 * Lets callers reach the Runnable behind a wrapper.
 */
public interface WrappedRunnable {
    /**
     * @return the Runnable instance wrapped by this wrapper
     */
    public Runnable wrapped();
}
