package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import org.json.JSONObject;

/**
 * Test Case for the {@link EditSchedulesInfo} class.
 * 
 */
public class EditSchedulesInfoTest extends ActionBaseTestCase {
    
    @Override
    protected void setUp() throws Exception {
        // The base class set-up runs first; add test fixture code after it.
        super.setUp();
    }
    
    /**
     * Several schedules are edited together, so no frequency of their own is offered.
     */
    public void testNormalCase() throws Exception {
        EditSchedulesInfo action = createAction(EditSchedulesInfo.class, "", "EditSchedulesInfo");
        action.setScheduleIds(new int[] { 3, 5 });
        assertEquals("json", proxy.execute());
        JSONObject json = new JSONObject(action.getJson());
        assertEquals(2, json.getInt("numSchedules"));
        assertEquals("00", json.getJSONObject("schedule").getJSONObject("frequency").getString("hours"));
        assertEquals(5, json.getJSONArray("scheduleIds").getInt(1));
    }
}
