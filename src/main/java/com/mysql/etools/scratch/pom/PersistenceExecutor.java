package com.mysql.etools.scratch.pom;

/**
 * Provides an abstraction for imposing and delegating persistence context to
 * callbacks.
 */
public interface PersistenceExecutor {

    /**
     * Execute an action in the context of a new persistence context with a new transaction.
     * 
     * @param <T> the return type of the action.
     * @param action the action.
     * @return the result of the action.
     */
    public <T> T asTransaction(PersistenceAction<T> action);

    /**
     * Execute an action in the context of a new persistence context with a new transaction.
     * 
     * @param action the action.
     */
    public void asTransaction(Runnable action);

}
