/*
 * Checks the rule delete-info action: the UUID of the first Security rule, passed as a string,
 * must come back in JSON as a rule object naming that same rule.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import org.json.JSONObject;

public class DeleteRuleInfoTest extends ActionBaseTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testNormalCase() throws Exception {
		DeleteRuleInfo action = createAction(DeleteRuleInfo.class, "", "DeleteRuleInfo");
		// Index 0 needs at least one Security rule in the test service.
		Monitor rule = service.listMonitors("Security", null, null)[0];
		action.setRuleUuid(rule.getUuid().toString());
		assertEquals("json", proxy.execute());
		assertEquals(rule.getName(), new JSONObject(action.getJson()).getJSONObject("rule").getString("name"));
	}

}
