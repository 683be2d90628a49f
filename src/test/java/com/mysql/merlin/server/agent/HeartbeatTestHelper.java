/*
 * Drives an AgentService through scripted heartbeat exchanges for tests by building
 * AgentHeartbeatRequest objects with canned tasks and asserting on the replies. discoverServer
 * runs the two-step resynchronize handshake, then rediscoverServer answers the four discovery
 * tasks. After that, collectMasterData and collectSlaveData send collect_data tasks. After each
 * send the helper waits through the nested BlockingListener and by polling the ApplicationService
 * heartbeat counter. Those checks expect exact totals, so other heartbeats must not be processed
 * by the same ApplicationService at the same time.
 */
package com.mysql.merlin.server.agent;

import com.mysql.etools.scratch.bo.HeartbeatTest;
import com.mysql.merlin.server.ApplicationService;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.collect.DCAgentDataXMLWrapper;
import com.mysql.merlin.server.collect.DCAgentDatumXMLWrapper;
import com.mysql.merlin.server.collect.Target;
import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.inventory.OperatingSystemXMLWrapper;
import com.mysql.merlin.server.inventory.ServerInventoryXMLWrapper;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.topology.DataCollectionListener;
import com.mysql.util.DateUtil;
import com.mysql.util.ThreadUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import junit.framework.Assert;

public class HeartbeatTestHelper {
    /**
     * Counts processCollect callbacks under its own monitor so a test thread can block in waitFor
     * until enough collection events arrive. One instance may be registered for several
     * attributes, and all of them add to the same count.
     */
    public static final class BlockingListener implements DataCollectionListener {
        private int called = 0;

        /**
         * notify wakes one waiting thread, which then rechecks the count in waitFor's loop.
         */
        public synchronized void processCollect(DCScheduleEntry s, Datum d) {
            called++;
            notify();
        }

