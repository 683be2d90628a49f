/*
 * Tests the inventory database operations through dbOps. setUp builds a test agent, a server on
 * that agent and one database named InvOpsTestDb on that server. tearDown removes them in reverse
 * order of creation and calls super.tearDown in a finally block, so that call happens even when a
 * delete throws. Each test compares its result with the entry created in setUp using DatabaseEntry
 * equality, which matches server id, database id and name.
 */
package com.mysql.merlin.server.inventory.dao;

import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.AgentOperationsTest;
import com.mysql.merlin.server.db.DbOperations;
import com.mysql.merlin.server.db.OperationsTestCase;

public class InventoryOperationsTest extends OperationsTestCase
{
  private final static String INV_OPS_TEST_DB = "InvOpsTestDb";

  private AgentEntry agentEntry;
  private ServerEntry serverEntry;
  private DatabaseEntry dbEntry;

  @Override
  protected void setUp()
  {
    super.setUp();

    agentEntry = AgentOperationsTest.createTestAgent(dbOps, 0);
    serverEntry = ServerEntryOperationsTest.createTestServer(dbOps, 0, agentEntry);
    dbEntry = createTestDatabase(dbOps, serverEntry);
  }

  @Override
  protected void tearDown()
  {
    try
    {
      // The null checks cover tests that clear a field, as testDeleteDatabase does after deleting,
      // so that database is not deleted a second time.
      if (dbEntry != null)
        dbOps.deleteDatabase(dbEntry.getDatabaseId());

      if (serverEntry != null)
        dbOps.deleteServer(serverEntry.getServerId());

      if (agentEntry != null)
        dbOps.deleteAgent(agentEntry.getUUID());
    }
    finally
    {
      super.tearDown();
    }
  }

  public void testGetDatabaseByNameStringInt()
  {
    DatabaseEntry dbe = dbOps.getDatabaseByName(INV_OPS_TEST_DB, serverEntry);
    assertEquals(dbEntry, dbe);
  }

  public void testCreateDatabase()
  {
    DatabaseEntry fauxDb = createFauxDatabase();
    // Equality does not depend on object identity, so a separately built entry with the same
    // server id, database id and name compares equal.
    assertEquals(dbEntry, fauxDb);
  }

  public void testDeleteDatabase()
  {
    dbOps.deleteDatabase(dbEntry.getDatabaseId());
    dbEntry = dbOps.getDatabaseById(dbEntry.getDatabaseId());
    assertNull(dbEntry);
  }

  public void testGetDatabaseById()
  {
    DatabaseEntry dbe = dbOps.getDatabaseById(dbEntry.getDatabaseId());
    assertEquals(dbEntry, dbe);
  }

  public void testGetServerIdForDatabase()
  {
    int serverId = dbOps.getServerIdForDatabase(dbEntry.getDatabaseId());
    assertEquals(serverId, serverEntry.getServerId());
  }

  public void testListDatabasesByServer()
  {
    DatabaseEntry[] dbes = dbOps.listDatabasesByServer(serverEntry.getServerId());
    // Exactly one database is expected because setUp creates only one on this server.
    assertEquals(1, dbes.length);
    assertEquals(dbEntry, dbes[0]);
  }

  public static DatabaseEntry createTestDatabase(DbOperations ops, ServerEntry serverEntry)
  {
    return ops.createDatabase(serverEntry, INV_OPS_TEST_DB);
  }

  /**
   * Create a new entry that is "equivalent" to the original entry.
   * 
   * @return the equivalent entry
   */
  private DatabaseEntry createFauxDatabase()
  {
    return new DatabaseEntry(serverEntry.getServerId(), dbEntry.getDatabaseId(), INV_OPS_TEST_DB);
  }
}
