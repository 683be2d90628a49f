package com.mysql.merlin.server.inventory.dao;

import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.AgentOperationsTest;
import com.mysql.merlin.server.db.DbOperations;
import com.mysql.merlin.server.db.OperationsTestCase;
import com.mysql.util.jdbctemplate.SQLRuntimeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests to validate the {@link ServerEntryOperations} for correct operation.
 * The {@link DbOperations} method getServerOps is also exercised.
 * 
 */
public class ServerEntryOperationsTest extends OperationsTestCase {
    // Arbitrary version string
    private static final String VERSION = "5.0.21";

    // Arbitrary port value
    private static final int PORT = 3306;

    /**
     * Every server and agent created here is recorded so tearDown can delete it.
     */
    private List<ServerEntry> servers;

    private List<AgentEntry> agents;

    private AgentEntry lastAgentEntry;

    @Override
    public void setUp() {
        super.setUp();
        // Empty, non-null serer list for tests.
        servers = new ArrayList<ServerEntry>();
        agents = new ArrayList<AgentEntry>();
    }

    @Override
    public void tearDown() {
        // The finally block lets super.tearDown run even if a delete throws. Servers go before
        // agents because each server row holds its agent id.
        try {
            // Delete all servers created for test
            for (int i = 0; i < servers.size(); i++) {
                ServerEntry se = servers.get(i);
                dbOps.deleteServer(se.getServerId());
            }

            // Delete all agents created for test
            for (int i = 0; i < agents.size(); i++) {
                AgentEntry ae = agents.get(i);
                dbOps.deleteAgent(ae.getUUID());
            }
        } finally {
            super.tearDown();
        }
    }

    /** Tests forcing the load cache can work */
    public void testLoadCache() {
        // The reload rebuilds the map from the database. compareServerEntry then checks fields,
        // not object identity.
        int testServerCount = 5;
        createTestServers(testServerCount);
        // Go direct to operations
        dbOps.getServerOps().loadCache();

        // Check all servers exist the cache
        for (int i = 0; i < servers.size(); i++) {
            ServerEntry se = servers.get(i);
            ServerEntry thatSe = dbOps.getServerById(se.getServerId());
            compareServerEntry(se, thatSe);
        }
    }

    /**
     * Verifies that createServer behaves correctly.
     */
    public void testCreateServer() {
        ServerEntry se = createTestServer();
        // The faux entry uses "localhost" and PORT, so the created name must be "localhost:3306".
        compareServerEntry(se, createFauxServerEntry(se.getServerId()));

        // This should return an error because the created server should force a
        // case-insensitive lookup.
        AgentEntry agent = AgentOperationsTest.createTestAgent(dbOps, 1);
        agents.add(agent);
        // Same host in upper case and same port, with a different agent: the insert is expected to
        // throw SQLRuntimeException.
        try {
            dbOps.createServer(agent, VERSION, "localhost".toUpperCase(), PORT);
            fail("names should be case insensitive");
        } catch (SQLRuntimeException e) {
            // do nothing
        }
    }

    /**
     * Tests server deletion.
     */
    public void testDeleteServer() {
        ServerEntry se = createTestServer();
        dbOps.deleteServer(se.getServerId());
        assertNull(dbOps.getServerById(se.getServerId()));

        servers.remove(se);
    }

    /**
     * Tests the updateServerName method to ensure that it updates the database
     * and that all serverName retrieval methods work.
     */
    public void testUpdateServer() {
        final String host = "New Uber Host Name";
        final int port = 3307;
        final String ver = "5.1.0 MySQL";
        ServerEntry se = createTestServer();

        // Both updates change se in place, so se itself is compared first, then the cached
        // lookups.
        dbOps.updateServerName(se, host, port);
        dbOps.updateVersion(se, ver);
        ServerEntry faux = createFauxServerEntry(se.getServerId(),
                lastAgentEntry, host, port, ver);

        // this is the copy returned by update.
        compareServerEntry(faux, se);

        // Now verify the updates work as expected.
        // this is from the cache lookup
        se = dbOps.getServerById(se.getServerId());
        compareServerEntry(faux, se);

        // now check via getServerByName
        se = dbOps.getServerByName(faux.getServerName());
        compareServerEntry(faux, se);
    }

    /** Update the server name */
    public void testUpdateServerName() {
        ServerEntry se = createTestServer();
        // "localhost" and 3306 are the values createTestServer already used, so this only checks
        // that the call completes without throwing.
        dbOps.updateServerName(se, "localhost", PORT);
    }

    /**
     * Tests the case-insensitive findServer method to ensure it works properly.
     */
    public void testFindServer() {
        ServerEntry se = createTestServer();
        ServerEntry foundSe = dbOps.findServer("localhost", PORT);
        assertNotNull(foundSe);
        compareServerEntry(se, foundSe);

        // Upper case must still match because findServer compares host names with
        // equalsIgnoreCase.
        foundSe = dbOps.findServer("localhost".toUpperCase(), PORT);
        assertNotNull(foundSe);
        compareServerEntry(se, foundSe);
    }

