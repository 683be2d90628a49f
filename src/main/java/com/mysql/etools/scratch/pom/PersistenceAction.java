package com.mysql.etools.scratch.pom;

/**
 * Callback to perform operations in the activated persistence context.
 * 
 * @param <T> the result of the action.
 */
public interface PersistenceAction<T> {

    /**
     * Execute an action in the context of an activated persistence context.
     * 
     * @param persistence the activated persistence.
     * @return the result of the action.
     */
    public T execute(Persistence persistence);

}
