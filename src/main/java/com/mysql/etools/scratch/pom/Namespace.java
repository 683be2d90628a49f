package com.mysql.etools.scratch.pom;

/**
 * Common accessor for the names of the qualifiers that describe objects.
 */
public interface Namespace {
	/**
	 * The qualifier name that scopes the objects it describes.
	 */
	String getName();
}
