package com.mysql.util;

import java.util.Date;

/**
 * The source of the current time, so tests can set it.
 */
public interface Clock {
    long currentTimeMillis();

    Date newDate();
}
