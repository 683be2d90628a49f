/*
 * A single-method contract for turning one string into another, implemented here by
 * PassThruFilter.
 */
package com.mysql.etools.util;

public interface StringFilter {
    public String filter(String str);
}
