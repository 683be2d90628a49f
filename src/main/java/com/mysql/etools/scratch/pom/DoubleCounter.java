/*
 * Counter type whose values AttributeValue stores as plain Double.
 */
package com.mysql.etools.scratch.pom;

public class DoubleCounter {
    final double value;
    
    DoubleCounter(double value) {
        this.value = value;
    }
}
