/*
 * A named thing a graph is drawn for; Server implements it.
 */
package com.mysql.etools.scratch.bo;

public interface GraphTarget {
    String getName();
}
