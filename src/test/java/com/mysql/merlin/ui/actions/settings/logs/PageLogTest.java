/*
 * Sets up the action test base; its one test case runs no calls or assertions.
 */
package com.mysql.merlin.ui.actions.settings.logs;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class PageLogTest extends ActionBaseTestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testNormalCase() throws Exception {
	}
}
