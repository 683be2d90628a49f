/*
 * Tests the agent's heartbeat loop against the server in one process. An anonymous Agent overrides
 * postHeartbeat to hand each payload to a HeartBeatCommandProcessor, and the test then polls the
 * database until the agent's server, OS info and known item appear, and later a collected value.
 * The agent is cancelled in finally, so its loop does not outlive the test, even when an assertion
 * fails.
 */
package com.mysql.merlin.agent;

import com.mysql.merlin.server.CommandProcessor;
import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.merlin.server.ServiceMgr;
import com.mysql.merlin.server.ServiceMgrServices;
import com.mysql.merlin.server.agent.HeartBeatCommandProcessor;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.inventory.dao.OSInfoEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.util.Interval;
import com.mysql.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Runs the agent's own heartbeat loop with its post handed to the processor the heartbeat servlet
 * builds, behind the servlet's licence check.
 */
public class AgentTest extends MerlinServiceTestCase {

	public void testHeartbeatRoundTrip() throws Exception {
		ServiceMgr svcMgr = ((ServiceMgrServices) mgr).getServiceMgr();
		final CommandProcessor processor = new HeartBeatCommandProcessor(svcMgr.getAgentService(), svcMgr);
		Agent agent = new Agent("agent.props") {
			// The payload and a loopback remote address are passed as parameters with no user. Any
			// checked exception from the processor is rethrown unchecked.
			String postHeartbeat(String payload) {
				Map<String, String> parms = new HashMap<String, String>();
				parms.put("payload", payload);
				parms.put("ServletRemoteAddr", "127.0.0.1");
				try {
					return (String) processor.processRequest(null, parms);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		try {
			// registration, then the answers of the inventory, OS info and known items jobs
			UUID uuid = new AgentConfig("agent.props").getAgentUUID();
			AgentEntry ae = null;
			ServerEntry server = null;
			OSInfoEntry os = null;
			Item cpu = null;
			// Polls up to 100 times, 200 ms apart (about 20 seconds), until all three are found.
			// The server and OS info are looked up only once the agent entry exists.
			for (int i = 0; i < 100 && (server == null || os == null || cpu == null); i++) {
				ThreadUtil.sleep(200);
				ae = mgr.getAgent(uuid);
				server = ae == null ? null : mgr.dbOps().getServerByAgent(ae.getAgentId());
				os = ae == null ? null : mgr.dbOps().getOSInfo(ae);
				cpu = mgr.dbOps().getDataCollectItem("Application", "Cpu", "CpuPercent");
			}
			assertNotNull(server);
			assertEquals(13306, server.getPort());
			assertTrue(os.getOsMemory(), os.getOsMemory().endsWith(" MB"));
			assertNotNull(cpu);

			// a collection scheduled on the server reaches the agent, and its value comes back
			server.schedule(cpu, Interval.ONE_MINUTE_INTERVAL, "java", null);
			Datum datum = null;
			// The same 100-try, 200 ms poll, here waiting for the last value collected on the java
			// instance after scheduling.
			for (int i = 0; i < 100 && datum == null; i++) {
				ThreadUtil.sleep(200);
				datum = mgr.dbOps().getLastKnownCollectedValue(server, cpu, "java");
			}
			assertNotNull(datum);
			assertNotNull(datum.getValue());
		} finally {
			agent.cancel();
		}
	}
}
