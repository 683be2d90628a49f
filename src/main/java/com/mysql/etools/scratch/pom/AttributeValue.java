package com.mysql.etools.scratch.pom;

import java.util.Date;

/**
 * Timestamped value of one attribute, with final fields; counter attributes hold a Long or Double
 * rather than a counter object.
 */
public final class AttributeValue {
    private final Date timeStamp;
    private final Object value;
    private final Attribute attribute;

    public AttributeValue(Attribute attribute, Date timeStamp, String stringValue) {
        this.attribute = attribute;
        this.timeStamp = timeStamp;
        // parseValue reads the value type through the attribute, so the attribute must be assigned
        // before this call.
        this.value = parseValue(stringValue);
    }

    public AttributeValue(Attribute attribute, Date timestamp, long value) {
        this(attribute, timestamp, new Long(value));
        // Runs after construction and throws if the attribute's storage type is not Long, e.g. for
        // a String or Double attribute.
        checkStorageType();
    }

    private void checkStorageType() {
        if (value.getClass() != this.getStorageType()) {
            throw new RuntimeException("AttributeValue type mismatch");
        }
    }

    public AttributeValue(Attribute attribute, Date timestamp, double value) {
        this(attribute, timestamp, new Double(value));
        // Same check for Double; a long-typed attribute passed a double throws here.
        checkStorageType();
    }
    
    private AttributeValue(Attribute attribute, Date timestamp, Object value) {
        this.attribute = attribute;
        this.timeStamp = timestamp;
        this.value = value;
    }

    private Object parseValue(String str) {
        /* For converting from string values */
        if (str == null) return null;
        Class<?> type = this.getValueType();
        /* Anything can be a string */
        if (type == String.class) return str;
        // An empty string is kept for String attributes but becomes null for numeric ones, so this
        // check must stay after the String check.
        if (str.equals("")) return null;
        if (type == Long.class || type == LongCounter.class) {
            // Non-numeric text throws NumberFormatException; a LongCounter value is stored as a
            // Long.
            return Long.parseLong(str);
        }
        if (type == Double.class || type == DoubleCounter.class) {
            return Double.parseDouble(str);
        }
        // Only String, Long, Double and the two counter types can be built from text.
        throw new RuntimeException("unhandled type conversion " + this.getValueType());
    }
    
    public Attribute getAttribute() {
        return attribute;
    }
    
    public Date getTimeStamp() {
        return timeStamp;
    }
    
    /** Returns the Object we wrap */
    public Object  getValue() {
        return value;
    }
    
    /** Returns the intended type for this attribute, can be the same
     * as what is returned in {@link #getValue()}, but doesn't have to be.
     * Values of type *Counter are stored as their plain numeric type.
     */
    public Class<?> getValueType() {
        return attribute.getValueType();
    }
    
    /** Returns the class used to represent the storage of this attribute */
    public Class<?> getStorageType() {
        // For example, LongCounter maps to Long and DoubleCounter to Double; any other type is
        // stored as itself.
        if (getValueType() == LongCounter.class) return Long.class;
        if (getValueType() == DoubleCounter.class) return Double.class;
        return getValueType();
    }
    
    @Override
    public String toString() {
        return attribute.getName() + ": " + timeStamp + ": " + value;
    }
}
