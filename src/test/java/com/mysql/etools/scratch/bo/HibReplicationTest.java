/*
 * Runs the inherited ReplicationTest cases against persistence built by HibPersistenceTestHelper.
 * tearDown releases the helper first and still runs the superclass cleanup if that throws.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.hib.HibPersistenceTestHelper;

public class HibReplicationTest extends ReplicationTest {
    private HibPersistenceTestHelper helper;

    /**
     * Create a new instance of the persistence class to use.
     */
    @Override
    protected Persistence newPersistence() {
        helper = new HibPersistenceTestHelper();
        return helper.newPersistence(rc);
    }

    @Override
    protected void tearDown() {
        try {
            helper.tearDown();
        } finally {
            super.tearDown();
        }
    }
}
