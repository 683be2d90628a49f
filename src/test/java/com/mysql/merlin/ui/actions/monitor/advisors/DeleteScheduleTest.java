/*
 * Runs the schedule deletion with id 42 and expects the localized no-schedule-selected error,
 * which arrives inside the json result, not as another result code.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class DeleteScheduleTest extends ActionBaseTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testNormalCase() throws Exception {
		DeleteSchedule action = createAction(DeleteSchedule.class, "", "DeleteSchedule");
		action.setScheduleId(42);
		assertEquals("json", proxy.execute());
		assertHasLocalizedJsonError("advisors.currentSchedule.info.noScheduleSelected");
	}

}
