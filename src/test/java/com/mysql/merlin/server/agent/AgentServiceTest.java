package com.mysql.merlin.server.agent;

import com.mysql.etools.ApplicationFactory;
import com.mysql.merlin.TestUtil;
import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.merlin.server.ServiceMgrServices;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.db.PagingSelector;
import com.mysql.merlin.server.db.QueryFilter;
import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.log.LogEntries;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.topology.NetworkCard;
import com.mysql.util.ThreadUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import junit.framework.Assert;

/**
 * Tests of AgentService session handling and heartbeat processing, run against the service
 * instance held by the application's service manager.
 */
public class AgentServiceTest extends MerlinServiceTestCase {
	private AgentService svc;
	
	protected void setUp() throws Exception {
		super.setUp();
		svc = ((ServiceMgrServices)ApplicationFactory.getApplicationService()).getServiceMgr().getAgentService();
	}

	protected void tearDown() {
		super.tearDown();
	}

	public void testGetSession() {
		// Takes a SessionManager through a session's life: issued, found again, refused on a
		// mismatch, and reissued after release.
		SessionManager sm = new SessionManager(svc.rc);
		// Fixed UUIDs so the two agents are distinguishable.
		UUID uuid = UUID.fromString("ffffffff-0000-0000-0001-ffffffffffff");
		UUID uuid2 = UUID.fromString("ffffffff-0000-0000-0002-ffffffffffff");
		AgentHeartbeatRequest ahr = new AgentHeartbeatRequest("-1", uuid);
		
		// Can't find this session at all.
		Session s = sm.getSession(ahr);
		// An unknown session ID such as "-1" gets a fresh session, whose ID differs from the one
		// asked for.
		assertFalse(ahr.getSessionId().equals(s.toString()));
		
		// Now the session can be found
		ahr = new AgentHeartbeatRequest(s.toString(), uuid);
		s = sm.getSession(ahr);
		// Presenting the issued ID with the same UUID returns that same session.
		assertEquals(ahr.getSessionId(), s.toString());
		
		// An unknown session ID for a UUID that already has a session is rejected.
		ahr = new AgentHeartbeatRequest("-1", uuid);
		AgentMonitoringException ame = null;
		try {
			sm.getSession(ahr);
		} catch (AgentMonitoringException e) {
			ame = e;
		}
		assertNotNull(ame);
		
		ame = null;
		
		// Sessions are keyed by UUID, so another UUID presenting this ID is not refused; it gets
		// its own session.
		ahr = new AgentHeartbeatRequest(s.toString(), uuid2);
		try {
			sm.getSession(ahr);
		} catch (AgentMonitoringException e) {
			ame = e;
		}
		assertNull(ame);
		
		ame = null;
		
		// After release the old ID no longer matches, so a new session with a different ID is
		// issued.
		s.release();
		
		ahr = new AgentHeartbeatRequest(s.toString(), uuid);
		s = sm.getSession(ahr);
		assertFalse(ahr.getSessionId().equals(s.toString()));
	}
	
	public void testAgentReachableDc() {
		// Logs are cleared first so entries from earlier tests are not counted.
		mgr.dbOps().clearLogs();
		
		HeartbeatTestHelper hb = new HeartbeatTestHelper(svc, mgr);
		List<Item> items = Collections.emptyList();
		String remoteIp = "10.20.30.20";
		AgentEntry a = hb.discoverServer("me", remoteIp, 9999, items);
		 
		// This sets it up
		svc.missedHeartbeat(a);
		ServerEntry server = a.getServer();
		
		if (server != null){
			// A time just after the agent's own timestamp, e.g. 1000 ms becomes 1001 ms.
			Date future = new Date(a.getTimestamp().getTime() + 1);
			a.agentReachableDc("timed out", future);
		}
		
		// Half-second pause so work triggered above can finish before the logs are read back.
		ThreadUtil.sleep(500);
		
		// There should be NO log entries.
		String INFO = "" + LogLevel.INFO.getLogLevel();
		// Matches every entry whose level is not INFO; the level is compared in its numeric string
		// form.
		QueryFilters queryFilters = new QueryFilters (
			new QueryFilter[] { 
				new QueryFilter ("log_level", "!=", new String[] { INFO } ), 
			} 
		);
		
		PagingSelector paging = new PagingSelector();
		LogEntries logs = mgr.getLogContents(queryFilters, paging);
		
		// On failure the message lists the entries that were found.
		assertEquals (logs.toString(), 0, logs.foundRows().intValue());
	}

