/*
 * Pairs an inventory object and one of its attributes with a collection interval.
 */
package com.mysql.etools.scratch.pom;

import com.mysql.util.Interval;

public interface DcSchedule {
    InventoryObject getInstance();
    
    Attribute getAttribute();
    
    Interval getFrequency();
}
