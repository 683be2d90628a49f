/*
 * Runs each delivery task immediately on the caller's thread, one listener after another.
 */
package com.mysql.merlin.server.event;

public class SynchronousEventDispatcher extends AbstractEventDispatcher {
    @Override
    protected void postEvent(Runnable task) {
        task.run();
    }
}
