/*
 * Models one type in an in-memory store, identified by namespace name and type name compared
 * without regard to case. It owns a list of attributes and a map from object name to inventory
 * object. getInstance creates an object the first time a name is asked for and returns that same
 * object afterwards, while getInstances hands out a snapshot. Attributes are added or retyped
 * through ensureAttribute and found by name ignoring case; getAttribute throws when none matches,
 * and hasAttribute reports false.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.Namespace;
import com.mysql.etools.scratch.pom.Type;
import com.mysql.merlin.util.common.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MemoryType implements Type {
    private final Namespace namespace;

    private final String name;

    private final List<MemoryAttribute> attributes = new ArrayList<MemoryAttribute>();

    /**
     * Static, so instance ids come from one sequence shared by every MemoryType: if type A hands
     * out 1 and 2, the next object of type B gets 3.
     */
    private static int nextInstanceId = 1;

    /**
     * Guarded by synchronizing on the map itself in getInstance and getInstances. Keys match
     * exactly, so "db1" and "DB1" give different objects.
     */
    private Map<String, MemoryInventoryObject> instances = new HashMap<String, MemoryInventoryObject>();

    MemoryType(Namespace namespace, String name) {
        super();
        this.namespace = namespace;
        this.name = name;
    }

    public boolean isEquivalentType(String ns, String typename) {
        return this.getNamespace().equalsIgnoreCase(ns) && this.name.equalsIgnoreCase(typename);
    }

    public MemoryInventoryObject getInstance(String objName) {
        synchronized (instances) {
            MemoryInventoryObject mio;
            mio = instances.get(objName);
            if (mio == null) {
                // Creation and insertion happen under the same lock, so two threads asking for a
                // new name share one object and use up only one id.
                mio = new MemoryInventoryObject(takeInstanceId(), this, objName);
                instances.put(objName, mio);
            }
            return mio;
        }
    }

    private static synchronized int takeInstanceId() {
        return nextInstanceId++;
    }

    /**
     * Read-only copy of the instances as they stand now.
     */
    public Collection<InventoryObject> getInstances() {
        Collection<MemoryInventoryObject> objs;
        synchronized (instances) {
            // The values are copied under the lock, so the caller can iterate without holding it
            // and sees no later additions.
            objs = new ArrayList<MemoryInventoryObject>(instances.values());
        }
        return CollectionUtils.unmodifiableSuperCollection(InventoryObject.class, objs);
    }

    @Override
    public String toString() {
        return namespace.getName() + "." + name;
    }

    public String getNamespace() {
        return namespace.getName();
    }

    public String getName() {
        return name;
    }

    public Attribute[] getAttributes() {
        return attributes.toArray(new Attribute[attributes.size()]);
    }

    Attribute getAttribute(String attrName, Class<?> valueType) {
        Attribute attr = findAttribute(attrName, valueType);
        throwIfNull(attrName, attr);
        return attr;
    }

    public boolean hasAttribute(String aname) {
        return null != findAttribute(aname);
    }

    public Attribute getAttribute(String attrName) {
        Attribute attr = findAttribute(attrName);
        throwIfNull(attrName, attr);
        return attr;
    }

    private void throwIfNull(String attrName, Attribute attr) {
        if (attr == null) {
            throw new RuntimeException("attribute " + attrName + " does not exist");
        }
    }

    private MemoryAttribute findAttribute(String attrName) {
        for (MemoryAttribute attr : attributes) {
            if (attrName.equalsIgnoreCase(attr.getName())) {
                return attr;
            }
        }
        return null;
    }

    /**
     * The value class must be the very same Class object; a subclass or superclass counts as a
     * mismatch and throws rather than returning null.
     */
    private Attribute findAttribute(String attrName, Class<?> valueType) {
        Attribute attr = findAttribute(attrName);
        if (attr != null) {
            if (valueType == attr.getValueType()) {
                return attr;
            }
            throw new RuntimeException("attribute " + attrName + " exists, but types do not match");
        } else {
            return null;
        }
    }

    /**
     * An existing attribute keeps its place in the list but takes the new value type, so two calls
     * with different classes leave the last one.
     */
    public synchronized void ensureAttribute(String attrName, Class<?> valueType) {
        MemoryAttribute attr = findAttribute(attrName);
        if (attr == null) {
            attr = new MemoryAttribute(this, attrName, valueType);
            attributes.add(attr);
        } else {
            attr.setValueType(valueType);
        }
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // Uppercasing and then lowercasing with the root locale folds case the way
        // equalsIgnoreCase does, so "Server" and "SERVER" both hash as "server" and equal types
        // get equal hash codes.
        result = PRIME * result + ((name == null) ? 0 : name.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode());
        result = PRIME * result + ((namespace == null) ? 0 : namespace.getName().toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MemoryType)) {
            return false;
        }
        MemoryType other = (MemoryType) obj;
        return this.getNamespace().equalsIgnoreCase(other.getNamespace()) && this.name.equalsIgnoreCase(other.getName());
    }
}
