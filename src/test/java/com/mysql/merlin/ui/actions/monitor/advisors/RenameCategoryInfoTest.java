/*
 * Checks that RenameCategoryInfo, given a category id, returns the "json" result with that
 * category's current name under category.name.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import org.json.JSONObject;

public class RenameCategoryInfoTest extends ActionBaseTestCase {
  @Override
  protected void setUp() throws Exception {
    // Shared fixture comes from the base class; add extra setup after this call.
    super.setUp();
  }

  public void testNormalCase() throws Exception {
    RenameCategoryInfo action = createAction(RenameCategoryInfo.class, "", "RenameCategoryInfo");
    // The id is looked up by name, so the test does not depend on fixed fixture ids.
    action.setCategoryId(service.findCategory("Schema").getId());
    assertEquals("json", proxy.execute());
    assertEquals("Schema", new JSONObject(action.getJson()).getJSONObject("category").getString("name"));
  }

}
