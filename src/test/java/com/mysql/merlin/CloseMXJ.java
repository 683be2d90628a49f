package com.mysql.merlin;

import com.mysql.merlin.server.MxjUtil;
import com.mysql.merlin.server.Settings;

import junit.framework.TestCase;

/**
 * Closes the MXJ mysqld once the rest of the tests have run.
 */
public class CloseMXJ  extends TestCase {
    /**
     * Written as a test so the suite runs the shutdown as its last step.
     */
    public void testCloseConnectorMxjDatabase() {
        Settings settings = TestUtil.testSettings();
        new MxjUtil(settings).closeConnectorMXJ(true);
    }
}
