/*
 * Runs the shared InventoryObjectTest cases against Hibernate-backed persistence built by
 * HibPersistenceTestHelper; the superclass teardown runs even if the helper's teardown throws.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.pom.InventoryObjectTest;
import com.mysql.etools.scratch.pom.Persistence;

public class HibInventoryObjectTest extends InventoryObjectTest {
	private HibPersistenceTestHelper helper;

	protected Persistence newPersistence() {
		helper = new HibPersistenceTestHelper();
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
