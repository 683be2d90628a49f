/*
 * Describes one named attribute of a type and the Java class of its values, which must be String,
 * Long, Double, LongCounter or DoubleCounter. The constructor routes the value type through
 * setValueType, so an unsupported class throws a RuntimeException before the object can be used.
 * Equality and hashing use only the name and the type, so changing the value type never changes
 * equality. isCounter reports whether values are LongCounter or DoubleCounter.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.DoubleCounter;
import com.mysql.etools.scratch.pom.LongCounter;
import com.mysql.etools.scratch.pom.Type;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Describes a class of attribute. Instances of this class will be used to
 * re-represent the collected data.
 */
public class MemoryAttribute implements Attribute {
	private final Type type;

	private final String name;

	private Class<?> valueType;

	private static Class<?>[] typesArray = { String.class, Long.class, Double.class, LongCounter.class,
			DoubleCounter.class, };

	/**
	 * Lookup set for assertSupportedType, built from the array above; membership is by exact
	 * class, so subclasses of a listed class are rejected.
	 */
	private static Set<Class<?>> typeSet = new HashSet<Class<?>>(Arrays.asList(typesArray));

	private static Class<?>[] counterTypesArray = { LongCounter.class, DoubleCounter.class, };

	private static Set<Class<?>> counterTypes = new HashSet<Class<?>>(Arrays.asList(counterTypesArray));

	MemoryAttribute(MemoryType type, String name, Class<?> valueType) {
		this.name = name;
		this.type = type;
		setValueType(valueType);
	}

	@Override
	public String toString() {
		// Prints as the type, a dot, then the name.
		return this.type + "." + this.name;
	}

	public static void assertSupportedType(Class<?> valueType) {
		if (!typeSet.contains(valueType)) {
			throw new RuntimeException(new StringBuilder().append(valueType).append(
					" not supported, only String, Long, Double, LongCounter, and DoubleCounter are supported types")
					.toString());
		}
	}

	boolean isCounter() {
		return counterTypes.contains(valueType);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MemoryAttribute)) {
			return false;
		}
		MemoryAttribute that = (MemoryAttribute) obj;
		// Types are compared by reference, so attributes of two distinct type objects are never
		// equal, even when both have the same name.
		return name.equals(that.name) && this.type == that.type;
	}

	/**
	 * @return Returns the valueType.
	 */
	public Class<?> getValueType() {
		return this.valueType;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @return Returns the type.
	 */
	public Type getType() {
		return this.type;
	}

	void setValueType(Class<?> valueType) {
		assertSupportedType(valueType);
		this.valueType = valueType;
	}
}
