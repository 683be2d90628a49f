package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class DeleteCategoryInfoTest extends ActionBaseTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Placeholder with no assertions; it always passes.
	 */
	public void testNormalCase() throws Exception {
		// TODO
	}

}
