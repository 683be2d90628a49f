/*
 * ThreadUtil wraps Thread.sleep and Thread.join so that an interruption is either logged through a
 * ResourceContainer or rethrown unchecked.
 */
package com.mysql.util;

import com.mysql.merlin.server.ResourceContainer;

public class ThreadUtil {

    public static void sleepNoThrow(long millis, ResourceContainer rc) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interruption ends the wait early; the method logs it and returns normally.
            rc.log("Misc", e);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void joinNoThrow(Thread thread, long millis, ResourceContainer rc) {
        if (thread==null) {
            return;
        }
        try {
            thread.join(millis);
        } catch (InterruptedException e) {
            rc.log("Misc", e);
        }
    }
}