        synchronized void waitFor(int count) {
            // there's a potential for an infinite wait here so will
            // throw exceptions after one second
            int timeOut = 1000;
            while (called < count) {
                try {
                    long time = System.currentTimeMillis();
                    wait(timeOut);
                    time = System.currentTimeMillis() - time;
                    // Only a wait that used the whole 1000 ms counts as a timeout. An earlier
                    // wakeup loops back to recheck called, so the total wait can exceed one second
                    // when events trickle in under a second apart.
                    if (time >= timeOut) throw new RuntimeException("didn't receive DC event in time");
                } catch (InterruptedException e) {
                    // An interrupt is rethrown unchecked, which fails the calling test.
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(BlockingListener.class.getName());
            sb.append(" called:").append(called);
            return sb.toString();
        }
    }

    /**
     * Receives every heartbeat request this helper builds.
     */
    private final AgentService svc;

    /**
     * Used to look agents up by UUID and to read the count of processed heartbeats.
     */
    private final ApplicationService mgr;

    HeartbeatTestHelper(AgentService svc, ApplicationService mgr) {
        this.svc = svc;
        this.mgr = mgr;
    }

    /**
     * A fresh random UUID makes this an unknown agent. The first heartbeat, sent with session
     * "-1", must be answered by exactly one resynchronize task. The second must be answered by
     * four discovery tasks in a fixed order.
     */
    public AgentEntry discoverServer(String hostname, String remoteAddress, int port, List<Item> items) {
        UUID uuid = UUID.randomUUID();

        AgentHeartbeatRequest req = newResynchHeartBeat(hostname, uuid);
        AgentHeartbeatResponse resp = svc.heartbeat(req, remoteAddress);
        AgentTaskResponse[] tasks = resp.getTasks();
        Assert.assertEquals(1, tasks.length);
        Assert.assertEquals("resynchronize", tasks[0].getCommand());

        // The agent id from the first reply becomes the session id of the second request.
        req = newResynchHeartBeat(hostname, uuid, resp.getAgentId());
        resp = svc.heartbeat(req, remoteAddress);
        tasks = resp.getTasks();
        // should have tasks for get inventory, get osinfo and get known items
        // and the tasks for get running instances
        Assert.assertEquals(4, tasks.length);
        Assert.assertEquals("list_inventory", tasks[0].getCommand());
        Assert.assertEquals("list_osinfo", tasks[1].getCommand());
        Assert.assertEquals("list_known_data_items", tasks[2].getCommand());
        Assert.assertEquals("list_instances", tasks[3].getCommand());

        // The agent registered by the handshake must be found here, because a null entry would
        // throw in rediscoverServer when its hostname is read.
        AgentEntry ae = mgr.getAgent(uuid);
        rediscoverServer(remoteAddress, port, items, ae);
        return ae;
    }

    public void rediscoverServer(String remoteAddress, int port, List<Item> items, AgentEntry ae) {
        AgentHeartbeatRequest ahr = newDiscoveryHeartBeat(ae, port, items);
        // The counter is read before sending so the wait afterwards expects exactly one more
        // processed heartbeat.
        long before = mgr.getHeartBeatsProcessed();
        svc.heartbeat(ahr, remoteAddress);
        waitForHeartbeatsToBeProcessed(before, 1);
    }

    /**
     * Hostname, UUID and session all come from the agent entry, and getSession must not be null
     * because toString is called on it.
     */
    AgentHeartbeatRequest newHeartBeatRequest(AgentEntry agent, AgentTasksRequest tasks, Date date) {
        return newHeartBeatRequest(agent.getHostname(), agent.getUUID(), date, tasks, agent.getSession()
                .toString());
    }

    AgentHeartbeatRequest newHeartBeatRequest(String name, UUID uuid, Date date, AgentTasksRequest tasks,
            String session) {
        AgentHeartbeatRequest req = new AgentHeartbeatRequest();
        // A null session becomes "-1", which is how discoverServer's first heartbeat goes out
        // before the agent has an id.
        String sessionId = session != null ? session : "-1";
        req.setSessionId(sessionId);
        req.setAgentUtc(DateUtil.toString(date));
        req.setHostname(name);
        req.setVersion("1.2");
        req.setShutdown(false);
        req.setTasks(tasks);
        req.setUUID(uuid);
        return req;
    }

    /**
     * Builds replies to the four discovery tasks, all stamped with one date. They are sent in a
     * different order from the one in which discoverServer saw the server list them.
     */
    AgentHeartbeatRequest newDiscoveryHeartBeat(AgentEntry ae, int port, List<Item> items) {
        Date date = new Date();

        AgentTaskRequest knownItemsTask = HeartbeatTest.newKnownItemsTask(items, date);

        // fake it out with a list instances that is limited to nics
        AgentTaskRequest listInstancesTask = newListInstancesTask(date);

        // fake os info;
        AgentTaskRequest listOsInfoTask = newListOsInfoTask(date);

        AgentTaskRequest listInventoryTask = newInventoryTask(date, port);

        AgentTasksRequest tasks = new AgentTasksRequest();
        tasks.setTasks(new AgentTaskRequest[] { listInstancesTask, knownItemsTask, listOsInfoTask,
                listInventoryTask });
        return newHeartBeatRequest(ae, tasks, date);
    }

    private AgentTaskRequest newListOsInfoTask(Date date) {
        AgentTaskRequest listOsInfoTask = new AgentTaskRequest();
        listOsInfoTask.setCommand("list_osinfo");
        // Every task built in this class except resynchronize uses task id 1.
        listOsInfoTask.setTaskId(1);
        listOsInfoTask.setUtc(date);
        OperatingSystemXMLWrapper osInfo = new OperatingSystemXMLWrapper();
        osInfo.setCpu("Intel");
        osInfo.setDisk("92 GB");
        osInfo.setMemory("2 GB");
        osInfo.setName("Mac OS X Tiger");
        osInfo.setVersion("MacOSX 10.4.10");
        listOsInfoTask.setOperatingSystem(osInfo);
        return listOsInfoTask;
    }

    private AgentTaskRequest newInventoryTask(Date date, int port) {
        AgentTaskRequest task = new AgentTaskRequest();
        task.setCommand("list_inventory");
        task.setTaskId(1);
        task.setUtc(date);
        ServerInventoryXMLWrapper inventory = new ServerInventoryXMLWrapper();
        inventory.setHostname("127.0.0.1");
        // The port is sent as text and also serves as the server id, so port 3306 gives port
        // "3306" and server id 3306, and servers on different ports get distinct ids.
        inventory.setPort("" + port);
        inventory.setVersion("5.0.42-enterprise-log");
        inventory.setServerId(port);
        task.setInventory(inventory);
        return task;
    }

    private AgentTaskRequest newListInstancesTask(Date date) {
        AgentTaskRequest listInstancesTask;
        listInstancesTask = new AgentTaskRequest();
        listInstancesTask.setCommand("list_instances");
        listInstancesTask.setTaskId(1);
        listInstancesTask.setUtc(date);
        // Reports a single os/net type with instances lo0 and en0. en0 is the interface whose
        // address collectMasterData and collectSlaveData later send.
        Inventory.Type nics = HeartbeatTest.newInvetoryItem("os", "net", "lo0", "en0");
        Inventory.Type[] types = { nics };
        Inventory inv = new Inventory(types);
        listInstancesTask.setInventory(inv);
        return listInstancesTask;
    }

    public AgentHeartbeatRequest newResynchHeartBeat(String name, UUID uuid) {
        return newResynchHeartBeat(name, uuid, null);
    }

    public AgentHeartbeatRequest newResynchHeartBeat(String name, UUID uuid, String session) {
        Date date = new Date();
        AgentTaskRequest task = new AgentTaskRequest();
        task.setCommand("resynchronize");
        task.setUtc(date);
        task.setHeartbeatInterval(1);
        AgentTasksRequest tasks = new AgentTasksRequest();
        tasks.setTasks(new AgentTaskRequest[] { task });
        return newHeartBeatRequest(name, uuid, date, tasks, session);
    }

    /**
     * Wraps one datum for namespace/type/instance/attribute with the given string value,
     * timestamped from the same date as the task. The Target's second argument is left null.
     */
    AgentTaskRequest newCollectDataTask(Date date, String namespace, String type, String instance,
            String attribute, String value) {
        AgentTaskRequest task = new AgentTaskRequest();
        task.setCommand("collect_data");
        task.setTaskId(1);
        task.setUtc(date);
        String utcString = DateUtil.toString(date);
        Target target = new Target(namespace, null, type, instance, attribute);
        DCAgentDatumXMLWrapper[] datums = new DCAgentDatumXMLWrapper[] { new DCAgentDatumXMLWrapper(target, value,
                null, utcString) };
        DCAgentDataXMLWrapper dcad = new DCAgentDataXMLWrapper(datums);
        task.setDataCollection(dcad);
        return task;
    }

    /**
     * The listener is registered on three replication attributes before the heartbeat is sent, so
     * events delivered during processing are not missed. waitFor(3) returns once three events have
     * been counted, and the heartbeat counter must then rise by exactly two.
     */
    public void collectSlaveData(AgentEntry slave, String slaveIp, String masterIp, int masterPort) {
        AgentHeartbeatRequest ahr = newSlaveDataTask(slave, slaveIp, masterIp, masterPort);

        ServerEntry server = slave.getServer();
        BlockingListener bl = new BlockingListener();
        server.addListener("Master_ip", bl);
        server.addListener("Master_Host", bl);
        server.addListener("Master_Port", bl);

        long before = mgr.getHeartBeatsProcessed();
        svc.heartbeat(ahr, slaveIp);
        bl.waitFor(3);
        waitForHeartbeatsToBeProcessed(before, 2);
    }

    /**
     * Polls up to 20 times, 250 ms apart, for about five seconds in all, until the counter equals
     * before + count exactly. Overshooting fails just like falling short: with before 10 and count
     * 2, the check passes only if some poll reads 12.
     */
    void waitForHeartbeatsToBeProcessed(long before, int count) {
        boolean processed = false;
        for (int i = 0; !processed && i < 20; i++) {
            if (before + count == mgr.getHeartBeatsProcessed()) {
                processed = true;
                break;
            }
            // poll until the expected number of heartbeats has been processed
            ThreadUtil.sleepNoThrow(250, mgr);
        }
        // Fails the test when no poll saw the exact target.
        Assert.assertTrue(processed);
    }

    public void collectMasterData(AgentEntry master, String masterIp) {
        AgentHeartbeatRequest ahr = newMasterDataTask(master, masterIp);

        ServerEntry server = master.getServer();
        BlockingListener bl = new BlockingListener();
        // The listener watches only os/net/en0/address, the one datum the master heartbeat
        // carries, so waitFor(1) is enough before checking for a counter rise of two.
        server.addListener("os", "net", "en0", "address", bl);
        long before = mgr.getHeartBeatsProcessed();
        svc.heartbeat(ahr, masterIp);
        bl.waitFor(1);
        waitForHeartbeatsToBeProcessed(before, 2);
    }

    private AgentHeartbeatRequest newMasterDataTask(AgentEntry master, String masterIp) {
        Date date = new Date();

        AgentTaskRequest en0Addr = newCollectDataTask(date, "os", "net", "en0", "address", masterIp);

        AgentTasksRequest tasks = new AgentTasksRequest();
        tasks.setTasks(new AgentTaskRequest[] { en0Addr });
        return newHeartBeatRequest(master, tasks, date);
    }

    private AgentHeartbeatRequest newSlaveDataTask(AgentEntry slave, String slaveIp, String masterIp,
            int master_port) {
        Date date = new Date();

        // The slave reports its own en0 address plus the master ip, host and port as
        // mysql/server/local attributes, and ip and host both carry masterIp.
        AgentTaskRequest en0Addr = newCollectDataTask(date, "os", "net", "en0", "address", slaveIp);
        AgentTaskRequest masterIpTask = newCollectDataTask(date, "mysql", "server", "local", "Master_ip",
                masterIp);
        AgentTaskRequest masterHostTask = newCollectDataTask(date, "mysql", "server", "local", "Master_Host",
                masterIp);
        AgentTaskRequest masterPortTask = newCollectDataTask(date, "mysql", "server", "local", "Master_Port",
                master_port + "");
        // The port task goes before the ip and host tasks, and getTasksRequest keeps the order
        // given.
        AgentTasksRequest tasks = getTasksRequest(en0Addr, masterPortTask, masterIpTask, masterHostTask);
        return newHeartBeatRequest(slave, tasks, date);
    }

    /**
     * The varargs array is handed straight to setTasks.
     */
    private AgentTasksRequest getTasksRequest(AgentTaskRequest... taskList) {
        AgentTasksRequest tasks = new AgentTasksRequest();
        tasks.setTasks(taskList);
        return tasks;
    }
}
