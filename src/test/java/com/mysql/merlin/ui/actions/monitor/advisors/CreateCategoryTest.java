/*
 * Drives the category-creation action through the action proxy and checks its JSON reply and the
 * service state: a padded new name must be stored trimmed, and a name the service already holds
 * must come back as a localized error instead.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import org.json.JSONObject;

public class CreateCategoryTest extends ActionBaseTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testNormalCase() throws Exception {
		CreateCategory action = createAction(CreateCategory.class, "", "CreateCategory");
		// The spaces around the name test trimming, since the service lookup below uses plain
		// Network.
		action.setName(" Network ");
		assertEquals("json", proxy.execute());
		assertTrue(new JSONObject(action.getJson()).getBoolean("ret"));
		assertNotNull(service.findCategory("Network"));
	}

	public void testExistingCategory() throws Exception {
		CreateCategory action = createAction(CreateCategory.class, "", "CreateCategory");
		action.setName("Schema");
		assertEquals("json", proxy.execute());
		assertHasLocalizedJsonError("advisors.manageRules.popup.createCategory.error.categoryExists", "Schema");
	}

}
