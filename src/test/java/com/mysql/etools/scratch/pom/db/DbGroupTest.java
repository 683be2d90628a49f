/*
 * Runs the GroupTest checks against database-backed persistence made by a
 * DbPersistenceOpsTestCase. Its tearDown runs first, and the base tearDown is still called in a
 * finally block if it throws.
 */
package com.mysql.etools.scratch.pom.db;

import com.mysql.etools.scratch.pom.GroupTest;
import com.mysql.etools.scratch.pom.Persistence;

public class DbGroupTest extends GroupTest {

    private DbPersistenceOpsTestCase operationsTestCase;

    @Override
    protected Persistence newPersistence() {
        operationsTestCase = new DbPersistenceOpsTestCase(rc());
        return operationsTestCase.persistence();
    }

    @Override
    protected void tearDown() {
        try {
            operationsTestCase.tearDown();
        }
        finally {
            super.tearDown();
        }
    }
}
