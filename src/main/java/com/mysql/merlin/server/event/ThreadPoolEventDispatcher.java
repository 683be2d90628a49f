/*
 * Hands each per-listener delivery task to the thread pool given at construction, so when and
 * where the task runs is up to that pool.
 */
package com.mysql.merlin.server.event;

import com.mysql.merlin.server.ThreadPool;

public class ThreadPoolEventDispatcher extends AbstractEventDispatcher {
    private final ThreadPool threadPool;

    public ThreadPoolEventDispatcher(ThreadPool threadPool) {
        this.threadPool = threadPool;
    }

    @Override
    protected void postEvent(Runnable task) {
        threadPool.execute(task);
    }
}
