/*
 * Test case for the threshold update action, with its fixture set up by the base test case.
 */
package com.mysql.merlin.ui.actions.settings.logs;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class UpdateThresholdTest extends ActionBaseTestCase {

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }
    public void testNormalCase() throws Exception {
    }
}
