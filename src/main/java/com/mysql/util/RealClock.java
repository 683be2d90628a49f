/*
 * Answers Clock calls straight from the running JVM's system clock.
 */
package com.mysql.util;

import java.util.Date;

/**
 * The system time.
 */
public class RealClock implements Clock {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public Date newDate() {
        return new Date();
    }
}
