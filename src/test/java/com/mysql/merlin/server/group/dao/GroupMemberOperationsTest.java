/*
 * Checks membership writes, listings and lookups against a live database through
 * OperationsTestCase's dbOps, and checks GroupNameEntry ordering. Setup creates five servers, each
 * on its own test agent, so each server gets a distinct id. The membership test builds overlapping
 * groups and asserts per-group counts after each kind of delete. The ordering test uses both
 * generated and hand-named replication groups.
 */
package com.mysql.merlin.server.group.dao;

import com.mysql.etools.exception.GroupDoesNotExistException;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.AgentOperationsTest;
import com.mysql.merlin.server.db.OperationsTestCase;
import com.mysql.merlin.server.inventory.dao.ServerEntry;

public class GroupMemberOperationsTest extends OperationsTestCase {
    private AgentEntry ae1;

    private AgentEntry ae2;
    private AgentEntry ae3;
    private AgentEntry ae4;
    private AgentEntry ae5;

    private ServerEntry s1;

    private ServerEntry s2;
    private ServerEntry s3;
    private ServerEntry s4;
    private ServerEntry s5;

    @Override
    protected void setUp() {
        super.setUp();

        ae1 = AgentOperationsTest.createTestAgent(dbOps, 1);
        ae2 = AgentOperationsTest.createTestAgent(dbOps, 2);
        ae3 = AgentOperationsTest.createTestAgent(dbOps, 3);
        ae4 = AgentOperationsTest.createTestAgent(dbOps, 4);
        ae5 = AgentOperationsTest.createTestAgent(dbOps, 5);

        s1 = dbOps.createServer(ae1, "5.0.21", "foo.example.com", 3306);
        s2 = dbOps.createServer(ae2, "5.0.22", "bar.example.com", 3306);
        s3 = dbOps.createServer(ae3, "5.0.23", "wiz.example.com", 3306);
        s4 = dbOps.createServer(ae4, "5.0.24", "bang.example.com", 3306);
        s5 = dbOps.createServer(ae5, "5.0.25", "pow.example.com", 3306);
    } 

    public void testCRUD() {

	GroupNameEntry g1 = dbOps.createGroup("group1");
	GroupNameEntry g2 = dbOps.createGroup("group2");
	GroupNameEntry g3 = dbOps.createGroup("group3");

	// Builds g1 = {s1, s2}, g2 = {s1, s3, s5} and g3 = {s4}, so s1 is shared by two groups.
	dbOps.createGroupMember(g1, s1);
	dbOps.createGroupMember(g1, s2);
	dbOps.createGroupMember(g2, s1);
	dbOps.createGroupMember(g2, s3);
	dbOps.createGroupMember(g2, s5);
	dbOps.createGroupMember(g3, s4);

	assertEquals(2, dbOps.listMembersForGroup(g1).length);
	assertEquals(3, dbOps.listMembersForGroup(g2).length);
	assertEquals(1, dbOps.listMembersForGroup(g3).length);

	// Membership is answered for the group asked about: s1 is in g1 and g2, not g3.
	assertTrue(dbOps.isServerInGroup(g1, s1));
	assertFalse(dbOps.isServerInGroup(g3, s1));

	// Removes only the g1 link of s1: g1 drops from 2 to 1, and g2 still has 3.
	dbOps.deleteGroupMember(g1, s1);

	assertEquals(1, dbOps.listMembersForGroup(g1).length);
	assertEquals(3, dbOps.listMembersForGroup(g2).length);
	assertEquals(1, dbOps.listMembersForGroup(g3).length);

	// Removes s1 from every group; only g2 still held it, dropping from 3 to 2.
	dbOps.deleteGroupMembers(s1);

	assertEquals(1, dbOps.listMembersForGroup(g1).length);
	assertEquals(2, dbOps.listMembersForGroup(g2).length);
	assertEquals(1, dbOps.listMembersForGroup(g3).length);

	// Empties g3 while g1 and g2 keep their counts.
	dbOps.deleteAllGroupMembers(g3);

	assertEquals(1, dbOps.listMembersForGroup(g1).length);
	assertEquals(2, dbOps.listMembersForGroup(g2).length);
	assertEquals(0, dbOps.listMembersForGroup(g3).length);
	// An empty group is still a group; a deleted one is missing.
	assertFalse(dbOps.isServerInGroup(g3, s4));
	// After the group row is deleted, the existence check in isServerInGroup throws.
	dbOps.deleteGroup(g3);
	try {
	    dbOps.isServerInGroup(g3, s4);
	    fail("a deleted group must be reported missing");
	} catch (GroupDoesNotExistException e) {
	    // expected
	}
    }

    public void testCompareTo() {

	GroupNameEntry g1 = dbOps.createGroup("group1");
	// With "group1" already cached, the replication groups get the first free numbers: g2 is
	// "Replication 1", g4 is 2, g5 is 3 and g6 is 4.
	GroupNameEntry g2 = dbOps.createReplicationGroup();
	GroupNameEntry g3 = dbOps.createGroup("zgroup 959");
	GroupNameEntry g4 = dbOps.createReplicationGroup();
	GroupNameEntry g5 = dbOps.createReplicationGroup();
	GroupNameEntry g6 = dbOps.createReplicationGroup();
	GroupNameEntry g9 = dbOps.createGroup("Replication 9");
	GroupNameEntry g11 = dbOps.createGroup("Replication 11");

	// After the renames, g4 and g6 no longer have the numbered form, so they compare as plain
	// names and sort before g2, even "zzz".
	dbOps.renameGroup(g4, "zzz");
	dbOps.renameGroup(g6, "AAA");

	/*
	 * There are two different sorting mechanisms applied here.
	 * Alphabetical by name if the group is not a replication group, and
	 * If the group is a replication group the number is extracted and the
	 * order is numerical by that number. Replication groups always sort
	 * after non-replication groups.
	 */

	assertTrue(g2 + " compareTo " + g1, g2.compareTo(g1) > 0);
	assertTrue(g2 + " compareTo " + g3, g2.compareTo(g3) > 0);
	assertTrue(g2 + " compareTo " + g2, g2.compareTo(g2) == 0);
	assertTrue(g2 + " compareTo " + g4, g2.compareTo(g4) > 0);
	// Compares 1 with 3, so g2 comes first.
	assertTrue(g2 + " compareTo " + g5, g2.compareTo(g5) < 0);
	assertTrue(g2 + " compareTo " + g6, g2.compareTo(g6) > 0);
	// Hand-named groups follow the same numeric rule: 9 before 11.
	assertTrue(g9 + " compareTo " + g11, g9.compareTo(g11) < 0);
	assertTrue(g11 + " compareTo " + g9, g11.compareTo(g9) > 0);
    }
}
