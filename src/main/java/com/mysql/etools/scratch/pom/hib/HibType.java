/*
 * Represents a named type within a namespace and manages its attributes and its inventory objects.
 * Instance lookups run as actions through persistence.asTransaction, which hands over a
 * TransactionContext whose session the private overloads query; a missing object is created and
 * saved there. Attributes live in an in-memory set searched case-insensitively, and
 * ensureAttribute adds or retypes one and saves it when a persistence is set. Equality and hashing
 * use only the database id.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;

class HibType implements Type {
	private int id;
	private HibNamespace hibNamespace;
	private String name;
	/**
	 * The same live set is exposed through getAttrs and setAttrs; names match case-insensitively,
	 * so "Size" and "size" count as one attribute.
	 */
	private Set<HibAttribute> attrs = new HashSet<HibAttribute>();

	/**
	 * Null after the no-arg constructor until setPersistence is called; saveOrUpdate then does
	 * nothing.
	 */
	private HibPersistence persistence;

	HibType() {
		super();
	}

	HibType(HibNamespace namespace, String name, HibPersistence hp) {
		super();
		this.hibNamespace = namespace;
		this.name = name;
		this.persistence = hp;
	}
	
	/**
	 * Both parts compare case-insensitively, so ("NS", "T") matches a type named t in namespace
	 * ns.
	 */
	public boolean isEquivalentType(String ns, String typename) {
		return this.getNamespace().equalsIgnoreCase(ns) && this.name.equalsIgnoreCase(typename);
	}
	
	public HibInventoryObject getInstance(final String objName) {
		HibernateAction<HibInventoryObject> action = new HibernateAction<HibInventoryObject>() {
			public HibInventoryObject execute(TransactionContext context) {
				return getInstance(objName, context.session()); 
			}};
		// The lookup is wrapped in an action so it runs with the session taken from the
		// transaction context.
		return persistence.asTransaction(action); 
	}

	@SuppressWarnings("unchecked")
	private HibInventoryObject getInstance(final String objName, Session session) {
		HibInventoryObject obj = null;
		// Matches on this type's id and the exact name; uniqueResult expects at most one row.
		Query query = session.createQuery("from HibInventoryObject where type.id=:t and name=:n");
		query.setParameter("t", getId());
		query.setParameter("n", objName);
		obj = (HibInventoryObject) query.uniqueResult();
		// On a miss a new object is created and saved in the same session, so later lookups of
		// that name find it instead of creating another.
		if (obj == null) {
			obj = new HibInventoryObject(this, objName, persistence);
			session.save(obj);
		} else {
			// Gives the loaded object the same persistence this type holds.
			obj.setPersistence(persistence);
		}
		return obj;
	}
	
	public Collection<InventoryObject> getInstances() {
		HibernateAction<Collection<InventoryObject>> action = new HibernateAction<Collection<InventoryObject>>() {
			public Collection<InventoryObject> execute(TransactionContext context) {
				return getInstances(context.session()); 
			}};
		return persistence.asTransaction(action); 
	}

	@SuppressWarnings("unchecked")
	private Collection<InventoryObject> getInstances(Session session) {
		// Each loaded object gets this type's persistence; the result is an unmodifiable view over
		// a fresh list, empty when the type has no instances.
		Query query = session.createQuery("from HibInventoryObject where type.id=:t");
		query.setParameter("t", getId());
		List<HibInventoryObject> list = query.list();
		List<InventoryObject> objs = new ArrayList<InventoryObject>(list.size());
		for (HibInventoryObject obj : list) {
			obj.setPersistence(persistence);
			objs.add(obj);
		}
		return Collections.unmodifiableCollection(objs);
	}

	@Override
	public String toString() {
		return getNamespace() + "." + name;
	}

	public String getNamespace() {
		return hibNamespace.getName();
	}

	public String getName() {
		return name;
	}

	public Attribute[] getAttributes() {
		// Copies into a new array, so changing the array does not touch the set.
		return attrs.toArray(new Attribute[attrs.size()]);
	}
	
	/**
	 * Throws if the attribute is missing or exists with a different value type.
	 */
	HibAttribute getAttribute(String attrName, Class<?> valueType) {
		HibAttribute attr = findAttribute(attrName, valueType);
		throwIfNull(attrName, attr);
		return attr;
	}
	
    public boolean hasAttribute(String aname) {
    	return null != findAttribute(aname);
    }

	/**
	 * Throws RuntimeException when no attribute has this name, ignoring case.
	 */
	public HibAttribute getAttribute(String attrName) {
		HibAttribute attr = findAttribute(attrName);
		throwIfNull(attrName, attr);
		return attr;
	}

	private void throwIfNull(String attrName, Attribute attr) {
		if (attr == null)
			throw new RuntimeException("attribute " + attrName
					+ " does not exist");
	}

	/**
	 * Linear scan that returns the first case-insensitive name match, or null.
	 */
	HibAttribute findAttribute(String attrName) {
		for (HibAttribute attr : attrs) {
			if (attrName.equalsIgnoreCase(attr.getName())) {
				return attr;
			}
		}
		return null;
	}

	private HibAttribute findAttribute(String attrName, Class<?> valueType) {
		HibAttribute attr = findAttribute(attrName);
		if (attr != null) {
			// Class objects compare by identity, so a subclass, or int against Integer, is a
			// mismatch and throws.
			if (valueType == attr.getValueType())
				return attr;
			throw new RuntimeException("attribute " + attrName
					+ " exists, but types do not match");
		}
		return null;
	}

	/**
	 * Synchronized so two ensureAttribute calls cannot both miss a name and add two attributes. An
	 * existing attribute keeps its object but takes the new value type; either way it is saved.
	 */
	public synchronized void ensureAttribute(String attrName,
			Class<?> valueType) {
		HibAttribute attr = findAttribute(attrName);
		if (attr == null) {
			attr = new HibAttribute(attrName, this, valueType);
			attrs.add(attr);
		} else {
			attr.setValueType(valueType);
		}
		saveOrUpdate(attr);
	}
	private void saveOrUpdate(Object obj) {
		if (persistence != null) {
			persistence.saveOrUpdate(obj); 
		}
	}

	void setId(int id) {
		this.id = id;
	}

	int getId() {
		return id;
	}

	Set<HibAttribute> getAttrs() {
		return attrs;
	}

	void setAttrs(Set<HibAttribute> attrs) {
		this.attrs = attrs;
	}

	void setPersistence(HibPersistence persistence) {
		this.persistence = persistence;
	}

	void setName(String name) {
		this.name = name;
	}

	void setHibNamespace(HibNamespace namespace) {
		this.hibNamespace = namespace;
	}

	HibNamespace getHibNamespace() {
		return hibNamespace;
	}

	/**
	 * Id-only identity keeps hashCode consistent with equals.
	 */
	@Override
	public int hashCode() {
		return id;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof HibType)) {
			return false;
		}
		HibType other = (HibType)obj;
		return other.id == this.id;
	}
	
}
