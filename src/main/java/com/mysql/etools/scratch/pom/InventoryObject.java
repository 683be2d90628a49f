package com.mysql.etools.scratch.pom;

import com.mysql.util.Interval;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A typed node in the inventory tree with children, attribute values and collection schedules.
 */
public interface InventoryObject {
    int getId();
    
    String getName();
    
    /** Adds a child and returns an InventoryObject so you can chain calls */
    InventoryObject adopt(InventoryObject child);
    
    /** Returns all children */
    Collection<InventoryObject> getChildren();

    /** Returns all children of a given type */
    Collection<InventoryObject> getChildren(Type type);
    
    /** Returns child of a given type and name */
    InventoryObject getChild(Type type, String name);
    
    /** Make discoverable */
    void setSupported(String attribute);
    
    /** Returns true if attribute up for discovery */
    boolean isSupported(String attribute);
    
    /** Create schedule for this InventoryObject */
    DcSchedule createCollectionSchedule(String attribute, Interval frequency);
    
    /**
     * In GraphTest this holds the schedule created by Persistence.scheduleGraph for a supported
     * attribute.
     */
    Collection<DcSchedule> getCollections();
    
    /** Saves the given attribute value */
    void saveAttribute(AttributeValue av);
    
    void saveAttribute(String attributeName, Date time, String value);
    
    void saveAttribute(String attributeName, Date time, long value);
    
    void saveAttribute(String attributeName, Date time, double value);
    
    /**
     * Single-value getters return one value; the list forms take a limit argument.
     */
    String getStringAttribute(String attribute);
    
    List<String> getStringAttributes(String attribute, int limit);
    
    long getLongAttribute(String attribute);
    
    List<Long> getLongAttributes(String attribute, int limit);
    
    double getDoubleAttribute(String attribute);
    
    List<Double> getDoubleAttributes(String attribute, int limit);

    /**
     * Attribute names passed to the methods above are looked up in this type, as GraphTest does.
     */
    Type getType();
    
    /** Add any listeners to be notified when attributes get written */
    void addAttributeListener(Attribute attrib, AttributeListener listener);
}
