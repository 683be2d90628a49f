package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

/**
 * Test Case for the {@link DoScheduleInfo} class.
 * 
 */
public class DoScheduleInfoTest extends ActionBaseTestCase {
    
    @Override
    protected void setUp() throws Exception {
        // Runs the base class set-up first; add fixture code after it.
        super.setUp();
    }
    
    public void testNormalCase() throws Exception {
    }
}
