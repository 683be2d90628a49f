/*
 * Runs the shared GroupTest cases against Hibernate-backed persistence built by
 * HibPersistenceTestHelper; the superclass teardown runs even if the helper's teardown throws.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.pom.GroupTest;
import com.mysql.etools.scratch.pom.Persistence;

public class HibGroupTest  extends GroupTest {
	
	private HibPersistenceTestHelper helper;

	protected Persistence newPersistence() {
		this.helper = new HibPersistenceTestHelper();
		return helper.newPersistence(rc());
	}

	protected void tearDown() {
		try {
			helper.tearDown();
		} finally {
			super.tearDown();
		}
	}
	
}
