package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class ScheduleInfoTest extends ActionBaseTestCase {
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	/**
	 * Placeholder: this empty test passes without exercising ScheduleInfo.
	 */
	public void testNormalCase() throws Exception {
	}
}
