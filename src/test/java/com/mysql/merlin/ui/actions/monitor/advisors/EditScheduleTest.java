/*
 * Checks that EditSchedule's batch entry, run with no schedule ids, still returns the json result
 * and reports the localized no-schedule-selected error.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

/**
 * Test Case for the {@link EditSchedule} class.
 * 
 */
public class EditScheduleTest extends ActionBaseTestCase {
    
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }
    
    public void testNormalCase() throws Exception {
        // With scheduleIds left null, batch takes its empty-input branch.
        createAction(EditSchedule.class, "", "EditSchedule", "batch");
        assertEquals("json", proxy.execute());
        assertHasLocalizedJsonError("advisors.currentSchedule.info.noScheduleSelected");
    }
}
