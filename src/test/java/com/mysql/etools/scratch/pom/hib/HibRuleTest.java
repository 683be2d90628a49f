/*
 * Runs the shared RuleTest cases against the Hibernate persistence created by
 * HibPersistenceTestHelper.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.RuleTest;

public class HibRuleTest extends RuleTest {
	private HibPersistenceTestHelper helper;
	@Override
	protected Persistence newPersistence() {
		this.helper = new HibPersistenceTestHelper();
		return helper.newPersistence(rc());
	}

	/**
	 * The finally block makes the parent teardown run even when the helper's teardown throws.
	 */
	@Override
	protected void tearDown() {
		try
		{
			helper.tearDown();
		}
		finally
		{
			super.tearDown();
		}
	}
}
