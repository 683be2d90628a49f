/*
 * A named, id-keyed string map for persistence. The preference methods read and write
 * containedMap, and a null value removes the key, so isPreferenceSet then reports false;
 * getPreferences returns a read-only view.
 */
package com.mysql.etools.scratch.pom.hib;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class HibMap {

	public HibMap() {
	}

	int getId() {
		return id;
	}

	void setId(int id) {
		this.id = id;
	}

	String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	Map<String, String> getContainedMap() {
		return containedMap;
	}

	void setContainedMap(Map<String, String> containedMap) {
		this.containedMap = containedMap;
	}

	private int id;
	private String name;

	public String getPreference(String key) {
		return containedMap.get(key);
	}

	public Map<String, String> getPreferences() {
		return Collections.unmodifiableMap(containedMap);
	}

	public void setPreference(String key, String value) {
		// Calling setPreference("a", null) after setPreference("a", "x") leaves "a" absent rather
		// than mapped to null.
		if (value == null) {
			containedMap.remove(key);
		} else {
			containedMap.put(key, value);
		}
	}
	
	public boolean isPreferenceSet(String key) {
		return containedMap.containsKey(key);
	}
	
	/**
	 * Initialized so that a new instance works before setContainedMap is called.
	 */
	private Map<String, String> containedMap = new HashMap<String, String>();

}
