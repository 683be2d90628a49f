/*
 * Records whether one attribute is supported on one inventory object, with an optional collection
 * schedule and a database id.
 */
package com.mysql.etools.scratch.pom.hib;

public class SupportedAttribute {
	private int id;
	private HibInventoryObject instance;
	private HibAttribute attribute;
	private HibDcSchedule schedule;
	private boolean supported;
	
	SupportedAttribute() {
		super();
	}

	/**
	 * Leaves schedule null and id zero until their setters fill them.
	 */
	SupportedAttribute(HibAttribute attribute, boolean supported, HibInventoryObject instance) {
		super();
		this.instance = instance;
		this.attribute = attribute;
		this.supported = supported;
		
	}

	HibAttribute getAttribute() {
		return attribute;
	}

	void setAttribute(HibAttribute attribute) {
		this.attribute = attribute;
	}
	
	public int getId() {
		return id;
	}

	void setId(int id) {
		this.id = id;
	}

	HibInventoryObject getInstance() {
		return instance;
	}

	void setInstance(HibInventoryObject instance) {
		this.instance = instance;
	}

	boolean isSupported() {
		return supported;
	}

	void setSupported(boolean supported) {
		this.supported = supported;
	}

	HibDcSchedule getSchedule() {
		return schedule;
	}

	void setSchedule(HibDcSchedule schedule) {
		this.schedule = schedule;
	}
}
