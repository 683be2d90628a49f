/*
 * Runs the shared MiscTest cases on Hibernate persistence from HibPersistenceTestHelper, whose
 * teardown precedes the superclass teardown, plus one extra test.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.pom.MiscTest;
import com.mysql.etools.scratch.pom.Persistence;

public class HibMiscTest extends MiscTest {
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

	public void testLoadFromExistingData() {
		// Builds the persistence stack by hand from a new executor and reader-writer and then
		// closes it; the test passes if none of these steps throws.
		HibernateExecutor he = HibernateExecutorTest.newHibernateExecutor();
		he.setLog(rc().log());

		HibDcReaderWriter dc = new HibDcReaderWriter(he, rc());
		HibPersistence hp = new HibPersistence(he, dc);
		hp.close();
	}


}
