/*
 * Describes one named attribute of a HibType and the Java class its values have. The class itself
 * is transient and is kept in step with a string form. setValueType checks the class against
 * MemoryAttribute's supported types and derives the string, while setValueTypeString parses the
 * string back into the class, so loading either field restores both. Identity is the numeric id
 * alone.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.db.DbAttribute;
import com.mysql.etools.scratch.pom.mem.MemoryAttribute;

/**
 * Creates a representation of an attribute in an object instance.
 * @see com.mysql.etools.scratch.pom.Attribute
 */
class HibAttribute implements Attribute {
    
    private int id;
    private HibType type;
    private String name;
    /**
     * Not stored directly; valueTypeString carries it and setValueTypeString rebuilds it.
     */
    private transient Class<?> valueType;
    private String valueTypeString;
    
    public HibAttribute(String name, HibType type, Class<?> valueType) {
        this.type = type;
        this.name = name;
        setValueType(valueType);
    }//constructor
    
    HibAttribute() { }//no-arg, for hibernate
    
    @Override
    public String toString() {
        return this.type + "." + this.name;
    }//toString
    
    int getId() {
        return id;
    }//getId
    
    void setId(int id) {
        this.id = id;
    }//setId
    
    public String getName() {
        return name;
    }//getName
    
    void setName(String name) {
        this.name = name;
    }//setName
    
    public Class<?> getValueType() {
        return valueType;
    }//getValueType
    
    void setValueType(Class<?> valueType) {
        // The support check runs before either field is assigned, so a rejected class changes
        // neither field.
        MemoryAttribute.assertSupportedType(valueType);
        this.valueType = valueType;
        this.valueTypeString = DbAttribute.typeToStr(valueType);
    }//setValueType
    
    public HibType getType() {
        return type;
    }//getType
    
    void setType(HibType type) {
        this.type = type;
    }//setType
    
    String getValueTypeString() {
        return valueTypeString;
    }//getValueTypeString
    
    void setValueTypeString(String valueTypeString) {
        this.valueTypeString = valueTypeString;
        this.valueType = DbAttribute.strToType(valueTypeString);
    }//setValueTypeString
    
    /**
     * Hash and equality use only id. Two instances with the same id are equal even if their name
     * or type differ, and instances never given an id all share id 0.
     */
    @Override
    public int hashCode() {
        return id;
    }//hashCode
    
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HibAttribute)) {
            return false;
        }//if
        HibAttribute that = (HibAttribute)obj;
        return id == that.id;
    }//equals
    
}//HibAttribute
