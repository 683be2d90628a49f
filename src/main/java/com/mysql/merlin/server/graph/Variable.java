/*
 * Serializable link between a name used in series expressions and a data collection Item and
 * instance. Equality compares the item deeply, and deserialization rebuilds the object through the
 * constructor.
 */
package com.mysql.merlin.server.graph;

import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.util.Equals;

import java.io.Serializable;

/**
 * Persistable binding of a series expression variable name to a data
 * collection item and instance.
 */
public class Variable implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Only field with a package-private setter; name and instance are fixed once constructed.
     */
    private Item dcItem;

    private String instance;

    private Variable() {
    }

    public Variable(String name, Item dcItem, String instance) {
        this.name = name;
        this.dcItem = dcItem;
        this.instance = instance;
    }

    /**
     * Shows only the name and the item, not the instance.
     */
    @Override
    public String toString() {
        return name + ":" + dcItem; 
    }

    public Item getItem() {
        return dcItem;
    }

    void setItem(Item item) {
        this.dcItem = item;
    }

    public String getInstance() {
        return instance;
    }
    
    public String getName() {
        return name;
    }

    /**
     * Deserialization does not re-run field initializers, so the transient equals helper would be
     * missing. The constructor sets it up again here.
     */
    private Object readResolve() {
        return new Variable(name, dcItem, instance);
    }
    
    /**
     * The item is compared with deepEquals rather than equals, while the name and instance use
     * plain String equality.
     */
    private final transient Equals equals = new Equals(this) {

        @Override
        protected boolean eval(final Object other) {
            Variable var = (Variable)other;
            return name.equals(var.getName()) &&
            dcItem.deepEquals(var.getItem()) &&
            instance.equals(var.getInstance());   
        }
        
    };

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // Null fields hash as 0. The item's own hashCode is used here, while equality compares
        // items with deepEquals.
        result = PRIME * result + ((dcItem == null) ? 0 : dcItem.hashCode());
        result = PRIME * result + ((instance == null) ? 0 : instance.hashCode());
        result = PRIME * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        return equals.eq(obj);
    }

}