    /**
     * Tests to ensure the getServerByName works correctly for server paramter
     * variations
     * 
     */
    public void testGetServerByNameString() {
        ServerEntry se = createTestServer();
        ServerEntry foundSe = dbOps.getServerByName(createServerName(
                "localhost", PORT));
        assertNotNull(foundSe);
        compareServerEntry(se, foundSe);
    }

    /**
     * Tests to ensure that getServerById works.
     */
    public void testGetServerById() {
        ServerEntry se = createTestServer();
        ServerEntry foundSe = dbOps.getServerById(se.getServerId());
        compareServerEntry(se, foundSe);
    }

    /**
     * Tests the retrieval of a ServerEntry by the agent id. Verifies that the
     * ServerEntry created during the test can be correctly retrieved.
     */
    public void testGetServersByAgent() {
        // Verify non-existence of server prior to creation
        ServerEntry recv = dbOps.getServerByAgent(-1);
        // This passes only while no cached server is tied to agent id -1.
        assertNull(recv);

        // Test by agent id lookup
        ServerEntry se = createTestServer();
        recv = dbOps.getServerByAgent(lastAgentEntry.getAgentId());
        compareServerEntry(se, recv);
    }

    public void testGetAgentIdForServerServerEntry() {
        // validate that the server is actually assigned the agent
        ServerEntry se = createTestServer();
        assertEquals(lastAgentEntry.getAgentId(), dbOps
                .getAgentIdForServer(se));
    }

    /** Verify that list returns all servers */
    public void testListAllServers() {
        int testServerCount = 5;
        createTestServers(testServerCount);

        ServerEntry[] ses = dbOps.listAllServers();
        // servers counts only this test's creations. The length check also expects the map to hold
        // no other servers.
        assertEquals(testServerCount, servers.size());
        assertEquals(testServerCount, ses.length);

        // A copy is used so that removing matches leaves the list tearDown deletes from intact.
        List<ServerEntry> tmpList = new ArrayList<ServerEntry>(servers);
        for (int c = 0; c < ses.length; c++) {
            ServerEntry entry = ses[c];

            // Remove the entries that match as they match
            int limit = tmpList.size();
            for (int i = 0; i < limit; i++) {
                // Each listed entry removes one match. An empty list at the end means every
                // created server was listed.
                if (entry.equals(tmpList.get(i))) {
                    compareServerEntry(entry, tmpList.get(i));
                    tmpList.remove(i);
                    break;
                }
            }
        }
        assertEquals(0, tmpList.size());
    }

    /**
     * Creates a test server for any test that needs a server in the database.
     * This will create an agent and a server.
     * 
     * @return the ServerEntry created during the method call
     */
    private ServerEntry createTestServer() {
        createTestServers(1);
        // This holds only on the first call in a test, since servers accumulates.
        assertEquals(1, servers.size());
        return servers.get(0);
    }

    /** Create a number of test servers */
    private void createTestServers(int count) {
        for (int i = 0; i < count; i++) {
            // Each server gets its own agent numbered i and port PORT + i. For example, count 3
            // gives ports 3306, 3307 and 3308. lastAgentEntry ends as the agent of the last
            // server.
            lastAgentEntry = AgentOperationsTest.createTestAgent(dbOps, i);
            agents.add(lastAgentEntry);
            servers.add(createTestServer(dbOps, i, lastAgentEntry));
        }
    }

    /**
     * Makes a server per the input for use in tests. Note: the database ops
     * createServer method is used, it is not the job of these utility methods
     * to validate operations.
     */
    public static ServerEntry createTestServer(DbOperations dbOps,
            int testServerNumber, AgentEntry testAgent) {
        // Distinct ports keep the "localhost:port" names unique across one test.
        return dbOps.createServer(testAgent, VERSION, "localhost", PORT
                + testServerNumber);
    }

    /**
     * Builds the expected server name from host and port.
     */
    private String createServerName(String host, int port) {
        return host + ":" + port;
    }

    /**
     * Creates a ServerEntry that looks just like the last created ServerEntry
     * except for the server Id. Use this to verify that comparisons to a
     * serverEntry returned by a select exactly match the one added by the last
     * create operation.
     */
    private ServerEntry createFauxServerEntry(final int id) {
        return createFauxServerEntry(id, lastAgentEntry, "localhost", PORT,
                VERSION);
    }

    private ServerEntry createFauxServerEntry(final int id, AgentEntry ae,
            String hostname, int port, String version) {
        // Resource container, id, blackout and group do not matter here because compareServerEntry
        // does not look at them.
        return new ServerEntry(null, id, ae, createServerName(hostname, port),
                version, hostname, port, false, null);
    }

    /**
     * Compares agent id, host name, port, version and server name of two
     * ServerEntry objects.
     */
    public static void compareServerEntry(final ServerEntry se1,
            final ServerEntry se2) {
        // Server id, blackout and replication group are not compared.
        assertEquals(se1.getAgentId(), se2.getAgentId());
        assertEquals(se1.getHostName(), se2.getHostName());
        assertEquals(se1.getPort(), se2.getPort());
        assertEquals(se1.getVersion(), se2.getVersion());
        assertEquals(se1.getServerName(), se2.getServerName());
    }
}
