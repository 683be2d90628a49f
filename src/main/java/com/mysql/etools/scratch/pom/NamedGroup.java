package com.mysql.etools.scratch.pom;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A {@code NamedGroup} is a name that represents a collection of
 * {@link InventoryObject InventoryObjects}.
 */
public final class NamedGroup
		implements Cloneable {

	/**
	 * The {@code id} of this group.
	 */
	private int id;


	/**
	 * The {@code name} of this group.
	 */
	private String name;


	/**
	 * {@code members0} is the set of {@link InventoryObject}s that constitute
	 * this {@code NamedGroup}.
	 */
	private Set<InventoryObject> members0 = new HashSet<>();


	/**
	 * Leaves id at 0 and name null until the setters run.
	 */
	NamedGroup() {
	}


	public NamedGroup(final String name) {
		this.name = name;
	}


	public NamedGroup(final int id,
		final String name) {
		this.id = id;
		this.name = name;
	}


	public void add(final InventoryObject obj) {
		members0.add(obj);
	}


	/**
	 * Matches members by id rather than equals, so a different instance with the same id is
	 * removed; only the first match goes.
	 */
	public void remove(final InventoryObject obj) {
		InventoryObject evictee = null;
		for (InventoryObject member : members0) {
			if (member.getId() == obj.getId()) {
				evictee = member;
				break;
			}
		}

		if (evictee != null) {
			members0.remove(evictee);
		}
	}


	/**
	 * Read-only view; it reflects later add and remove calls.
	 */
	public Collection<InventoryObject> getMembers() {
		return Collections.unmodifiableCollection(members0);
	}


	public String getName() {
		return name;
	}


	public void setName(final String name) {
		this.name = name;
	}


	public int getId() {
		return id;
	}


	public void setId(final int id) {
		this.id = id;
	}


	@Override
	public NamedGroup clone() {
		try {
			// The member set is copied so that membership changes on the clone leave this group
			// untouched; the members themselves are shared.
			final NamedGroup clone = (NamedGroup) super.clone();
			clone.members0 = new HashSet<>(members0);
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}


	Set<InventoryObject> getMembers0() {
		return members0;
	}


	/**
	 * Stores the given set as is, with no copy.
	 */
	void setMembers0(final Set<InventoryObject> members) {
		this.members0 = members;
	}
}
