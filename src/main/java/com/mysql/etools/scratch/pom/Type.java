package com.mysql.etools.scratch.pom;

import java.util.Collection;

/**
 * Meta information necessary to store set of attributes.
 *
 * Every Type has exactly zero to many attributes.
 * Each attribute is an association between an Attribute for an InventoryObject.
 * An InventoryObject may be of only a single Type, and each Type is a factory
 * for its associated InventoryObjects.
 *
 * Each Type is uniquely identified by its Namespace and Type name.
 */
public interface Type {

    /** 
     * Does another Type have the same Namespace and Name as this one?
     */
    boolean isEquivalentType(String namespace, String name);

    /**
     * Return the InventoryObject that this Type produces with name.
     *
     * If this Type is not attached to the given InventoryObject name,
     * return null;
     *
     * @return null if no such object exists.
     */
    InventoryObject getInstance(String name);
    Collection<InventoryObject> getInstances();

    /**
     * Namespace and name together form a Type's identity; see isEquivalentType.
     */
    String getNamespace();
    String getName();

    /**
     * A newly created Type returns an empty array here, not null.
     */
    Attribute[] getAttributes();
    boolean hasAttribute(String attrName);
    Attribute getAttribute(String attrName);

    /**
     * @param attrName
     * @param attrType the value type of the attribute
     */
    void ensureAttribute(String attrName, Class<?> attrType);
}
