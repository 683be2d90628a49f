/*
 * Checks that Arrays.sort orders ServerEntry objects as expected, using four entries built
 * directly with agents created through dbOps.
 */
package com.mysql.merlin.server.inventory.dao;

import com.mysql.merlin.TestUtil;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.AgentOperationsTest;
import com.mysql.merlin.server.db.OperationsTestCase;

import java.util.Arrays;

/**
 * Simple standalone tests.
 */
public class ServerEntryTest extends OperationsTestCase {

    /**
     * Tests the compareTo method.
     */
    public void testCompareTo() {
        AgentEntry ae1 = AgentOperationsTest.createTestAgent(dbOps, 1);
        AgentEntry ae2 = AgentOperationsTest.createTestAgent(dbOps, 2);
        AgentEntry ae3 = AgentOperationsTest.createTestAgent(dbOps, 3);
        AgentEntry ae4 = AgentOperationsTest.createTestAgent(dbOps, 4);

        ServerEntry foo = new ServerEntry(null, 4, ae1, "localhost:3306",
                "1.0.0", "localhost", 3306, false, null);
        ServerEntry bar = new ServerEntry(null, 2, ae2, "localhost:2306",
                "1.0.0", "localhost", 2306, false, null);
        ServerEntry baz = new ServerEntry(null, 3, ae4, "apple:3306", "1.0.0",
                "apple", 3306, false, null);
        ServerEntry foo2 = new ServerEntry(null, 1, ae3, "localhost:3306",
                "1.0.0", "localhost", 3306, false, null);

        ServerEntry[] servers = { foo, bar, baz, foo2 };
        Arrays.sort(servers);

        // apple:3306 comes first, then localhost:2306. The two localhost:3306 entries differ only
        // in id and agent, and the one with id 1 is expected before the one with id 4.
        ServerEntry[] expected = { baz, bar, foo2, foo };
        TestUtil.assertArraysEqual(expected, servers);
    }
}
