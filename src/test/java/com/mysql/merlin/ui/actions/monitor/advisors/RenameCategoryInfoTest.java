package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class RenameCategoryInfoTest extends ActionBaseTestCase {
  @Override
  protected void setUp() throws Exception {
    // Shared fixture comes from the base class; add extra setup after this call.
    super.setUp();
  }

  public void testNormalCase() throws Exception {
  }

}
