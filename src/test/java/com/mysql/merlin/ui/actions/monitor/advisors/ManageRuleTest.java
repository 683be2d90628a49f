/*
 * Exercises the ManageRule action in its edit, copy and create modes. createAction from the base
 * class builds each action, and proxy.execute() then runs it. Edit and copy hand the action an
 * existing rule's UUID as a string before it runs, and the checks read the fields the action
 * filled in.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import java.util.UUID;

public class ManageRuleTest extends ActionBaseTestCase {
  @Override
  protected void setUp() throws Exception {
    // Shared fixture comes from the base class; add extra setup after this call.
    super.setUp();
  }

  public void testNormalCase() throws Exception {
    Monitor rule = service.createMonitor("Schema", false, "1.0", "Table scans", "", "a > 1", "01:30:00", "",
        "", "", null, null, UUID.randomUUID(), null, null);
    ManageRule action = createAction(ManageRule.class, "", "ManageRule", "edit");
    action.setRuleUuid(rule.getUuid().toString());
    assertEquals("success", proxy.execute());
    assertEquals("Table scans", action.getName());
    // The stored frequency "01:30:00" comes back as its hour field alone, "01", with the leading
    // zero kept.
    assertEquals("01", action.getDefaultFrequencyHours());
    assertEquals(1, action.getCollectInfoList().size());
  }

  /**
   * A copy gets a new name and starts again at version 1.0, uncertified.
   */
  public void testCopy() throws Exception {
    // This relies on the fixture data holding at least one Security rule.
    Monitor rule = service.listMonitors("Security", null, null)[0];
    ManageRule action = createAction(ManageRule.class, "", "ManageRule", "copy");
    action.setRuleUuid(rule.getUuid().toString());
    proxy.execute();
    assertEquals(rule.getName() + " - copy", action.getName());
    assertEquals("1.0", action.getVersion());
    assertFalse(action.isCertified());
  }

  public void testCreate() throws Exception {
    ManageRule action = createAction(ManageRule.class, "", "ManageRule", "create");
    assertEquals("success", proxy.execute());
    // With no rule given, the action reports its mode and leaves the name unset.
    assertEquals("create", action.getSourceAction());
    assertNull(action.getName());
  }

}
