package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class CurrentScheduleTest extends ActionBaseTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * No rule of the test service is scheduled, so no category is listed.
	 */
	public void testNormalCase() throws Exception {
		CurrentSchedule action = createAction(CurrentSchedule.class, "", "CurrentSchedule");
		assertEquals("success", proxy.execute());
		assertEquals(0, action.getCategories().size());
	}

}
