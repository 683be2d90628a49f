/*
 * Runs the SaveRule action through the test proxy in two cases. A complete rule returns success,
 * redirects to the rule list and is stored under its category. An all-zero frequency returns input
 * and sends the user back to the given source URL with a localized error.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class SaveRuleTest extends ActionBaseTestCase {
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testNormalCase() throws Exception {
		SaveRule action = createAction(SaveRule.class, "", "SaveRule");
		action.setSourceAction("create");
		action.setName("Slow queries");
		// The category id is looked up from the service by name, so the rule lands in the existing
		// Security category.
		action.setCategoryId(service.findCategory("Security").getId());
		action.setExpression("%slow% > 10");
		// Zero hours with ten minutes gives a nonzero frequency, unlike the zero case below.
		action.setDefaultFrequencyHours("00");
		action.setDefaultFrequencyMinutes("10");
		assertEquals("success", proxy.execute());
		assertEquals("/ManageRules.action", response.getRedirectedUrl());
		// The new rule is expected to be the third monitor listed under Security.
		assertEquals("Slow queries", service.listMonitors("Security", null, null)[2].getName());
	}

	/**
	 * Bad input sends the user back to the editor the form came from.
	 */
	public void testZeroFrequency() throws Exception {
		SaveRule action = createAction(SaveRule.class, "", "SaveRule");
		action.setSourceAction("create");
		action.setSourceActionUrl("/ManageRule!create.action");
		action.setDefaultFrequencyHours("00");
		// Both parts zero give a total of zero, which raises the nonZeroFrequency error.
		action.setDefaultFrequencyMinutes("00");
		assertEquals("input", proxy.execute());
		assertEquals("/ManageRule!create.action", response.getRedirectedUrl());
		assertHasLocalizedError("advisors.manageRule.error.nonZeroFrequency");
	}
}
