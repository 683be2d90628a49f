/*
 * Drives heartbeat handling end to end. setUp builds a container, a persistence from the helper
 * and an initialised Manager, and each test sends requests built by the private helpers, then
 * polls the Manager until the asynchronous write or alarm evaluation shows a result. heartbeat
 * wraps any number of tasks under one fixed agent identity. discover answers the inventory and
 * known-items jobs, and collect builds three collected values for the server named localhost.
 * tearDown shuts the Manager down before the helper releases storage.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.bo.rule.Alarm;
import com.mysql.etools.scratch.bo.rule.AlarmFilter;
import com.mysql.etools.scratch.bo.rule.AlarmLevel;
import com.mysql.etools.scratch.pom.hib.HibPersistenceTestHelper;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.agent.AgentHeartbeatRequest;
import com.mysql.merlin.server.agent.AgentHeartbeatResponse;
import com.mysql.merlin.server.agent.AgentTaskRequest;
import com.mysql.merlin.server.agent.AgentTaskResponse;
import com.mysql.merlin.server.agent.AgentTasksRequest;
import com.mysql.merlin.server.agent.Inventory;
import com.mysql.merlin.server.collect.DCAgentDataXMLWrapper;
import com.mysql.merlin.server.collect.DCAgentDatumXMLWrapper;
import com.mysql.merlin.server.collect.Target;
import com.mysql.merlin.server.db.TestContainer;
import com.mysql.util.DateUtil;
import com.mysql.util.Str;
import com.mysql.util.jdbctemplate.TestLog;

import java.util.Date;
import java.util.UUID;

import junit.framework.TestCase;

/**
 * The heartbeat path of the server started with -DtestNewHeartbeat=true: a Manager over
 * HibPersistence, started with its bundled rules, takes the agent's heartbeats through a
 * HeartbeatAcceptor. Collected values are written by the Manager's writer thread.
 */
public class HibHeartbeatTest extends TestCase {
    /**
     * Every heartbeat and the direct registerAgent call use this one UUID, so all of them refer to
     * the same agent.
     */
    private final UUID uuid = UUID.fromString("ffffffff-0000-0001-0001-ffffffffffff");
    private HibPersistenceTestHelper helper;
    private Manager manager;
    private HeartbeatAcceptor ha;

    @Override
    protected void setUp() {
        TestContainer rc = new TestContainer();
        rc.setStr(new Str());
        rc.setNLS(NLS.getInstance());
        rc.setLog(new TestLog());
        helper = new HibPersistenceTestHelper();
        manager = new Manager(helper.newPersistence(rc), rc);
        // The Manager is initialised before the acceptor is built, so the first heartbeat already
        // meets a started Manager.
        manager.init();
        ha = new HeartbeatAcceptor(manager);
    }

    @Override
    protected void tearDown() throws InterruptedException {
        try {
            manager.shutdown();
            // the writer finishes its last job before the connections close
            Thread.sleep(500);
        } finally {
            // This runs in finally, so storage is released even when shutdown or the sleep throws.
            helper.tearDown();
        }
    }

    public void testHeartbeatsStoreInventoryAndData() throws InterruptedException {
        AgentTaskRequest resync = new AgentTaskRequest();
        resync.setCommand("resynchronize");
        // A resynchronize task is expected to be answered first with a list_instances job.
        assertEquals("list_instances", heartbeat(resync).getTasks()[0].getCommand());
        // the rule and the graph of the bundle each collect three attributes of the new server
        AgentTaskResponse[] tasks = discover();
        assertEquals(6, tasks.length);
        assertEquals("collect_data", tasks[0].getCommand());

        // The values are stored by the writer thread, so the result has to be polled rather than
        // read straight away.
        heartbeat(collect("1", "Lost connection"));
        assertEquals("Lost connection", waitForValue("server.last_error"));
    }

    public void testUnreachableServerRaisesCriticalAlarm() throws InterruptedException {
        // The agent is registered directly instead of through a resynchronize heartbeat before
        // discovery.
        manager.registerAgent("agent", uuid, "1.2");
        discover();
        // Both reachable and connected are sent as "0" with an error text, and the alarm is
        // expected to become CRITICAL once it is evaluated.
        heartbeat(collect("0", "Can't connect"));
        assertEquals(AlarmLevel.CRITICAL, waitForEvaluation().getCurrentAlarmLevel());
    }

    private AgentTaskResponse[] discover() {
        Date now = new Date();
        AgentTaskRequest instances = new AgentTaskRequest();
        instances.setCommand("list_instances");
        instances.setUtc(now);
        instances.setInventory(new Inventory(new Inventory.Type[] {
                HeartbeatTest.newInvetoryItem("mysql", "server", "localhost") }));
        AgentTaskRequest items = HeartbeatTest.newKnownItemsTask(
                manager.loadDefaultResources().getItems(), now);
        // Both tasks travel in one heartbeat, and the tasks returned are the ones scheduled for
        // the newly found server.
        return heartbeat(instances, items).getTasks();
    }

    private AgentTaskRequest collect(String reachable, String lastError) {
        // Each row holds an attribute name and its value. All three target the same localhost
        // server, and the reachable value is reused for server.connected.
        String[][] values = { { "server.reachable", reachable },
                { "server.last_error", lastError }, { "server.connected", reachable } };
        DCAgentDatumXMLWrapper[] datums = new DCAgentDatumXMLWrapper[values.length];
        for (int i = 0; i < values.length; i++) {
            Target target = new Target("mysql", "local", "server", "localhost", values[i][0]);
            datums[i] = new DCAgentDatumXMLWrapper(target, values[i][1], null, null);
        }
        AgentTaskRequest task = new AgentTaskRequest();
        task.setCommand("collect_data");
        task.setUtc(new Date());
        task.setDataCollection(new DCAgentDataXMLWrapper(datums));
        return task;
    }

    private AgentHeartbeatResponse heartbeat(AgentTaskRequest... tasks) {
        AgentHeartbeatRequest req = new AgentHeartbeatRequest();
        req.setSessionId("-1");
        req.setAgentUtc(DateUtil.toString(new Date()));
        req.setHostname("agent");
        req.setVersion("1.2");
        req.setUUID(uuid);
        AgentTasksRequest atr = new AgentTasksRequest();
        atr.setTasks(tasks);
        req.setTasks(atr);
        return ha.acceptHeartbeat(req, "127.0.0.1");
    }

    private String waitForValue(String attribute) throws InterruptedException {
        // Any RuntimeException is retried after a 50 ms sleep. The failure at i == 100, the 101st
        // try, is rethrown, so the wait lasts at most about 5 seconds.
        for (int i = 0;; i++) {
            try {
                return manager.getServer("localhost").getInstance().getStringAttribute(attribute);
            } catch (RuntimeException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    private Alarm waitForEvaluation() throws InterruptedException {
        Alarm alarm = null;
        // The loop polls at most 100 times, 50 ms apart, and on timeout returns the last alarm
        // seen instead of throwing. Only the first alarm the filter returns is checked, and an
        // empty alarm list throws at once.
        for (int i = 0; i < 100; i++) {
            alarm = manager.getAlarms(new AlarmFilter()).alarms.iterator().next();
            if (alarm.getCurrentAlarmLevel() != AlarmLevel.UNKNOWN) {
                break;
            }
            Thread.sleep(50);
        }
        return alarm;
    }
}
