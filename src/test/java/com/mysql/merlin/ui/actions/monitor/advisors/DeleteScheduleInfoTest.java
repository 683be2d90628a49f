/*
 * Passes the schedule ids 3 and 5 to the schedule delete-info action and checks that its JSON
 * reply lists two entries under scheduleIds, by array length only.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import org.json.JSONObject;

public class DeleteScheduleInfoTest extends ActionBaseTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testNormalCase() throws Exception {
		DeleteScheduleInfo action = createAction(DeleteScheduleInfo.class, "", "DeleteScheduleInfo");
		action.setScheduleIds(new int[] { 3, 5 });
		assertEquals("json", proxy.execute());
		assertEquals(2, new JSONObject(action.getJson()).getJSONArray("scheduleIds").length());
	}

}
