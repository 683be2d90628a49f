/*
 * Checks inventory lookups, per user access to servers and the blackout command, on servers made
 * through the test case base. Tests that read server status first record a heartbeat for the
 * server's agent. Access is checked for the admin and for a new dba user before and after a grant.
 */
package com.mysql.merlin.server.inventory;

import com.mysql.etools.exception.UserUnauthorizedException;
import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.merlin.server.PublicAPICommandProcessor;
import com.mysql.merlin.server.ServiceMgrServices;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.ui.ServerStatusInfo;
import com.mysql.merlin.server.security.dao.UserEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Server queries of the inventory, run against the application's service manager.
 */
public class InventoryServiceTest extends MerlinServiceTestCase {

	public void testServerQueries() {
		ServerEntry se = createRealServerForTest(0);
		// Records a heartbeat for the agent so the status query below reports it as up.
		mgr.dbOps().heartbeatMonitorInsert(se.getAgent());
		assertEquals(1, mgr.listServers().length);
		assertSame(se, mgr.getServerByName(se.getServerName()));
		// host names match in any case
		assertSame(se, mgr.getServerByHostAndPort("HOSTNAME", se.getPort()));
		ServerStatusInfo[] status = mgr.getServersStatus();
		assertEquals(1, status.length);
		assertEquals("up", status[0].getAgentStatus());
		try {
			// The same host on the next port matches no server and raises InventoryException
			// rather than returning null.
			mgr.getServerByHostAndPort("hostname", se.getPort() + 1);
			fail("no server on that port");
		} catch (InventoryException e) {
		}
	}

	/**
	 * A new server is open to managers; a dba needs to be authorised for it.
	 */
	public void testUserAuthorization() {
		String name = createServerForTest(0);
		UserEntry dba1 = createUserForTest("dba1", password, "dba");
		// The admin reads the new server without any grant.
		assertEquals(name, mgr.getServer(admin, name).getServerName());
		try {
			mgr.getServer(dba1, name);
			fail("dba1 is not authorised");
		} catch (UserUnauthorizedException e) {
		}
		// The grant is made by the admin and names the dba by user name.
		mgr.authorizeUserForServer(admin, "dba1", name);
		assertEquals(name, mgr.getServer(dba1, name).getServerName());
	}

	public void testServerBlackout() {
		ServerEntry se = createRealServerForTest(0);
		mgr.dbOps().heartbeatMonitorInsert(se.getAgent());
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("command", "blackout");
		parms.put("blackout_state", "true");
		parms.put("server_name", se.getServerName());
		// The command travels as request parameters, as through the public API, run as the admin.
		new PublicAPICommandProcessor(((ServiceMgrServices) mgr).getServiceMgr()).processRequest(admin, parms);
		// The only server is the first status entry.
		assertTrue(mgr.getServersStatus()[0].isBlackout());
	}
}
