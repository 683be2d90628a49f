package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

/**
 * Test Case for the {@link DoSchedule} class.
 * 
 */
public class DoScheduleTest extends ActionBaseTestCase {
    
    @Override
    protected void setUp() throws Exception {
        // Base class set-up runs first; fixture code belongs after this call.
        super.setUp();
    }
    
    public void testNormalCase() throws Exception {
    }
}
