/*
 * Deletes the first Security rule by its UUID string and checks both the service state and the
 * localized success notice, which must name the deleted rule.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class DeleteRuleTest extends ActionBaseTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testNormalCase() throws Exception {
		DeleteRule action = createAction(DeleteRule.class, "", "DeleteRule");
		// The rule is kept so its name can still be checked after the deletion.
		Monitor rule = service.listMonitors("Security", null, null)[0];
		action.setRuleUuid(rule.getUuid().toString());
		assertEquals("json", proxy.execute());
		// One rule left after one deletion means the test service starts with two Security rules.
		assertEquals(1, service.listMonitors("Security", null, null).length);
		assertHasLocalizedMessage("advisors.manageRules.popup.deleteRule.notice.success", rule.getName());
	}

}
