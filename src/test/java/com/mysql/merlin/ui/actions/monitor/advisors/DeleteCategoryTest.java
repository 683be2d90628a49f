/*
 * Deletes the Replication category through the action, using its service id, and checks that the
 * service can no longer find it afterwards.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class DeleteCategoryTest extends ActionBaseTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testNormalCase() throws Exception {
		DeleteCategory action = createAction(DeleteCategory.class, "", "DeleteCategory");
		action.setCategoryId(service.findCategory("Replication").getId());
		assertEquals("json", proxy.execute());
		assertNull(service.findCategory("Replication"));
	}

}
