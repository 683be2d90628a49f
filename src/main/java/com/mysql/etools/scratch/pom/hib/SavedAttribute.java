/*
 * Holds one attribute value with begin and end times, linked to the SupportedAttribute it belongs
 * to.
 */
package com.mysql.etools.scratch.pom.hib;

import java.io.Serializable;

class SavedAttribute<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so Java serialization drops this link and a deserialized copy has it null.
	 */
	private transient SupportedAttribute instanceAttribute;
	private T value;
	private long begin_time;
	private long end_time;
	
	SavedAttribute() {
		super();
	}

	long getBegin_time() {
		return begin_time;
	}

	void setBegin_time(long begin_time) {
		this.begin_time = begin_time;
	}

	long getEnd_time() {
		return end_time;
	}

	void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	SupportedAttribute getInstanceAttribute() {
		return instanceAttribute;
	}

	void setInstanceAttribute(SupportedAttribute instanceAttribute) {
		this.instanceAttribute = instanceAttribute;
	}

	T getValue() {
		return value;
	}

	void setValue(T value) {
		this.value = value;
	}
}
