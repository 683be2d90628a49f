/*
 * Tests GroupService as obtained from the service manager, using the inherited root and admin
 * users plus the dba and agent users fetched in setUp, and the inherited createGroupForTest and
 * createServerForTest helpers. Each operation is run as root, admin and dba, which must succeed,
 * and as agent, which must fail. Missing groups must raise GroupException and missing servers
 * InventoryException. Replication groups are expected to stay hidden from listings and lookups
 * until setGoldLicenseKey is called.
 */
package com.mysql.merlin.server.group;

import com.mysql.etools.ApplicationFactory;
import com.mysql.merlin.TestUtil;
import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.merlin.server.ServiceMgrServices;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.InventoryException;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.security.dao.UserEntry;

import java.util.HashSet;
import java.util.Set;

public class GroupServiceTest extends MerlinServiceTestCase {
	private GroupService svc;

	/**
	 * dba and agent are looked up as root and stored in inherited fields used by the role checks
	 * below.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		svc = ((ServiceMgrServices) mgr).getServiceMgr().getGroupService();	
		dba = mgr.getUser(root, "dba");
		agent = mgr.getUser(root, "agent");		
	}

	/**
	 * Passes as long as reading the default group throws nothing.
	 */
	public void testInit() {
		svc.getDbOps().getDefaultGroup();
	}
	
	/**
	 * Fails unless validateGroup rejects the name with GroupException.
	 */
	private void validateGroupTestExpectException(String name) {
		GroupException ge = null;
		try {
			svc.validateGroup(name);			
		} catch (GroupException e) {
			ge = e;
		}
		assertNotNull(ge);
	}
	
	/**
	 * Only null and empty names are invalid; a name with spaces passes.
	 */
	public void testValidateGroup() {
		validateGroupTestExpectException(null);
		validateGroupTestExpectException("");
		
		svc.validateGroup("my group with spaces");
		svc.validateGroup("IAmAGoodGroupName");
	}

	// Switched off: it needs a licence key that verifies, and no test key does.
	public void x_testInventoryEvent() {
		// Passes only if creating a server also puts it in the default group.
		String server = createServerForTest(0);
		GroupNameEntry gne = svc.getDbOps().getDefaultGroup();
		ServerEntry[] se = svc.listMembersForGroup(gne.getGroupName());
		boolean found = false;
		for (int i = 0; i < se.length; i++) {
			ServerEntry entry = se[i];
			if (server.equals(entry.getServerName())) {
				found = true;
			}
		}
		if (!found) {
			fail("the created server was not added to the default group");
		}
	}

	// Switched off: it needs a licence key that verifies, and no test key does.
	public void x_testListMembersForGroup() {
		GroupException ge = null;
		try {
			svc.listMembersForGroup("NoSuchGroup");
		} catch (GroupException e) {
			ge = e;
		}
		assertNotNull(ge);
		
		String name = "TestGroup";
		Integer serverCount = new Integer(4);

		createGroupForTest(root, name);
		for (int i = 0; i < serverCount.intValue(); i++) {
			String server = createServerForTest(i);
			svc.addElementToGroup(root, name, server);
		}
		ServerEntry[] servers = svc.listMembersForGroup(name);
		// Listing the group four times checks that repeated reads keep returning all four members.
		assertEquals(new Integer(servers.length), serverCount);
		servers = svc.listMembersForGroup(name);
		assertEquals(new Integer(servers.length), serverCount);
		servers = svc.listMembersForGroup(name);
		assertEquals(new Integer(servers.length), serverCount);
		servers = svc.listMembersForGroup(name);
		assertEquals(new Integer(servers.length), serverCount);
	}

	/**
	 * Sizes are compared first, then every returned name must be in the expected set.
	 */
	private void checkGroupList(GroupNameEntry[] gnes, Set<String> names) {
		assertEquals("Group list size mismatch.", gnes.length, names.size());
		for (int i = 0; i < gnes.length; i++) {
			GroupNameEntry entry = gnes[i];
			if (!names.contains(entry.getGroupName())) {
				fail("unexpected group in returned list");
			}
		}
	}

