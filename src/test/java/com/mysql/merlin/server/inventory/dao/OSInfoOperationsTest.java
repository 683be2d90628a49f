/*
 * Tests that OS information stored for an agent through the shared dbOps reads back unchanged,
 * both one property at a time and as a whole OSInfoEntry. Each test gets a new agent in setUp, and
 * tearDown deletes it before the base teardown runs.
 */
package com.mysql.merlin.server.inventory.dao;

import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.AgentOperationsTest;
import com.mysql.merlin.server.db.OperationsTestCase;

public class OSInfoOperationsTest extends OperationsTestCase
{
  private AgentEntry agent;

  @Override
  public void setUp()
  {
    super.setUp();
    // Every test writes its entries against this agent.
    agent = AgentOperationsTest.createTestAgent(dbOps, 0);
  }

  @Override
  public void tearDown()
  {
    try
    {
      // The null check covers a setUp that failed before the agent existed; the finally block
      // still runs the base teardown if deletion throws.
      if (agent != null)
        dbOps.deleteAgent(agent.getUUID());
    }
    finally
    {
      super.tearDown();
    }
  }

  public void testInsertEntry()
  {
    String propName = OSInfoOperations.TAG_OS_NAME;
    String val = "Linux";
    // Writes one property under its tag, then reads it back by the same tag.
    dbOps.insertSingleEntry(agent, propName, val);
    assertEquals(val,dbOps.getSingleEntry(agent, propName));
  }

 
  public void testInsertOSInfoEntry()
  {
    // The empty disk string checks that an empty value is stored and read back as an empty string.
    OSInfoEntry osie = new OSInfoEntry("Linux", 
                                       "2.6.17-1.2141_FC4", 
                                       "Intel(R) Pentium(R) 4 CPU 2.60GHz", 
                                       "1034772 kB", 
                                       "");
    // The checks below read each of the five fields back under its own tag.
    dbOps.insertOSInfo(agent, osie);
    assertEquals(osie.getOsName(), dbOps.getSingleEntry(agent, OSInfoOperations.TAG_OS_NAME));
    assertEquals(osie.getOsVersion(), dbOps.getSingleEntry(agent, OSInfoOperations.TAG_OS_VERSION));
    assertEquals(osie.getOsCPU(), dbOps.getSingleEntry(agent, OSInfoOperations.TAG_OS_CPU));
    assertEquals(osie.getOsMemory(), dbOps.getSingleEntry(agent, OSInfoOperations.TAG_OS_MEMORY));
    assertEquals(osie.getOsDisk(), dbOps.getSingleEntry(agent, OSInfoOperations.TAG_OS_DISK));

    // Reassembles the entry through getOSInfo and compares every field through OSInfoEntry's
    // equals.
    assertEquals(osie, dbOps.getOSInfo(agent));
  }
}