	public void testUpdateNic()  {
		// Rediscovering the same server must not duplicate the en0 card collected the first time.
		HeartbeatTestHelper hb = new HeartbeatTestHelper(svc, mgr);
		List<Item> items = Collections.emptyList();
		
		String remoteIp = "10.20.30.20";
		AgentEntry a = hb.discoverServer("me", remoteIp, 9999, items);
		hb.collectMasterData(a, remoteIp);
		NetworkCard nic = new NetworkCard(a, "en0");
		List<NetworkCard> list = a.listNics();
		
		assertEquals(1, list.size());
		TestUtil.assertContains(list, nic);
		
		hb.rediscoverServer(remoteIp, 9999, items, a);
		list = a.listNics();

		assertEquals(1, list.size());
		TestUtil.assertContains(list, nic);
		
 	}
	
	
	/**
	 * Once a missed heartbeat has dropped the agent's session, heartbeats that carry an old session
	 * ID get resync replies with new IDs and leave the session empty. A resync heartbeat carrying the
	 * latest ID gets the discovery tasks and binds a session with that ID.
	 */
	public void testSessionTimeoutForcesResync() {
		// DEBUG so the whole heartbeat exchange is logged for this end-to-end run.
		setLogLevels(LogLevel.DEBUG);
		HeartbeatTestHelper hb = new HeartbeatTestHelper(svc, mgr);
		UUID uuid = UUID.randomUUID();
		String remoteIp = "10.20.30.20";

		AgentHeartbeatRequest req = hb.newResynchHeartBeat("Luxor", uuid);
		AgentHeartbeatResponse resp = svc.heartbeat(req, remoteIp);
		
		String id1 = resp.getAgentId();
		// The second resync heartbeat presents the issued ID, which completes discovery and binds
		// session id1.
		req = hb.newResynchHeartBeat("Luxor", uuid, id1);
		resp = svc.heartbeat(req, remoteIp);
		
		AgentEntry ae = mgr.getAgent(uuid);
		assertNotNull(ae);
		Session session1 = ae.getSession();
		assertEquals(id1, session1.toString());
		
		// Drops the agent's session, as if its heartbeat had timed out.
		svc.missedHeartbeat(ae);
		
		// At this point, now things should be clean except for the topology.
		
		// Send a heartbeat.  This will cause a resync, so that the
		// agent can resend the topology.
		req = hb.newHeartBeatRequest(ae.getHostname(), ae.getUUID(), new Date(), null, id1);
		resp = svc.heartbeat(req, remoteIp);
		assertResyncResponse(resp);
		String id2 = resp.getAgentId();
		
		assertNull(ae.getSession());
		assertFalse(id1.equalsIgnoreCase(id2));
		
		// Send another heartbeat.  Use OLD session ID. Still get a resync
		req = hb.newHeartBeatRequest(ae.getHostname(), ae.getUUID(), new Date(), null, session1.toString());
		resp = svc.heartbeat(req, remoteIp);
		assertResyncResponse(resp);
		String id3 = resp.getAgentId();
		
		// Still NULL session
		assertNull(ae.getSession());
		assertFalse(id2.equalsIgnoreCase(id3));
		
		// The resync should have caused a session ID ...
		req = hb.newResynchHeartBeat(ae.getHostname(), uuid, id3);
		resp = svc.heartbeat(req, remoteIp);
		assertDiscoveryResponse(resp);
		
		// Assert that the session has the same ID as the last resync ID.
		assertTrue(ae.getSession().isSameId(id3));

	}

	public void testDiscoverServer() {
		String remoteAddress = "1.2.3.4";

		HeartbeatTestHelper hb = new HeartbeatTestHelper(svc, mgr);
		List<Item> items = Collections.emptyList();
		UUID uuid = UUID.randomUUID();
		
		// A first resync heartbeat without a session ID gets a resync reply carrying the ID to use
		// next.
		AgentHeartbeatRequest req = hb.newResynchHeartBeat("x", uuid);
		AgentHeartbeatResponse resp = svc.heartbeat(req, remoteAddress);
		
		assertResyncResponse(resp);
		
		// Now heartbeat with the correct session ID
		req = hb.newResynchHeartBeat("x", uuid, resp.getAgentId());
		resp = svc.heartbeat(req, remoteAddress);
		
		AgentEntry a = mgr.getAgent(uuid);
		assertDiscoveryResponse(resp);
		
		// Send a discovery request heartbeat
		req = hb.newDiscoveryHeartBeat(a, 3306, items);
		// The count is taken before sending so the wait can look for exactly one more processed
		// heartbeat.
		long before = mgr.getHeartBeatsProcessed();
		svc.heartbeat(req, remoteAddress);
		
		// Wait for the discovery heartbeat to be processed
		hb.waitForHeartbeatsToBeProcessed(before, 1);
	}
		
