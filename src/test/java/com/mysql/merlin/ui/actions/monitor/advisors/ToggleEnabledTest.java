package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class ToggleEnabledTest extends ActionBaseTestCase {
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	/**
	 * Placeholder: this empty test passes without exercising ToggleEnabled.
	 */
	public void testNormalCase() throws Exception {
	}
}
