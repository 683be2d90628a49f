/*
 * TestClock is a Clock for tests whose time moves forward by a growing step. After setTime(t),
 * calls return t, t+1, t+3, t+6, and so on.
 */
package com.mysql.util;

import java.util.Date;

public class TestClock implements Clock {

    private long time;
    private int timesCalled = 0;

    public void setTime(Date date) {
        time = date.getTime();
        timesCalled = 0;
    }

    public long currentTimeMillis() {
        time += timesCalled;
        ++timesCalled;
        return time;
    }

    public Date newDate() {
        return new Date(currentTimeMillis());
    }
}
