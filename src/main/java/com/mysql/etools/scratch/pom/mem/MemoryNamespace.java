package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.pom.Namespace;
import com.mysql.etools.scratch.pom.Type;

import java.util.HashMap;
import java.util.Map;

/**
 * The namespace abstraction is meant to be analogous to a Class Name, or
 * Package Name (in Java parlance).
 */
class MemoryNamespace implements Namespace {
	final String name;
	/**
	 * Types of this namespace keyed by exact, case-sensitive name. The map is package-visible and
	 * has no accessor here.
	 */
	final Map<String, Type> types = new HashMap<String, Type>();

	MemoryNamespace(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

}
