/*
 * Runs the shared InventoryObjectTest cases against database-backed persistence. tearDown uses
 * try/finally so the base teardown still runs if the helper's teardown throws.
 */
package com.mysql.etools.scratch.pom.db;

import com.mysql.etools.scratch.pom.InventoryObjectTest;
import com.mysql.etools.scratch.pom.Persistence;

public class DbInventoryObjectTest extends InventoryObjectTest {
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
