/*
 * Checks that the category delete-info action, given the service id of the Replication category,
 * answers with JSON whose category object carries that same name.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import org.json.JSONObject;

public class DeleteCategoryInfoTest extends ActionBaseTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testNormalCase() throws Exception {
		DeleteCategoryInfo action = createAction(DeleteCategoryInfo.class, "", "DeleteCategoryInfo");
		action.setCategoryId(service.findCategory("Replication").getId());
		assertEquals("json", proxy.execute());
		assertEquals("Replication", new JSONObject(action.getJson()).getJSONObject("category").getString("name"));
	}

}
