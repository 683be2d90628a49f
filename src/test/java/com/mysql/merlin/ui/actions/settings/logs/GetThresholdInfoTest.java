package com.mysql.merlin.ui.actions.settings.logs;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class GetThresholdInfoTest extends ActionBaseTestCase {

	private GetThresholdInfo action;

	protected void setUp() throws Exception {
		super.setUp();

		action = createAction(GetThresholdInfo.class, "", "GetThresholdInfo");
	}

	public void testExecute() throws Exception {
		action.setThreshold(2);
		action.setName("advisors");
		assertEquals("json", proxy.execute());
		assertJsonResult("{\"ret\":true,\"threshold\":\"WARNING\",\"name\":\"advisors\"}", action);
	}
}
