/*
 * Tests AgentOperations through dbOps using ten fixed UUIDs, with each test creating agents named
 * "localhost" or "localhost.i". Every agent created is recorded in a list, and tearDown deletes
 * each one by UUID before the base class teardown, so tests do not leave rows behind. The tests
 * check that cache reloads, creates, updates, lookups by UUID, by server and by host name, and
 * deletes all agree with freshly built expected entries.
 */
package com.mysql.merlin.server.agent.dao;

import com.mysql.merlin.server.db.DbOperations;
import com.mysql.merlin.server.db.OperationsTestCase;
import com.mysql.merlin.server.inventory.dao.ServerEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AgentOperationsTest extends OperationsTestCase
{
    private static final String VERSION = "0.3";

    /**
     * Fixed values let a test pick an agent by index; createTestAgent(i) uses uuids[i].
     */
    public static final UUID[] uuids = {
        UUID.fromString("9cb1ccd3-6e74-4650-8233-f5e52896b637"),
        UUID.fromString("329a616d-b251-4fc1-a36e-a24b36904e50"),
        UUID.fromString("14a0977d-79a0-4c69-9f68-9d14a2394297"),
        UUID.fromString("40c3c233-6e25-4109-8ac6-2954bdf0100c"),
        UUID.fromString("adbc773e-2d69-43f7-84e3-b89c7be836b8"),
        UUID.fromString("78cbaa95-99ae-4537-b0c7-96fd06649596"),
        UUID.fromString("343cb9c7-eed9-4fbc-af8d-b70fed38a133"),
        UUID.fromString("a420ca67-8be8-4f3f-b05c-19e578d5c269"),
        UUID.fromString("5c49e53c-2a73-4abf-850c-e212b2f17819"),
        UUID.fromString("e03b52b8-4cce-4e17-a4c4-81657298fd13")};

    private UUID lastUuid;
    private List<AgentEntry> agents = new ArrayList<AgentEntry>();

    public void setUp()
    {
        super.setUp();
        agents.clear();
    }

    public void tearDown()
    {
        try {
            for (int i=0; i<agents.size(); i++) {
                AgentEntry ae = agents.get(i);
                // Deleting an agent that is no longer cached returns without touching the
                // database, so agents a test already removed are harmless here.
                dbOps.deleteAgent(ae.getUUID());
            }
            agents.clear();
        } finally {
            // Runs even if a delete throws, so the base fixture is always released.
            super.tearDown();
        }
    }

    public void testLoadCache()
    {
        final int testAgentCount = 5;

        // Create n number of agents.
        for (int i=0; i<testAgentCount; i++) {
            String hostname = "localhost." + i;
            UUID uuid = uuids[i];
            // Hostnames differ by index so that each of the five rows is distinct.
            AgentEntry ae = dbOps.createAgent(hostname, uuid, VERSION);
            agents.add(ae);
        }

        // Force a cache load.
        dbOps.getAgentDb().loadCache();

        // Loop through agents and check the data is loaded.
        for (int i=0; i<agents.size(); i++) {
            AgentEntry ae = agents.get(i);
            AgentEntry thatAe = dbOps.getAgent(ae.getUUID());
            // After the reload, the entry under each UUID must equal the one returned at creation.
            assertEquals(ae, thatAe);
        }
    }

    public void testCreateAgent()
    {
        AgentEntry ae = createTestAgent(0);
        // The resource container is null here, because only the id, hostname, UUID and version
        // matter to the comparison.
        AgentEntry otherAe = new AgentEntry(null, ae.getAgentId(), "localhost", lastUuid, VERSION);
        assertEquals(ae, otherAe);
    }

    public void testUpdateAgent()
    {
        final int agentId = createTestAgent(0).getAgentId();
        final String newVersion = "0.4";
        final String newHostname = "127.0.0.1";
        // updateAgent changes the cached entry and the row, keeping the same id.
        AgentEntry ae = dbOps.updateAgent(newHostname, lastUuid, newVersion);
        assertEquals(ae, new AgentEntry(null, agentId, newHostname, lastUuid, newVersion));
    }

    public void testGetAgent()
    {
        AgentEntry agent = createTestAgent(0);

        // Create ServerEntry that refers to the agent
        ServerEntry serverEntry =
            new ServerEntry(null, 1, agent, "FakeEntryForAgent", "3.14", "localhost", 9306, false, null);

        // Load the AgentEntry two ways and they should be the same object.
        AgentEntry ae1 = dbOps.getAgent(lastUuid);
        AgentEntry ae2 = dbOps.getAgent(serverEntry);
        // Both lookups must return the same cached instance, not just equal ones.
        assertSame(ae1, ae2);

        // To show not only same object but correct data, construct an AgentEntry the expected values.
        assertEquals(ae1, new AgentEntry(null, agent.getAgentId(), "localhost", lastUuid, VERSION));
    }

    public void testDeleteAgent()
    {
        createTestAgent(0);
        dbOps.deleteAgent(lastUuid);
        AgentEntry ae = dbOps.getAgent(lastUuid);
        assertNull(ae);
        // ae is null at this point, so the list is unchanged; the later delete in tearDown finds
        // no cache entry and returns.
        agents.remove(ae);
    }

    public void testGetAgentIdByName()
    {
        final int agentId = createTestAgent(0).getAgentId();
        // "localhost" matches the host that createTestAgent uses, so the first matching id is the
        // new agent's.
        final int testAgentId = dbOps.getAgentIdByName("localhost");
        assertEquals(agentId, testAgentId);
    }

    public AgentEntry createTestAgent(int i)
    {
        AgentEntry ae = createTestAgent(dbOps, i);
        lastUuid = uuids[i];
        agents.add(ae);
        return ae;
    }

    public static AgentEntry createTestAgent(DbOperations dbOps, int i)
    {
        // Always uses host "localhost" and the shared version, so a repeated index reuses the same
        // UUID.
        return dbOps.createAgent("localhost", uuids[i], VERSION);
    }

}
