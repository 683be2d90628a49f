/*
 * Renames Schema to Tables through the action, then checks that looking up Tables returns the same
 * id, so the existing category was renamed rather than a new one created.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class RenameCategoryTest extends ActionBaseTestCase {
  @Override
  protected void setUp() throws Exception {
    super.setUp();
  }

  public void testNormalCase() throws Exception {
    RenameCategory action = createAction(RenameCategory.class, "", "RenameCategory");
    int id = service.findCategory("Schema").getId();
    action.setCategoryId(id);
    action.setName("Tables");
    // JSON actions return the result name "json" rather than "success".
    assertEquals("json", proxy.execute());
    assertEquals(id, service.findCategory("Tables").getId());
  }

}
