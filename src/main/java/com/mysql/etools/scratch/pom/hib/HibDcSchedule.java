/*
 * Ties a SupportedAttribute to a collection interval and a set of HibRule objects. The public
 * DcSchedule methods delegate attribute and instance lookups to the SupportedAttribute and rebuild
 * the interval from the stored milliseconds. The 0-suffixed accessors and the rules accessors
 * expose the raw fields for persistence.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.DcSchedule;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.util.Interval;

import java.util.HashSet;
import java.util.Set;

/**
 * @see DcSchedule
 */
class HibDcSchedule implements DcSchedule {
    
    private int id;
    private SupportedAttribute attribute0;
    /**
     * Interval length in milliseconds, as given by Interval.toMilliseconds.
     */
    private long frequency0;
    private Set<HibRule> rules = new HashSet<HibRule>();
    
    HibDcSchedule() {}//constructor
    
    HibDcSchedule(SupportedAttribute attribute, Interval freq) {
        this.attribute0 = attribute;
        this.frequency0 = freq.toMilliseconds();
    }//constructor
    
    public Attribute getAttribute() {
        // Delegates to attribute0, so this throws NullPointerException if no attribute has been
        // set, as after the no-arg constructor.
        return attribute0.getAttribute();
    }//getAttribute
    
    public Interval getFrequency() {
        // A new Interval is built from the stored millisecond count on each call.
        return new Interval(frequency0);
    }//getFrequency
    
    public InventoryObject getInstance() {
        return attribute0.getInstance();
    }//getInstance
    
    int getId() {
        return id;
    }//getId
    
    void setId(int id) {
        this.id = id;
    }//setId
    
    void setAttribute0(SupportedAttribute attribute) {
        this.attribute0 = attribute;
    }//setAttribute0
    
    SupportedAttribute getAttribute0() {
        return attribute0;
    }//getAttribute0
    
    long getFrequency0() {
        return frequency0;
    }//getFrequency0
    
    void setFrequency0(long frequency0) {
        this.frequency0 = frequency0;
    }//setFrequency0
    
    Set<HibRule> getRules() {
        return rules;
    }//getRules
    
    void setRules(Set<HibRule> rules) {
        this.rules = rules;
    }//setRules
    
}//HibDcSchedule
