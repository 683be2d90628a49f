/*
 * Represents an inventory object held in the database, with a numeric id, a name and a DbType. The
 * real work goes to the shared DbPersistence, which keeps parent and child links, and to its
 * data-collection reader-writer, reached as db.dc, which stores values. Writes check the
 * attribute's value type or the value's storage type, then call the matching typed save. Reads
 * look the attribute up on the type; for counter types they fetch one more raw value than asked
 * for and return the differences between neighbouring values. Single-value getters ask for one
 * entry and throw if none comes back.
 */
package com.mysql.etools.scratch.pom.db;

import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.AttributeListener;
import com.mysql.etools.scratch.pom.AttributeValue;
import com.mysql.etools.scratch.pom.DcSchedule;
import com.mysql.etools.scratch.pom.DoubleCounter;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.LongCounter;
import com.mysql.etools.scratch.pom.Type;
import com.mysql.merlin.exception.NotImplementedException;
import com.mysql.util.Interval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DbInventoryObject implements InventoryObject {
    private final int                     id;
    private final DbType                  type;
    private final String                name;
    private final DbPersistence     db;

    /**
     * Ctor.
     *
     * This should only be invoked from DbPersistence.
     */
    DbInventoryObject(int id, DbType type, String name, DbPersistence db) {
        this.id          = id;
        this.type        = type;
        this.name        = name;
        this.db          = db;
    }

    public int    getId()       { return id;   }
    public String getName()     { return name; }

    /**
     * Records this object as the parent of obj through DbPersistence and returns obj unchanged, so
     * the call can be chained.
     */
    public synchronized InventoryObject adopt(InventoryObject obj) {
        db.setParent(this, obj);
        return obj;
    }

    /**
     * Save the AttributeValue into this InventoryObject.
     */
    public void saveAttribute(AttributeValue value) {
        Date time = value.getTimeStamp();
        // The storage type is compared by identity, so only exactly String, Long and Double are
        // accepted; any other class throws.
        if (value.getStorageType() == String.class) {
            db.dc.saveAttribute(null, (String) value.getValue(), time);
        }
        else if (value.getStorageType() == Long.class) {
            db.dc.saveAttribute(null, (Long) value.getValue(), time);
        }
        else if (value.getStorageType() == Double.class) {
            db.dc.saveAttribute(null, (Double) value.getValue(), time);
        }
        else {
            throw new RuntimeException(value.getStorageType() + "!?");
        }
    }

    public void saveAttribute(String attribute, Date time, String value) {
        throw new NotImplementedException(attribute, time, value);
    }    

    public void saveAttribute(String attribute, Date time, long value)  {
        // A long is accepted for both Long and LongCounter attributes; any other value type
        // throws.
        DbAttribute attr = type.getAttribute(attribute);
        if (attr.getValueType() == Long.class ||
            attr.getValueType() == LongCounter.class)
        {
            db.dc.saveAttribute(null, value, time);
        }
        else {
            throw new RuntimeException("attribute type mismatch -- TODO: consolidate this logic in Attribute?");
        }
    }

    public void saveAttribute(String attribute, Date time, double value) {
        // As in the long overload, both Double and DoubleCounter attributes take a double, and any
        // other value type throws.
        DbAttribute attr = type.getAttribute(attribute);
        if (attr.getValueType() == Double.class ||
            attr.getValueType() == DoubleCounter.class)
        {
            db.dc.saveAttribute(null, value, time);
        }
        else {
            throw new RuntimeException("attribute type mismatch -- TODO: consolidate this logic in Attribute?");
        }
    }

    public String getStringAttribute(String attribute) {
        // Asks for a single value; an empty result throws instead of returning null.
        List<String> value = getStringAttributes(attribute, 1);
        throwIfEmpty(attribute, value);
        return value.get(0);
    }

    private void throwIfEmpty (String attr, List<?> list) {
        if (list.isEmpty()) {
            throw new RuntimeException("no attribute '" + attr +"' stored");
        }
    }

    public List<String> getStringAttributes(String attribute, int count) {
        DbAttribute attr = type.getAttribute(attribute, String.class);
        return getStringValue(attr, count);
    }

    public long getLongAttribute(String attribute) {
        // For a LongCounter this needs two stored values, since one raw value gives no delta and
        // the resulting empty list throws.
        List<Long> values = getLongAttributes(attribute, 1);
        throwIfEmpty(attribute, values);
        return values.get(0);
    }

    public List<Long> getLongAttributes(String attribute, int count) {
	DbAttribute attr = type.getAttribute(attribute);

	if (attr.getValueType() == Long.class) {
	    return getLongValue(attr, count);
	}
        
	// For a counter, each result is one raw value minus the one after it, so count results need
	// count + 1 raw values. With count 2 and raw values [150, 120, 100], the loop yields [150 -
	// 120, 120 - 100] = [30, 20].
	if (attr.getValueType() == LongCounter.class) {
	    List<Long> realValues = getLongValue(attr, count + 1);
	    // Math.max keeps the size at zero when no raw values come back, so an empty store gives an
	    // empty list instead of a negative capacity.
	    int resultSize = Math.max(0, realValues.size() - 1);
	    List<Long> result = new ArrayList<Long>(resultSize);

	    for (int i = 0; i < resultSize; i++) {
		long delta = realValues.get(i) - realValues.get(i + 1);
		result.add(delta);
	    }
	    return result;
	}
        
	throw new RuntimeException(attribute + " is not a Long or LongCounter type");
    }

    public double getDoubleAttribute(String attribute) {
        List<Double> doubles = getDoubleAttributes(attribute, 1);
        throwIfEmpty(attribute, doubles);
        return doubles.get(0);
    }

    public List<Double> getDoubleAttributes(String attribute, int count) {
	DbAttribute attr = type.getAttribute(attribute);

	if (attr.getValueType() == Double.class) {
	    return getDoubleValue(attr, count);
	}
        
	// Uses the same delta scheme as getLongAttributes, with the same count + 1 fetch and zero-size
	// guard.
	if (attr.getValueType() == DoubleCounter.class) {
	    List<Double> realValues = getDoubleValue(attr, count + 1);
	    int resultSize = Math.max(0, realValues.size() - 1);
	    List<Double> result = new ArrayList<Double>(resultSize);

	    for (int i = 0; i < resultSize; i++) {
		double delta = realValues.get(i) - realValues.get(i + 1);
		result.add(delta);
	    }
	    return result;
	}
        
	throw new RuntimeException(attribute + " is not a Double or DoubleCounter type");
    }

    public Type getType() { return type; }

    /**
     * Wraps the persistence's collection so callers cannot change it through this view.
     */
    public Collection<InventoryObject> getChildren() {
        return Collections.unmodifiableCollection(db.getChildren(this));
    }

    public Collection<InventoryObject> getChildren( Type childType) {
        Collection<InventoryObject> allChildren = db.getChildren(this);
        Collection<InventoryObject> res = new LinkedList<InventoryObject>();
        for (InventoryObject obj : allChildren) {
            // Matching uses Type.equals on each child's type, so whether two separately fetched
            // types match depends on the concrete Type's equals.
            if (childType.equals(obj.getType())) {
                res.add(obj);
            }
        }
        return Collections.unmodifiableCollection(res);
    }

    public InventoryObject getChild(Type childType, String childName) {
        Collection<InventoryObject> kids = getChildren(childType);
        for (InventoryObject object : kids) {
            // Names match ignoring case, and the first match in the filtered collection wins. When
            // nothing matches, this throws instead of returning null.
            if (childName.equalsIgnoreCase(object.getName())) {
                return object;
            }
        }
        throw new RuntimeException("no such child with Type " + childType + " with name " + childName);
    }

    private List<String> getStringValue(DbAttribute attr, int count) {
        throw new NotImplementedException(attr, count);
    }

    private List<Long> getLongValue(DbAttribute attr, int count) {
        throw new NotImplementedException(attr, count);
    }

    private List<Double> getDoubleValue(DbAttribute attr, int count) {
        throw new NotImplementedException(attr, count);
    }


    /* **********************************
     * DATA COLLECTION SCHEDULE OPS
     **********************************/

    public boolean isSupported(String attributeName) {
        throw new NotImplementedException(attributeName);
    }

    public void setSupported(String attributeName) {
        throw new NotImplementedException(attributeName);
    }

    public java.util.Collection<DcSchedule> getCollections() {
        throw new NotImplementedException();
    }

    public void addAttributeListener(Attribute attr, AttributeListener al) {
        throw new NotImplementedException(attr, al);   
    }

    public DcSchedule createCollectionSchedule(String attributeName, Interval freq) {
        throw new NotImplementedException(attributeName, freq);
        
    }
}
