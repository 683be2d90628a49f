/*
 * Persistent namespace that owns a set of types. getType finds a type by case-insensitive name and
 * reattaches the persistence object to it; otherwise it creates a new type owned by this namespace
 * and saves it in the caller's session.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.pom.Namespace;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.Session;

class HibNamespace implements Namespace {
	
	HibNamespace() {
		//for Hibernate
	}
	
	HibNamespace(String name) {
		this.name = name;
	}

	HibType getType(Session session, String tname, HibPersistence pers) {
		//TODO; hashCode/equals
		for (HibType type : types) {
			// "Server" matches a stored "server"; the scan is linear over the set.
			if (tname.equalsIgnoreCase(type.getName())) {
				type.setPersistence(pers);
				return type;
			}
		}
		HibType type = new HibType(this, tname, pers);
		// Saved right away in the caller's session, so Hibernate assigns its identifier.
		session.save(type);
		return type;
	}

	
	public String getName() {
		return name;
	}

	void setId(int id) {
		this.id = id;
	}

	int getId() {
		return id;
	}
	void setName(String name) {
		this.name = name;
	}
	
	Set<HibType> getTypes() {
		return types;
	}

	void setTypes(Set<HibType> types) {
		this.types = types;
	}

	private Set<HibType> types = new HashSet<HibType>();
	
	private String name;
	
	private int id;

}
