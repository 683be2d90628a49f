/*
 * Runs AddToSchedule through the test proxy and checks that it returns success and lists exactly
 * seven categories. The action adds one entry per category the service returns.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import java.util.List;

public class AddToScheduleTest extends ActionBaseTestCase {
	private AddToSchedule action;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		action = createAction( AddToSchedule.class, "", "AddToSchedule" );
	}

	public void testExecute() throws Exception {
		assertEquals( "success", proxy.execute() );

		List<AddToSchedule.CategoryInfo> categories = action.getCategories();

		assertEquals( 7, categories.size() );

	}

}
