package com.mysql.etools.scratch.pom.db;

import com.mysql.etools.scratch.pom.Namespace;

/**
 * A namespace row: id and name, fixed at construction.
 */
class DbNamespace implements Namespace {
	final int id;
	private final String name;

	DbNamespace(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
