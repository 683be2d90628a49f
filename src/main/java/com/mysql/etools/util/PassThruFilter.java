/*
 * A StringFilter that returns its input unchanged, null included. The private constructor leaves
 * the shared instance as the only one.
 */
package com.mysql.etools.util;

public class PassThruFilter implements StringFilter {
 
    public static final PassThruFilter instance = new PassThruFilter();
    
    private PassThruFilter() {}
    
    public String filter(String str) {
        return str;
    }


}
