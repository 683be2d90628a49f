/*
 * Runs the shared TypeTest checks against the JDBC-backed persistence that
 * DbPersistenceOpsTestCase creates.
 */
package com.mysql.etools.scratch.pom.db;

import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.TypeTest;

/**
 * Tests a types implemented with jdbc
 */
public class DbTypeTest extends TypeTest {
    
    private DbPersistenceOpsTestCase operationsTestCase;
    
    @Override
    protected Persistence newPersistence() {
        operationsTestCase = new DbPersistenceOpsTestCase(rc());
        return operationsTestCase.persistence();
    }
    
    @Override
    protected void tearDown() {
        // The helper is torn down first, and super.tearDown sits in finally so it still runs if
        // the helper's tearDown throws.
        try {
            operationsTestCase.tearDown();
        } finally {
            super.tearDown();
        }
    }
    
}//class