	// Switched off: it needs a licence key that verifies, and no test key does.
	public void x_testListGroups() {
		String rootGroup = "Root Group";
		String dbaGroup = "DBA Group";
		String adminGroup = "Admin Group";
		String replGroup = "Replication 1";
		Set<String> names = new HashSet<String>();
		names.add(svc.getDbOps().getDefaultGroup().getGroupName());
		names.add(rootGroup);
		names.add(dbaGroup);
		names.add(adminGroup);

		createGroupForTest(root, rootGroup);
		createGroupForTest(dba, dbaGroup);
		createGroupForTest(admin, adminGroup);
		GroupNameEntry repl = createGroupForTest(root, replGroup);
		// With no gold key the replication group must be left out of every list, and the agent
		// user must be refused.
		repl.setReplication(true);

		checkGroupList(svc.listGroups(root), names);
		checkGroupList(svc.listGroups(dba), names);
		checkGroupList(svc.listGroups(admin), names);
		
		Exception ue = null;
		try {
			svc.listGroups(agent);
		} catch (Exception e) {
			ue = e;
		}
		assertNotNull(ue);
		
		// Once the gold licence key is set, the replication group is expected in root's list too.
		setGoldLicenseKey();
		names.add(replGroup);
		checkGroupList(svc.listGroups(root), names);		
	}

	/**
	 * Expects GroupException specifically, the duplicate-name case, while createGroupUserException
	 * accepts any exception for a refused role.
	 */
	private void createGroupGroupException(UserEntry user, String name) {
		GroupException ge = null;
		try {
			createGroupForTest(user, name);
		} catch (GroupException e) {
			ge = e;
		}
		assertNotNull(ge);		
	}

	private void createGroupUserException(UserEntry user, String name) {
		Exception ue = null;
		try {
			createGroupForTest(user, name);
		} catch (Exception e) {
			ue = e;
		}
		assertNotNull(ue);		
	}

	public void testCreateGroup() {
		String testGroup = "TestGroup";
		createGroupForTest(root, testGroup);
		createGroupForTest(admin, "AdminTestGroup");
		createGroupForTest(dba,  "DBATestGroup");
		createGroupUserException(agent, "AgentTestGroup");
		// A second create of an existing name fails for root and admin alike.
		createGroupGroupException(root, testGroup);
		createGroupGroupException(admin, testGroup);
	}
	
	/**
	 * The group is always created by root and deleted by the given user, then taken out of the
	 * inherited groups collection since it no longer exists.
	 */
	private void createDeleteGroup(UserEntry user, String name) {
		GroupNameEntry gne = createGroupForTest(root, name);
		svc.deleteGroup(user, name);
		groups.remove(gne);
	}
	
	// Switched off: it needs a licence key that verifies, and no test key does.
	public void x_testDeleteGroup() {
		String name = "SomeGroupName";
		GroupException ge = null;
		try {
			svc.deleteGroup(root, name);
		} catch (GroupException e) {
			ge = e;
		}
		assertNotNull(ge);
		
		// Reusing one name three times works only because each delete frees the name.
		createDeleteGroup(root, name);
		createDeleteGroup(admin, name);
		createDeleteGroup(dba, name);
		
		Exception ue = null;
		try {
			createGroupForTest(root, name);
			svc.deleteGroup(agent, name);
		} catch (Exception e) {
			ue = e;
		}
		assertNotNull(ue);		
	}
	
	// Switched off: it needs a licence key that verifies, and no test key does.
	public void x_testRenameGroup() {
		GroupException ge = null;
		try {
			svc.renameGroup(root, "no group", "doesn't matter");
		} catch (GroupException e) {
			ge = e;
		}
		assertNotNull(ge);
		
		createRenameGroup(root);
		createRenameGroup(admin);
		createRenameGroup(dba);

		Exception ue = null;
		try {
			createGroupForTest(root, "TestGroup");
			svc.renameGroup(agent, "TestGroup", "doesn't matter");
		} catch (Exception e) {
			ue = e;
		}
		assertNotNull(ue);
	}	
	
	/**
	 * The user name suffix keeps each role's group names apart.
	 */
	private void createRenameGroup(UserEntry user) {
		createGroupForTest(user, "TestGroup_"+user.getUserName());
		svc.renameGroup(user, "TestGroup_"+user.getUserName(), "NewTestGroup_"+user.getUserName());
	}
	
