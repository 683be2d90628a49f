/*
 * Prepares the database operations fixture and supplies a DbPersistence. persistence() must be
 * called before tearDown, because it runs the base setUp and then builds the persistence on the
 * initialised container.
 */
package com.mysql.etools.scratch.pom.db;

import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.merlin.server.db.OperationsTestCase;
import com.mysql.merlin.server.db.TestContainer;

class DbPersistenceOpsTestCase extends OperationsTestCase {
	private DbPersistence p;

	public DbPersistenceOpsTestCase (TestContainer rc) {
		initRC(rc);
	}

	@Override
	protected void setUp() {
		super.setUp();
	}

	@Override
	public void tearDown() {
		super.tearDown();
	}

	public Persistence persistence() {
		super.setUp();
		p = new DbPersistence(rc);
		return p;
	}
}
