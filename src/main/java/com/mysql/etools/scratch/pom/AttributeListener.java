/*
 * Callback given the object and the value after an attribute value is saved.
 */
package com.mysql.etools.scratch.pom;

public interface AttributeListener {
    void saved(InventoryObject io, AttributeValue val);
}
