/*
 * Runs the inherited TypeTest cases against a Hibernate-backed persistence built by
 * HibPersistenceTestHelper.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.TypeTest;

public class HibTypeTest extends TypeTest {
	private HibPersistenceTestHelper helper;

	@Override
	protected Persistence newPersistence() {
		helper = new HibPersistenceTestHelper();
		return helper.newPersistence(rc());
	}
	
	@Override
	protected void tearDown() {
		// The helper is torn down first, and super.tearDown runs in finally even if that throws.
		try {
			helper.tearDown();
		} finally {
			super.tearDown();
		}
	}
}
