/*
 * Runs ManageRules against the test data and expects success, seven categories with Administration
 * first in name order, and two rules in the sixth category.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class ManageRulesTest extends ActionBaseTestCase {
  @Override
  protected void setUp() throws Exception {
    super.setUp();
  }

  /**
   * Every category is listed by name, each with its rules.
   */
  public void testNormalCase() throws Exception {
    ManageRules action = createAction(ManageRules.class, "", "ManageRules");
    assertEquals("success", proxy.execute());
    assertEquals(7, action.getCategories().size());
    assertEquals("Administration", action.getCategories().get(0).category.getName());
    // Index 5 is the sixth category in name order, and its rule count depends on the test data.
    assertEquals(2, action.getCategories().get(5).rules.size());
  }

}
