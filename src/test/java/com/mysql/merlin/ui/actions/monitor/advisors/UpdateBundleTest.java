package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class UpdateBundleTest extends ActionBaseTestCase {
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	/**
	 * Placeholder: this empty test passes without exercising UpdateBundle.
	 */
	public void testNormalCase() throws Exception {
	}
}
