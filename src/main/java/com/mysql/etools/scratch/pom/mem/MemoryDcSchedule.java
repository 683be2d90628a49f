/*
 * Immutable record of a data collection schedule: which attribute to collect, on which inventory
 * object, and how often. MemoryInventoryObject creates one per attribute and hands the same
 * instance back on later requests.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.DcSchedule;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.util.Interval;

class MemoryDcSchedule implements DcSchedule {

    private final Attribute attribute;
    private final Interval frequency;
    private final InventoryObject instance;

    MemoryDcSchedule(Attribute attribute, InventoryObject instance, Interval freq) {
        this.attribute = attribute;
        this.instance = instance;
        this.frequency = freq;
    }

    public Attribute getAttribute() {
        return this.attribute;
    }

    public Interval getFrequency() {
        return this.frequency;
    }

    public InventoryObject getInstance() {
        return this.instance;
    }

}
