/*
 * Contract for objects keyed in a Cache by integer id and looked up by name.
 */
package com.mysql.etools.scratch.bo;

public interface Cacheable {

    public int getId();

    public String getName();
}
