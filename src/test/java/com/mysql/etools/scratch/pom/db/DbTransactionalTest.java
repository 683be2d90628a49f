/*
 * Runs the shared TransactionalTest cases on DbPersistence through the operations helper. The
 * finally block makes the base tearDown run even when the helper's teardown fails.
 */
package com.mysql.etools.scratch.pom.db;

import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.TransactionalTest;

public class DbTransactionalTest extends TransactionalTest {
	private DbPersistenceOpsTestCase operationsTestCase;

	@Override
	protected Persistence newPersistence() {
		operationsTestCase = new DbPersistenceOpsTestCase(rc());
		return operationsTestCase.persistence();
	}
	
	@Override
	protected void tearDown() {
		try { operationsTestCase.tearDown(); }
		finally{ super.tearDown(); }
	}
}