	public void testDuplicateUuidHeartbeat() {
		// A second hostname reusing an already discovered agent's UUID must be refused with
		// AgentMonitoringException.
		HeartbeatTestHelper hb = new HeartbeatTestHelper(svc, mgr);
		List<Item> items = Collections.emptyList();
		
		AgentEntry ae = hb.discoverServer("good", "1.2.3.4", 3306, items);
		
		AgentHeartbeatRequest req = hb.newResynchHeartBeat("bad", ae.getUUID());
		try {
			svc.heartbeat(req, "1.2.3.4");
			fail("expected duplicate uuid exception");
		} catch (AgentMonitoringException e) {
		}
	}

	public void testSimultaneousAck() {
		// Agents a1 and a2 share one UUID. Only an ack carrying the most recently issued ID is
		// accepted; any older ID earns a new resync ID and no agent is registered. Once a1 is
		// discovered, a2 is refused.
		String remoteAddress = "1.2.3.4";

		HeartbeatTestHelper hb = new HeartbeatTestHelper(svc, mgr);
		UUID uuid = UUID.randomUUID();
		
		AgentHeartbeatRequest req = hb.newResynchHeartBeat("a1", uuid);
		AgentHeartbeatResponse resp = svc.heartbeat(req, remoteAddress);

		String id1 = resp.getAgentId();
		assertResyncResponse(resp);
		
		req = hb.newResynchHeartBeat("a2", uuid);
		resp = svc.heartbeat(req, remoteAddress);

		String id2 = resp.getAgentId();
		
		req = hb.newResynchHeartBeat("a1", uuid, id1);
		resp = svc.heartbeat(req, remoteAddress);

		String id3 = resp.getAgentId();
		
		assertResyncResponse(resp);
		
		req = hb.newResynchHeartBeat("a2", uuid, id2);
		resp = svc.heartbeat(req, remoteAddress);
		assertResyncResponse(resp);
		
		String a2id = resp.getAgentId();
		
		// Neither ack carried the latest issued ID, so no agent exists for this UUID yet.
		assertNull(mgr.getAgent(uuid));
				
		req = hb.newResynchHeartBeat("a1", uuid, id3);
		resp = svc.heartbeat(req, remoteAddress);

		String id4 = resp.getAgentId();
		assertResyncResponse(resp);
		
		assertNull(mgr.getAgent(uuid));

		/*
		 * Now send with latest session ID.
		 */
		req = hb.newResynchHeartBeat("a1", uuid, id4);
		resp = svc.heartbeat(req, remoteAddress);
		assertDiscoveryResponse(resp);

		assertNotNull(mgr.getAgent(uuid));
		assertEquals(id4, mgr.getAgent(uuid).getSession().toString());
		
		
		// a2 heartbeat should be rejected
		req = hb.newResynchHeartBeat("a2", uuid, a2id);
		try {
			svc.heartbeat(req, remoteAddress);
			fail("expected duplicate uuid exception");
		} catch (AgentMonitoringException e) {
		}
	}

	/**
	 * A discovered agent is sent exactly these four tasks, in this order.
	 */
	private void assertDiscoveryResponse(AgentHeartbeatResponse resp) {
		AgentTaskResponse[] tasks = resp.getTasks();
		Assert.assertEquals(4, tasks.length);
		Assert.assertEquals(4, tasks.length);
		
		Assert.assertEquals("list_inventory", tasks[0].getCommand());
		Assert.assertEquals("list_osinfo", tasks[1].getCommand());
		Assert.assertEquals("list_known_data_items", tasks[2].getCommand());
		Assert.assertEquals("list_instances", tasks[3].getCommand());
	}
	
	/**
	 * A resync reply holds a single "resynchronize" task.
	 */
	private void assertResyncResponse(AgentHeartbeatResponse resp) {
		AgentTaskResponse[] tasks = resp.getTasks();
		Assert.assertEquals(1, tasks.length);
		Assert.assertEquals("resynchronize", tasks[0].getCommand());
	}

}
