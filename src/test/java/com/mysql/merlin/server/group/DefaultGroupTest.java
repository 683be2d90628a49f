/*
 * Creates one real server and checks that the default group, named "All Servers", lists it among
 * its servers.
 */
package com.mysql.merlin.server.group;

import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;

import java.util.Arrays;

/**
 * The default group made at start joins every new server.
 */
public class DefaultGroupTest extends MerlinServiceTestCase {

	public void testNewServerJoinsDefaultGroup() {
		ServerEntry se = createRealServerForTest(0);
		GroupNameEntry all = mgr.dbOps().getDefaultGroup();
		assertEquals("All Servers", all.getGroupName());
		assertTrue(Arrays.asList(all.getServers()).contains(se));
	}
}
