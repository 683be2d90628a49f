package com.mysql.etools.scratch.pom;

/**
 * One named attribute of a Type; getValueType may be a counter class that is stored as a plain
 * number.
 */
public interface Attribute {
    /** Type we're an attribute of */
    Type getType();
    
    /** Class representing the intended type of values of this attribute.
     * This can be different than what is actually 
     * stored. For example, values of type LongCounter are stored as a Long. */
    Class<?> getValueType();
    
    /** Common name of attribute */
    String getName();
}
