/*
 * Final-field holder for one collected value with its collect id, timestamp and type, read
 * directly by same-package code.
 */
package com.mysql.merlin.server.collect.dao;

import java.util.Date;

public class DC {
    final int id;

    final Object value;

    final Date timestamp;

    final String type;

    public DC(int id, Object value, Date timestamp, String type) {
        super();
        this.id = id;
        this.value = value;
        this.timestamp = timestamp;
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints only id and value inside double quotes, for example "7 42"; timestamp and type
        // are left out.
        return "\"" + id + " " + value + '"';
    }

}
