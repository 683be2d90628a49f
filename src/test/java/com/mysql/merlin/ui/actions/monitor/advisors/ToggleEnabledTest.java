/*
 * Runs ToggleEnabled in batch mode with enable set to true, then expects the json result to carry
 * enable as true.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import org.json.JSONObject;

public class ToggleEnabledTest extends ActionBaseTestCase {
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	/**
	 * The batch answers with the state it set.
	 */
	public void testNormalCase() throws Exception {
		ToggleEnabled action = createAction(ToggleEnabled.class, "", "ToggleEnabled", "batch");
		action.setEnable(true);
		assertEquals("json", proxy.execute());
		assertTrue(new JSONObject(action.getJson()).getBoolean("enable"));
	}
}
