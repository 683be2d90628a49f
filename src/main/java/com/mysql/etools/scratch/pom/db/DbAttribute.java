/*
 * Describes one named attribute of a DbType as stored in the database, identified by a numeric id
 * and carrying the Java class of its values. The two static methods translate between those
 * classes and the names "string", "long", "long_counter", "double" and "double_counter", so a
 * class written with typeToStr reads back through strToType as the same class. Any other class or
 * name throws. Identity is the id alone, so two instances with the same id are equal even if their
 * names or value types differ.
 */
package com.mysql.etools.scratch.pom.db;

import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.DoubleCounter;
import com.mysql.etools.scratch.pom.LongCounter;
import com.mysql.etools.scratch.pom.mem.MemoryAttribute;

public class DbAttribute implements Attribute {
    private final int id;
    private final DbType type;
    private final String name;
    private Class<?> valueType;

    DbAttribute(int id, String name, DbType type, Class<?> valueType) {
        this.id = id;
        this.type = type;
        this.name = name;
        setValueType(valueType);
    }
    
    /**
     * Checks the class with MemoryAttribute before storing it, so a rejected class leaves the
     * current value type in place.
     */
    void setValueType(Class<?> valueType) {
        MemoryAttribute.assertSupportedType(valueType);
        this.valueType = valueType;
    }
    
    /**
     * Builds from the stored text name; an unknown name throws from strToType.
     */
    DbAttribute(int id, String name, DbType type, String valueType) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.valueType = strToType(valueType);
    }
    
    int getId() { return id; }
    
    public static String typeToStr(Class<?> type) {
        if (type == String.class)           return "string";
        if (type == Long.class)             return "long";
        if (type == LongCounter.class)      return "long_counter";
        if (type == Double.class)          return "double";
        if (type == DoubleCounter.class)  return "double_counter";
        throw new RuntimeException("unmappable Class<?> "+type);
    }
    
    public static Class<?> strToType(String typeName) {
        if (typeName.equals("string"))          return String.class;
        if (typeName.equals("long"))            return Long.class;
        if (typeName.equals("long_counter"))    return LongCounter.class;
        if (typeName.equals("double"))         return Double.class;
        if (typeName.equals("double_counter")) return DoubleCounter.class;
        throw new RuntimeException("unmappable mysqld enum type "+typeName);
    }

    public String getName() {
        return name;
    }
    
    public DbType getType() {
        return type;
    }

    public Class<?> getValueType() {
        return valueType;
    }
    
    String getValueTypeString() {
        return typeToStr(valueType);
    }

    /**
     * Hashes on the id alone, matching equals.
     */
    @Override
    public int hashCode() { return id; }
    
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DbAttribute)) {
            return false;
        }
        DbAttribute that = (DbAttribute) obj;
        return this.id == that.id;
    }

}