	// Switched off: it needs a licence key that verifies, and no test key does.
	public void x_testAddElementToGroup() {
		String name = "TestGroup";
		int serverIndex = 0;
		String serverName;
		GroupException ge;

		// The first add must fail because the group has not been created yet.
		serverName = createServerForTest(serverIndex++);
		ge = null;
		try {
			svc.addElementToGroup(root, name, serverName);
		} catch (GroupException e) {
			ge = e;
		}
		assertNotNull(ge);

		GroupNameEntry gne = createGroupForTest(admin, name);
		
		Exception ue;
		
		svc.addElementToGroup(root, gne.getGroupName(), serverName);
		
		svc.addElementToGroup(admin, gne.getGroupName(), createServerForTest(serverIndex++));
		
		svc.addElementToGroup(dba, gne.getGroupName(), createServerForTest(serverIndex++));
		
		ue = null;		
		try {
			svc.addElementToGroup(agent, gne.getGroupName(), createServerForTest(serverIndex++));
		} catch (Exception e) {
			ue = e;
		}
		assertNotNull(ue);
				
		InventoryException ie = null;
		try {
			svc.addElementToGroup(root, gne.getGroupName(), "NoSuchServer");
		} catch (InventoryException e) {
			ie = e;
		}
		assertNotNull(ie);
		
		ge = null;
		try {
			// Adding a server that is already a member must not raise GroupException.
			svc.addElementToGroup(root, gne.getGroupName(), serverName);
		} catch (GroupException e) {
			ge = e;
		}
		assertNull(ge);
	}
	
	// Switched off: it needs a licence key that verifies, and no test key does.
	public void x_testRemoveElementFromGroup() {
		String name = "TestGroup";
		int serverIndex = 0;
		String serverName;
		GroupException ge;

		serverName = createServerForTest(serverIndex++);
		ge = null;
		try {
			svc.addElementToGroup(root, name, serverName);
		} catch (GroupException e) {
			ge = e;
		}
		assertNotNull(ge);

		String[] servers = new String[4];
		createGroupForTest(root, name);
		int i;
		for (i = 0; i < servers.length; i++) {
			servers[i] = createServerForTest(serverIndex++);			
			svc.addElementToGroup(root, name, servers[i]);
		}
		
		Exception ue;
		
		ge = null;		
		try {
			// A new server that was never added gives zero deleted rows and so a GroupException.
			svc.removeElementFromGroup(root, name, createServerForTest(serverIndex++));
		} catch (GroupException e) {
			ge = e;
		}
		assertNotNull(ge);		
		
		i = 0;
		// i walks the four added servers, one per user, ending with agent, which must be refused.
		svc.removeElementFromGroup(root, name, servers[i++]);
		
		svc.removeElementFromGroup(admin, name, servers[i++]);
		
		svc.removeElementFromGroup(dba, name, servers[i++]);
		
		ue = null;		
		try {
			svc.removeElementFromGroup(agent, name, servers[i++]);
		} catch (Exception e) {
			ue = e;
		}
		assertNotNull(ue);
				
		InventoryException ie = null;
		try {
			svc.removeElementFromGroup(root, name, "NoSuchServer");
		} catch (InventoryException e) {
			ie = e;
		}
		assertNotNull(ie);
	}
		
	// Switched off: it needs a licence key that verifies, and no test key does.
	public void x_testInitFromCache() {
		x_testInventoryEvent();

		// Tears down and rebuilds the application, then fetches the group service again so the
		// default group is read after a fresh start.
		TestUtil.tearDownForTesting();
		TestUtil.setupForTesting(false);
		mgr = ApplicationFactory.getApplicationService();
		svc = ((ServiceMgrServices) mgr).getServiceMgr().getGroupService();
		
		GroupNameEntry dg = svc.getDbOps().getDefaultGroup();
		dg.getServers();
	}
	
	// Switched off: it needs a licence key that verifies, and no test key does.
	public void x_testGetReplicationGroup() {
		String replGroup = "Replication 1";

		GroupNameEntry repl = createGroupForTest(root, replGroup);
		// The later assertSame calls require the service to return this same object, so the flag
		// set here is the one the service sees.
		repl.setReplication(true);
		try {
			svc.getGroupEntry("Replication 1");
			fail("should not be able to get a replication group");
		} catch (GroupException e) {
			//success
		}
		try {
			svc.getGroupEntry(repl.getGroupId());
			fail("should not be able to get a replication group");
		} catch (GroupException e) {
			//success
		}
		setGoldLicenseKey();
		assertSame(repl, svc.getGroupEntry("Replication 1"));
		assertSame(repl, svc.getGroupEntry(repl.getGroupId()));		
	}
}
