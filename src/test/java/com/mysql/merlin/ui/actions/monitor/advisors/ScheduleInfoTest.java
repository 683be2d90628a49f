/*
 * Runs ScheduleInfo for schedule id 42 and expects a json result whose ret flag is false.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import org.json.JSONObject;

public class ScheduleInfoTest extends ActionBaseTestCase {
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	public void testNormalCase() throws Exception {
		ScheduleInfo action = createAction(ScheduleInfo.class, "", "ScheduleInfo");
		action.setScheduleId(42);
		assertEquals("json", proxy.execute());
		assertFalse(new JSONObject(action.getJson()).getBoolean("ret"));
	}
}
