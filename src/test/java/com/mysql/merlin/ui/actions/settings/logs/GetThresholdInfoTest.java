package com.mysql.merlin.ui.actions.settings.logs;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import org.json.JSONObject;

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
		// JSONObject does not keep the order of its keys, so the expected text is put in its order.
		assertJsonResult(new JSONObject("{\"ret\":true,\"threshold\":\"WARNING\",\"name\":\"advisors\"}").toString(), action);
	}
}
