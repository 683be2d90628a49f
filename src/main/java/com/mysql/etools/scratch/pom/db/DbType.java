/*
 * Represents one namespace-qualified type backed by a database row, and defers all data access to
 * the owning DbPersistence. Instance and attribute queries go back to that persistence on every
 * call, with nothing cached here. Attribute lookups compare names case-insensitively, and the
 * typed variant also requires the value class to match exactly. ensureAttribute either inserts a
 * new attribute or updates an existing attribute's value type, within a single database action.
 */
package com.mysql.etools.scratch.pom.db;

import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.Namespace;
import com.mysql.etools.scratch.pom.Type;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.merlin.util.common.CollectionUtils;
import com.mysql.util.jdbctemplate.JDBCTemplate;

import java.util.Collection;

class DbType implements Type {

	/**
	 * The database key: equals and hashCode use only this field.
	 */
	final int id;
	private final Namespace namespace;
	private final String name;
	private final DbPersistence db;

	
	DbType(Namespace namespace, int id, String name, DbPersistence db) {
		this.id = id;
		this.namespace = namespace;
		this.name = name;
		this.db = db;
	}
	/**
	 * Both the namespace name and the type name are compared ignoring case.
	 */
	public boolean isEquivalentType(String ns, String typename) {
		return getNamespace().equalsIgnoreCase(ns)
		    && name.equalsIgnoreCase(typename);
	}
	public DbInventoryObject getInstance(String objName) {
		return db.getInstance(this, objName);
	}
	public Collection<InventoryObject> getInstances() {
		Collection<DbInventoryObject> instances = db.getInstances(this);
		return CollectionUtils.unmodifiableSuperCollection(InventoryObject.class, instances );
	}
	@Override
	public String toString() {
		return namespace.getName()+"."+name;
	}
	public String getNamespace() {
		return namespace.getName();
	}
	public String getName() {
		return name;
	}
	public DbAttribute[] getAttributes() {
		return db.getAttributes(this);
	}
	public boolean hasAttribute(String aname) {
		return null != findAttribute(aname);
	}
	/**
	 * Throws when the name is missing, and findAttribute throws when the name exists with a
	 * different value class.
	 */
	DbAttribute getAttribute(String attrName, Class<?> valueType) {
		DbAttribute attr = findAttribute(attrName, valueType);
		throwIfNull(attrName, attr);
		return attr;
	}
	public DbAttribute getAttribute(String attrName) {
		DbAttribute attr = findAttribute(attrName);
		throwIfNull(attrName, attr);
		return attr;
	}
	private void throwIfNull(String attrName, Attribute attr) {
		if (attr==null){
			throw new RuntimeException("attribute "+attrName+" does not exist");
		}
	}
	/**
	 * Loads every attribute from the database and returns the first whose name matches ignoring
	 * case, or null.
	 */
	private DbAttribute findAttribute(String attrName) {
		DbAttribute[] attributes = getAttributes();
		for (DbAttribute attr : attributes){
			if (attrName.equalsIgnoreCase(attr.getName())){
				return attr;
			}
		}
		return null;
	}
	/**
	 * Class identity (==) is used, so a subclass or a boxed versus primitive class counts as a
	 * mismatch.
	 */
	private DbAttribute findAttribute(String attrName, Class<?> valueType) {
		DbAttribute attr = findAttribute(attrName);
		if (attr!=null){
			if( valueType == attr.getValueType() ){
				return attr;
			}
			else{
				throw new RuntimeException("attribute "+attrName+" exists, but types do not match");
			}
		}
		return null;
	}
	
	/**
	 * Synchronized on this DbType, so two threads cannot both see a name as missing and insert it
	 * twice through this object. A new attribute is built with id 0 and inserted; an existing one
	 * has its value type replaced and updated by id.
	 */
	public synchronized void ensureAttribute(final String attrName, final Class<?> valueType) {
		VoidDatabaseAction action = new VoidDatabaseAction(){
			@Override
			public void exec(JDBCTemplate jdbc) {
				DbAttribute attr = findAttribute(attrName);
				if (attr==null){
					attr = new DbAttribute( 0, attrName, DbType.this, valueType); 
					db.associateAttribute(jdbc, attr);
				}
				else{
					attr.setValueType(valueType);
					db.updateAttribute(jdbc, attr);
				}
			}};
		db.execute(action );
	}
	@Override
	public int hashCode() {
		return id;
	}
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DbType)){
			return false;
		}
		DbType other = (DbType)obj;
		return other.id == id;
	}
}
