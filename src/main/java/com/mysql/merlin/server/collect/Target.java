/*
 * Identifies where a collected value came from by namespace, display name, class name, instance
 * and attribute. Two targets are equal when all five fields match, and two nulls count as equal.
 */
package com.mysql.merlin.server.collect;

import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.util.Equals;
import com.mysql.util.HashCode;

import java.io.Serializable;

public class Target implements Serializable {
	/** Use serialVersionUID for interoperability. */
	private static final long serialVersionUID = 1L;
	
	private String namespace;
	private String displayname;
	private String classname;
	private String instance;
	private String attribute;
	
	/**
	 * This field is transient, so deserialization does not restore it; readResolve rebuilds the
	 * object through a constructor so that the helper exists again.
	 */
	private final transient Equals equals = new Equals(this) {
		protected boolean eval(Object obj) {
			Target other = (Target) obj;
			return
			Equals.nullSafeEquals(namespace, other.namespace) &&
			Equals.nullSafeEquals(displayname, other.displayname) &&
			Equals.nullSafeEquals(classname, other.classname) &&
			Equals.nullSafeEquals(instance,  other.instance) &&
			Equals.nullSafeEquals(attribute, other.attribute);
		}
	};
	
	private Target() {
		super();
	}
	/**
	 * The server name becomes the display name, and the namespace, class name and attribute are
	 * taken from the item.
	 */
	public Target(String server, Item item, String instance) {
		super();
		this.displayname = server;
		this.namespace = item.getNameSpace();
		this.classname = item.getClassName();
		this.instance = instance;
		this.attribute = item.getAttribName();
	}
	/**
	 * target_source is stored as the class name.
	 */
	public Target(String target_namespace, String target_displayname,
			String target_source, String target_instance,
			String target_attribute) {
		super();
		this.displayname = target_displayname;
		this.namespace = target_namespace;
		this.classname = target_source;
		this.instance = target_instance;
		this.attribute = target_attribute;
	}
	public String getAttribute() {
		return attribute;
	}
	public String getClassname() {
		return classname;
	}
	public String getDisplayname() {
		return displayname;
	}
	public String getInstance() {
		return instance;
	}
	public String getNamespace() {
		return namespace;
	}
	/**
	 * Hashes the same five fields that equals compares, so equal targets have equal hashes.
	 */
	@Override
	public int hashCode() {
		return new HashCode(namespace, displayname, classname, instance, attribute).hashCode();
	}
	@Override
	public boolean equals(Object other) {
		return equals.eq(other);
	}
	/**
	 * Deserialization skips this class's field initializers and leaves equals null; returning a
	 * freshly constructed copy with the same five fields restores it.
	 */
	private Object readResolve() {
		return new Target(namespace, displayname, classname, instance, attribute);
	}
	@Override
	public String toString() {
		return "Target: " + namespace + " " + displayname + " " + classname + " " + instance + " " + attribute;
	}
	
	
}
