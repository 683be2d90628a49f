package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class SaveRuleTest extends ActionBaseTestCase {
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Placeholder: this empty test passes without exercising SaveRule.
	 */
	public void testNormalCase() throws Exception {
	}
}
