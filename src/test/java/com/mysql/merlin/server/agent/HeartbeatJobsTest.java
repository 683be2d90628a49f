/*
 * Feeds agent payloads and the missed heartbeat pass to the application's AgentService. setUp
 * reaches the service through the service manager and wraps it, with the test manager, in a
 * HeartbeatTestHelper. Each test first has the helper discover a server for a new agent. One test
 * then hands an XML payload to HeartBeatCommandProcessor as the servlet would; the other lets the
 * agent fall silent and runs the missed heartbeat check.
 */
package com.mysql.merlin.server.agent;

import com.mysql.etools.ApplicationFactory;
import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.merlin.server.ServiceMgrServices;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.util.DateUtil;
import com.mysql.util.ThreadUtil;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Agent task results and missed heartbeats, fed to the service the way the heartbeat servlet
 * does.
 */
public class HeartbeatJobsTest extends MerlinServiceTestCase {
	private static final String IP = "10.20.30.40";
	private AgentService svc;
	private HeartbeatTestHelper hb;
	/**
	 * An empty list means discovery announces no data items; the inventory payload supplies them
	 * later.
	 */
	private List<Item> items = Collections.emptyList();

	protected void setUp() throws Exception {
		super.setUp();
		// The cast is needed to reach getServiceMgr, which the plain application service does not
		// expose.
		svc = ((ServiceMgrServices)ApplicationFactory.getApplicationService()).getServiceMgr().getAgentService();
		hb = new HeartbeatTestHelper(svc, mgr);
	}

	/**
	 * An agent payload carrying inventory, OS info and known items is stored.
	 */
	public void testInventoryPayload() throws Exception {
		AgentEntry ae = hb.discoverServer("inv", IP, 9999, items);
		// The payload echoes the session and UUID from discovery in agentId and uuid, and names
		// port 9999 as at discovery; it carries one task each for inventory, OS info and known
		// items.
		String xml = "<doc><tasks>"
			+ "<task><command>list_inventory</command><server><hostname>127.0.0.1</hostname><port>9999</port>"
			+ "<version>5.0.42</version><databases><database><name>shop</name><tables>"
			+ "<table><name>orders</name></table></tables></database></databases></server></task>"
			+ "<task><command>list_osinfo</command><operatingSystem><name>Linux</name><version>2.6</version>"
			+ "<cpu>x86</cpu><memory>2 GB</memory><disk>9 GB</disk></operatingSystem></task>"
			+ "<task><command>list_known_data_items</command><items><itemList><nameSpace>mysql</nameSpace>"
			+ "<className>server</className><attribName>Uptime</attribName><attribType>INTEGER</attribType>"
			+ "</itemList><itemList><itemId>-1</itemId><nameSpace>os</nameSpace><className>disk</className><attribName>fresh</attribName>"
			+ "<attribType>INTEGER</attribType></itemList></items></task></tasks>"
			+ "<agentUtc>" + DateUtil.toString(new Date()) + "</agentUtc><agentId>" + ae.getSession() + "</agentId>"
			+ "<hostname>inv</hostname><uuid>" + ae.getUUID() + "</uuid><version>1.2</version></doc>";
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("payload", xml);
		// The remote address goes in as a parameter under this key and matches the IP used at
		// discovery.
		parms.put("ServletRemoteAddr", IP);
		// The assertions right after rely on the payload being stored by the time processRequest
		// returns.
		new HeartBeatCommandProcessor(svc, svc.rc).processRequest(null, parms);

		ServerEntry server = ae.getServer();
		// One database with one table is listed as "database.table".
		assertEquals(Collections.singletonList("shop.orders"), server.listDatabasesAndTables());
		assertEquals("Linux", mgr.dbOps().getOSInfo(ae).getOsName());
		assertTrue(server.isSupported(server.getItem("mysql", "server", "Uptime")));
		// an item new to the server, with the agent's id -1, is known too
		assertTrue(server.isSupported(server.getItem("os", "disk", "fresh")));
	}

	/**
	 * An agent silent past interval times threshold loses its session and is recorded as timed out.
	 */
	public void testMissedHeartbeat() {
		AgentEntry ae = hb.discoverServer("quiet", IP, 9999, items);
		// the resync heartbeat set a one second interval
		ae.setMonitorThreshold(1);
		// With a one second interval and a threshold of 1 the agent is late after 1 s; sleeping
		// 2.1 s leaves a margin.
		ThreadUtil.sleep(2100);
		// Recording the timeout is counted as a processed heartbeat, so the count is taken first
		// and one more is awaited below.
		long before = mgr.getHeartBeatsProcessed();
		svc.processForMissedHeartbeats();
		// The session is dropped during the call itself, before the timeout is recorded.
		assertNull(ae.getSession());
		hb.waitForHeartbeatsToBeProcessed(before, 1);
		ServerEntry server = ae.getServer();
		Item reachable = server.getItem("mysql", "server", AgentEntry.AGENT_REACHABLE_ATTRIB_NAME);
		// The timeout is written as the reachable attribute's last value for instance "local".
		assertEquals("timed out", server.getLastKnownCollectedValue(reachable, "local").getValue());
	}
}
