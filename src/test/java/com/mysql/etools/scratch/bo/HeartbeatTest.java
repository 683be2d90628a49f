/*
 * Tests how the manager answers agent heartbeats. Each test builds heartbeat requests by hand,
 * passes them to a HeartbeatAcceptor, and checks the tasks sent back and the agents, servers,
 * groups, types and instance values left in the manager. setUp gives every test a fresh Manager
 * over in-memory persistence, and tearDown shuts it down. The request builders all read the shared
 * uuid, agentName and agentVersion fields, so every request in a test names the same agent. The
 * flows tested are a resynchronize heartbeat, a discovery heartbeat carrying the agent's inventory
 * and known items, and collect_data heartbeats carrying values.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.DcSchedule;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.LongCounter;
import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.RuleSchedule;
import com.mysql.etools.scratch.pom.Type;
import com.mysql.etools.scratch.pom.mem.MemoryPersistence;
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
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.db.TestContainer;
import com.mysql.util.DateUtil;
import com.mysql.util.Interval;
import com.mysql.util.Str;
import com.mysql.util.jdbctemplate.TestLog;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import junit.framework.TestCase;

public class HeartbeatTest extends TestCase {
    private String cpuName = "Intel Core Duo";
    private long cpuCacheSize = 2048L;
    /**
     * Sent as the cpu_sys value, which testCollectDataFromAgent expects to need two samples before
     * it can be read.
     */
    private long cpuSys = Long.MAX_VALUE;
    private double cpuTemp = 59.3;
    /**
     * Sent as the cpu_fake value, which, like cpu_sys, cannot be read after one sample and reads
     * 0.0 after a second identical one.
     */
    private double cpuFake = 1e-200;
    private String agentName = "Hallor";
    private String agentVersion = "1.2.0.5000";
    private Agent agent;

    private Manager manager;
    private UUID uuid;

    @Override
    protected void setUp() {
        // A fixed UUID lets registerAgent calls and every built request refer to the same agent.
        uuid = UUID.fromString("ffffffff-0000-0001-0001-ffffffffffff");
        Persistence persistence = new MemoryPersistence();
        TestContainer rc = new TestContainer();
        rc.setStr(new Str());
        rc.setNLS(NLS.getInstance());
        rc.setLog(new TestLog());
        manager = new Manager(persistence, rc);
    }

    @Override
    protected void tearDown() {
        // Tests that restart the manager reassign this field, so the manager shut down here is the
        // last one created.
        manager.shutdown();
    }

    /**
     * An agent the manager has not seen sends resynchronize; it must be registered from the
     * request's hostname, version and UUID, and asked for list_instances and then
     * list_known_data_items, in that order.
     */
    public void testResynchHeartBeatFromAgent() {
        AgentHeartbeatRequest hbReq = newResynchHeartBeat();
        HeartbeatAcceptor ha = new HeartbeatAcceptor(manager);
        AgentHeartbeatResponse hbResp = ha.acceptHeartbeat(hbReq, "127.0.0.1");
        assertTrue(manager.hasAgent(hbReq.getUUID()));
        agent = manager.getAgent(hbReq.getUUID());
        assertEquals(agentName, agent.getName());
        assertEquals(agentVersion, agent.getVersion());
        assertEquals(uuid, agent.getUuid());
        AgentTaskResponse[] tasks = hbResp.getTasks();
        assertEquals(2, tasks.length);
        assertEquals("list_instances", tasks[0].getCommand());
        assertEquals("list_known_data_items", tasks[1].getCommand());
    }

    public void testResynchFromExistingAgentWithDataCollections() {
        ResourceLoader res = manager.loadDefaultResources();
        manager.importTypes(res.getItems(), true);
        // Only the first default rule is imported; the three tasks checked in doDiscovery depend
        // on this setup.
        manager.ruleManager().importRules(res.getRules().subList(0, 1));
        HeartbeatAcceptor ha = new HeartbeatAcceptor(manager);
        // Running the same cycle three times checks that a repeated resynchronize gives the same
        // task counts each time.
        doDiscovery(ha);
        doDiscovery(ha);
        doDiscovery(ha);
    }

    /**
     * Runs one discovery cycle: a resynchronize (two tasks expected), then a discovery heartbeat
     * (three tasks expected, the first collect_data), then an empty heartbeat that must get no
     * tasks back.
     */
    private void doDiscovery(HeartbeatAcceptor ha) {
        AgentHeartbeatRequest hbReq = newResynchHeartBeat();
        AgentHeartbeatResponse hbResp = ha.acceptHeartbeat(hbReq, "127.0.0.1");
        agent = manager.getAgent(hbReq.getUUID());
        AgentTaskResponse[] tasks = hbResp.getTasks();
        assertEquals(2, tasks.length);
        assertEquals("list_instances", tasks[0].getCommand());
        assertEquals("list_known_data_items", tasks[1].getCommand());
        tasks = ha.acceptHeartbeat(newDiscoveryHeartBeat(), "127.0.0.1").getTasks();
        assertEquals(3, tasks.length);
        //simplified check
        assertEquals("collect_data", tasks[0].getCommand());
        hbResp = ha.acceptHeartbeat(newEmptyHeartbeat(), "127.0.0.1");
        tasks = hbResp.getTasks();
        assertEquals(0, tasks.length);
    }

    /**
     * Imports two mysql.server attributes, seconds_behind_master with counter false and
     * Com_show_databases with counter true, before registering the agent and sending discovery.
     */
    public void testSecondHeartBeatFromAgent() {
        Item item = new Item();
        item.setAttribType("INTEGER");
        item.setNameSpace("mysql");
        item.setClassName("server");
        item.setAttribName("seconds_behind_master");
        item.setCounter(false);
        manager.importTypes(Collections.singletonList(item), true);
        item = new Item();
        item.setAttribType("INTEGER");
        item.setNameSpace("mysql");
        item.setClassName("server");
        item.setAttribName("Com_show_databases");
        item.setCounter(true);
        manager.importTypes(Collections.singletonList(item), true);
        manager.registerAgent(agentName, uuid, agentVersion);
        AgentHeartbeatRequest hbReq = newDiscoveryHeartBeat();
        HeartbeatAcceptor ha = new HeartbeatAcceptor(manager);
        AgentHeartbeatResponse hbResp = ha.acceptHeartbeat(hbReq, "127.0.0.1");
        AgentTaskResponse[] tasks = hbResp.getTasks();
        assertEquals(0, tasks.length);  // no recollection needed
        //simplified checking
        this.agent = manager.getAgent(hbReq.getUUID());
        assertNotNull(agent);
        Collection<Server> serverList = agent.getServers();
        assertEquals(1, serverList.size());
        Server server = serverList.iterator().next();
        assertSame(server, manager.getServer(server.getId()));
        assertSame(server, manager.getServer(server.getName()));
        assertSame(agent, server.getAgent());
        //validate default group
        Group group = manager.getDefaultGroup();
        Collection<Server> servers = group.getServers();
        assertEquals(1, servers.size());
        assertSame(server, servers.iterator().next());
        //validate instance
        InventoryObject inv = server.getInstance();
        // getTestItems reports Com_show_databases but not seconds_behind_master, so only the first
        // may be supported on the instance.
        assertTrue(inv.isSupported("Com_show_databases"));
        assertFalse(inv.isSupported("seconds_behind_master"));
        // The name is looked up in lower case here. A LongCounter is expected even though the
        // discovery item passes false for Com_show_databases, so the counter flag given to
        // importTypes is the one kept.
        Attribute attr = inv.getType().getAttribute("com_show_databases");
        assertEquals(LongCounter.class, attr.getValueType());
        // os.disk freespace was never imported; it comes only from the discovery items, as
        // INTEGER, which must map to Long.
        Type type = manager.persistence().getType("os", "disk");
        assertEquals(Long.class, type.getAttribute("freespace").getValueType());
    }

    /**
     * A discovered server is stored in the default group, so a restarted manager finds it there.
     */
    public void testDefaultGroupAfterRestart() {
        manager.registerAgent(agentName, uuid, agentVersion);
        new HeartbeatAcceptor(manager).acceptHeartbeat(newDiscoveryHeartBeat(), "127.0.0.1");
        Persistence db = manager.persistence();
        // The persistence and the container are taken from the old manager and reused, so the new
        // Manager has to rebuild its default group from stored state.
        manager.shutdown();
        manager = new Manager(db, manager.rc());
        assertEquals(1, manager.getDefaultGroup().getServers().size());
    }

    /**
     * A localhost mysql.server instance is adopted under the agent before the restart, so
     * discovery after the restart must reuse the stored server rather than create a new one.
     */
    public void testSecondListInstances() {
        Persistence db = manager.persistence();
        agent = manager.registerAgent(agentName, uuid, agentVersion);
        InventoryObject instance = db.getType("mysql", "server").getInstance("localhost");
        instance = agent.getInstance().adopt(instance);
        //restart the manager
        manager.shutdown();
        // This restart uses a bare TestContainer rather than the one set up in setUp.
        manager = new Manager(db, new TestContainer());
        Server origServer = manager.getServer("localhost");
        //List Instances request
        AgentHeartbeatRequest hbReq = newDiscoveryHeartBeat();
        HeartbeatAcceptor ha = new HeartbeatAcceptor(manager);
        AgentHeartbeatResponse hbResp = ha.acceptHeartbeat(hbReq, "127.0.0.1");
        AgentTaskResponse[] tasks = hbResp.getTasks();
        assertEquals(0, tasks.length);  // no recollection needed
        //simplified checking
        agent = manager.getAgent(hbReq.getUUID());
        assertNotNull(agent);
        Collection<Server> serverList = agent.getServers();
        assertEquals(1, serverList.size());
        Server server = serverList.iterator().next();
        assertSame(server, origServer);
        assertSame(server, manager.getServer(server.getId()));
        assertSame(server, manager.getServer(server.getName()));
        //the types should have the same number of attributes
        Type serverType = db.getType("mysql", "server");
        Type innodbType = db.getType("mysql", "innodbstatus");
        // The four mysql.server attributes are the four mysql.server items in getTestItems, and
        // innodbstatus has the single innodb_non_hash_searches_per_sec. Sending discovery again
        // must not add duplicates.
        assertEquals(4, serverType.getAttributes().length);
        assertEquals(1, innodbType.getAttributes().length);
    }


    public void testResyncToAgent() {
        // Tasks are null here, unlike newEmptyHeartbeat. From an unregistered agent this must
        // produce a single resynchronize task.
        AgentHeartbeatRequest hbReq = newHeartBeatRequest(new Date(), null);
        HeartbeatAcceptor ha = new HeartbeatAcceptor(manager);
        AgentHeartbeatResponse hbResp = ha.acceptHeartbeat(hbReq, "127.0.0.1");
        AgentTaskResponse[] tasks = hbResp.getTasks();
        assertEquals(1, tasks.length);
        assertEquals("resynchronize", tasks[0].getCommand());
    }


    /**
     * Imports the cpu items, registers the agent, marks cpu_sys supported on os.cpu instance "0"
     * and adopts that instance under the agent. Callers read and schedule against the adopted
     * object that is returned.
     */
    private InventoryObject createTestCpuInstance() {
        manager.importTypes(loadCpuTestItems(), true);
        Persistence db = manager.persistence();
        agent = manager.registerAgent(agentName, uuid, agentVersion);
        InventoryObject obj = db.getType("os", "cpu").getInstance("0");
        obj.setSupported("cpu_sys");
        return agent.getInstance().adopt(obj);
    }

    /**
     * Five os.cpu attributes. cpu_sys and cpu_fake are passed true, and these are the two that
     * testCollectDataFromAgent expects to need two samples.
     */
    private List<Item> loadCpuTestItems() {
        List<Item> items = new LinkedList<>();
        String ns = "os";
        String type = "cpu";
        items.add(new Item(ns, type, "cpu_name", "VARCHAR", true));
        items.add(new Item(ns, type, "cpu_cache_size", "INTEGER", false));
        items.add(new Item(ns, type, "cpu_sys", "INTEGER", true));
        items.add(new Item(ns, type, "cpu_temp", "FLOAT", false));
        items.add(new Item(ns, type, "cpu_fake", "FLOAT", true));
        return items;
    }

    public void testCollectDataToAgent() {
        InventoryObject obj = createTestCpuInstance();
        // Schedules cpu_sys every five minutes, so even an empty heartbeat must be answered with
        // that collection.
        DcSchedule dcs = agent.ensureDataCollection(obj, "cpu_sys", Interval.FIVE_MINUTES_INTERVAL);
        HeartbeatAcceptor ha = new HeartbeatAcceptor(manager);
        AgentHeartbeatResponse hbResp = ha.acceptHeartbeat(newEmptyHeartbeat(), "127.0.0.1");
        AgentTaskResponse[] tasks = hbResp.getTasks();
        assertEquals(1, tasks.length);
        assertEquals("collect_data", tasks[0].getCommand());
        DCAgentDatumXMLWrapper adxw = tasks[0].getData().getDatum()[0];
        // The datum's frequency and target must match the schedule and the adopted instance "0".
        assertEquals(dcs.getFrequency(), new Interval(adxw.getFrequency()));
        Target target = adxw.getTarget();
        assertEquals("os", target.getNamespace());
        assertEquals("cpu", target.getClassname());
        assertEquals("cpu_sys", target.getAttribute());
        assertEquals("0", target.getInstance());
    }

    /**
     * A reachable collection on the agent's own instance is scheduled, yet an empty heartbeat must
     * get no tasks back, so this collection is not sent to the agent.
     */
    public void testAgentReachableNoResponse() {
        agent = manager.registerAgent("localhost", uuid, "1.2");
        InventoryObject obj = agent.getInstance();
        agent.ensureDataCollection(obj, Agent.reachable, Interval.FIVE_MINUTES_INTERVAL);
        HeartbeatAcceptor ha = new HeartbeatAcceptor(manager);
        AgentHeartbeatResponse hbResp = ha.acceptHeartbeat(newEmptyHeartbeat(), "127.0.0.1");
        AgentTaskResponse[] tasks = hbResp.getTasks();
        assertEquals(0, tasks.length);
    }


    public void testCollectDataFromAgent() throws InterruptedException {
        InventoryObject obj = createTestCpuInstance();
        HeartbeatAcceptor ha = new HeartbeatAcceptor(manager);
        AgentHeartbeatRequest hbReq = newCollectDataHeartbeat();
        AgentHeartbeatResponse hbResp = ha.acceptHeartbeat(hbReq, "127.0.0.1");
        AgentTaskResponse[] tasks = hbResp.getTasks();
        assertEquals(0, tasks.length); //data collections are not sent back
        // The values are applied in the background, so the asserts below depend on this wait being
        // long enough.
        Thread.sleep(50); //for background agent update
        //now query the cpu instance for the data
        assertEquals(cpuName, obj.getStringAttribute("cpu_name"));
        assertEquals(cpuCacheSize, obj.getLongAttribute("cpu_cache_size"));
        try {
            obj.getLongAttribute("cpu_sys");
            fail("not possible, because we dont have enough data for delta calculation");
        } catch (RuntimeException e) {
        }
        assertEquals(cpuTemp, obj.getDoubleAttribute("cpu_temp"));
        try {
            obj.getDoubleAttribute("cpu_fake");
            fail("not possible, because we dont have enough data for delta calculation");
        } catch (RuntimeException e) {
        }
        //now do a second hbResp to force the agent to update the attribute obj
        hbReq = newCollectDataHeartbeat();
        ha.acceptHeartbeat(hbReq, "127.0.0.1");
        Thread.sleep(50); //for background agent update
        //and test again
        assertEquals(cpuName, obj.getStringAttribute("cpu_name"));
        assertEquals(cpuCacheSize, obj.getLongAttribute("cpu_cache_size"));
        // The second heartbeat sends the same Long.MAX_VALUE and 1e-200, so the difference between
        // the two samples is 0, read as 0L and 0.0.
        assertEquals(0L, obj.getLongAttribute("cpu_sys"));
        assertEquals(cpuTemp, obj.getDoubleAttribute("cpu_temp"));
        assertEquals(0.0, obj.getDoubleAttribute("cpu_fake"));
    }

    public void testKnownItemsAndInstancesOrdering() {
        testKnownItemsAndInstancesOrdering(false);
    }

    public void testKnownItemsAndInstancesOrderingSwapped() {
        testKnownItemsAndInstancesOrdering(true);
    }

    /**
     * Sends discovery with the default resource items in either task order. Every task returned
     * must be collect_data, and at least one rule schedule must be stored, whichever order is
     * used.
     */
    private void testKnownItemsAndInstancesOrdering(boolean swapOrder) {
        manager.importResources();
        List<Item> items = manager.loadDefaultResources().getItems();
        agent = manager.registerAgent(agentName, uuid, agentVersion);
        AgentHeartbeatRequest hbReq = newDiscoveryHeartBeat(items, swapOrder);
        HeartbeatAcceptor ha = new HeartbeatAcceptor(manager);
        AgentHeartbeatResponse hbResp = ha.acceptHeartbeat(hbReq, "127.0.0.1");
        AgentTaskResponse[] tasks = hbResp.getTasks();
        assertTrue(tasks.length > 0);
        for (AgentTaskResponse response : tasks) {
            assertEquals("collect_data", response.getCommand());
        }
        Persistence db = manager.persistence();
        Collection<RuleSchedule> rs = db.getRuleSchedules();
        assertTrue(rs.size() > 0);
    }

    private AgentHeartbeatRequest newEmptyHeartbeat() {
        // An empty AgentTasksRequest rather than null; testResyncToAgent passes null and gets a
        // resynchronize back.
        return newHeartBeatRequest(new Date(), new AgentTasksRequest());
    }

    /**
     * Builds one collect_data task per cpu attribute, all for os.cpu instance "0" with one shared
     * date. Numbers are sent as strings, for example "2048" for cpuCacheSize.
     */
    private AgentHeartbeatRequest newCollectDataHeartbeat() {
        Date date = new Date();
        List<AgentTaskRequest> taskList = new LinkedList<AgentTaskRequest>();
        taskList.add(newCollectDataTask(date, "os", "cpu", "0",
                "cpu_name", cpuName));
        taskList.add(newCollectDataTask(date, "os", "cpu", "0",
                "cpu_cache_size", "" + cpuCacheSize));
        taskList.add(newCollectDataTask(date, "os", "cpu", "0",
                "cpu_sys", "" + cpuSys));
        taskList.add(newCollectDataTask(date, "os", "cpu", "0",
                "cpu_temp", "" + cpuTemp));
        taskList.add(newCollectDataTask(date, "os", "cpu", "0",
                "cpu_fake", "" + cpuFake));
        AgentTasksRequest tasks = new AgentTasksRequest();
        tasks.setTasks(taskList.toArray(new AgentTaskRequest[0]));
        return newHeartBeatRequest(date, tasks);
    }

    private AgentTaskRequest newCollectDataTask(Date date, String namespace, String type, String instance, String attribute, String value) {
        Target target = new Target(namespace, "local", type, instance, attribute);
        AgentTaskRequest task = new AgentTaskRequest();
        task.setUtc(date);
        task.setCommand("collect_data");
        DCAgentDatumXMLWrapper[] datums = new DCAgentDatumXMLWrapper[1];
        // Each task carries one datum holding the value as a string, with the last two arguments
        // left null.
        datums[0] = new DCAgentDatumXMLWrapper(target, value, null, null);
        DCAgentDataXMLWrapper data = new DCAgentDataXMLWrapper(datums);
        task.setDataCollection(data);
        return task;
    }

    private AgentHeartbeatRequest newDiscoveryHeartBeat() {
        return newDiscoveryHeartBeat(false);
    }

    /**
     * By default list_instances comes before list_known_data_items; swapTaskOrder sends the known
     * items first. Both tasks share one date.
     */
    private AgentHeartbeatRequest newDiscoveryHeartBeat(List<Item> items, boolean swapTaskOrder) {

        Date date = new Date();
        AgentTaskRequest knownItemsTask = newKnownItemsTask(items, date);
        AgentTaskRequest listIntancesTask = newListIntancesTask(date);
        AgentTasksRequest tasks = new AgentTasksRequest();
        if (swapTaskOrder)
            tasks.setTasks(new AgentTaskRequest[]{knownItemsTask, listIntancesTask});
        else
            tasks.setTasks(new AgentTaskRequest[]{listIntancesTask, knownItemsTask});
        return newHeartBeatRequest(date, tasks);
    }

    private AgentHeartbeatRequest newDiscoveryHeartBeat(boolean swapTaskOrder) {
        return newDiscoveryHeartBeat(getTestItems(), swapTaskOrder);
    }

    /**
     * The inventory reports one cpu, three disks, mem, a localhost server, three databases and
     * tables split over two entries of the same class. Only this task sets a task id.
     */
    private AgentTaskRequest newListIntancesTask(Date date) {
        AgentTaskRequest listInstancesTask = new AgentTaskRequest();
        listInstancesTask.setCommand("list_instances");
        listInstancesTask.setTaskId(1);
        listInstancesTask.setUtc(date);
        //build an inventory
        Inventory.Type cpus = newInvetoryItem("os", "cpu", "0");
        Inventory.Type disks = newInvetoryItem("os", "disk", "/", "/boot", "/home");
        Inventory.Type mem = newInvetoryItem("os", "mem", "mem");
        Inventory.Type mysqlds = newInvetoryItem("mysql", "server", "localhost");
        Inventory.Type databases = newInvetoryItem("mysql", "database", "mysql", "information_schema", "test");
        Inventory.Type table1 = newInvetoryItem("mysql", "table", "mysql.user");
        Inventory.Type table2 = newInvetoryItem("mysql", "table",
                "information_schema.USER_PRIVILEGES", "information_schema.VIEWS", "information_schema.TRIGGERS");
        Inventory.Type[] types = {cpus, mem, disks, mysqlds, databases, table1, table2};
        Inventory inv = new Inventory(types);
        listInstancesTask.setInventory(inv);
        return listInstancesTask;
    }

    /**
     * Wraps the varargs instance names in an Inventory.Instances for one namespace and class.
     */
    public static Inventory.Type newInvetoryItem(String namespace, String className,
                                                 String... instances) {
        return new Inventory.Type(namespace, className, new Inventory.Instances(instances));
    }

    public static AgentTaskRequest newKnownItemsTask(List<Item> items, Date date) {
        AgentTaskRequest knownItemsTask = new AgentTaskRequest();
        knownItemsTask.setCommand("list_known_data_items");
        knownItemsTask.setUtc(date);
        knownItemsTask.setItems(items);
        return knownItemsTask;
    }

    /**
     * Four mysql.server items, one mysql.innodbstatus FLOAT item and one os.disk INTEGER item. The
     * tests above count on these to decide what is supported, what value types are used and how
     * many attributes there are.
     */
    private List<Item> getTestItems() {
        List<Item> items = new LinkedList<Item>();
        items.add(new Item("mysql", "server", "Com_show_databases", "INTEGER", false));
        items.add(new Item("mysql", "server", "server.reachable", "VARCHAR", false));
        items.add(new Item("mysql", "server", "server.last_error", "VARCHAR", false));
        items.add(new Item("mysql", "server", "server.connected", "VARCHAR", false));
        Item item = new Item();
        item.setAttribType("FLOAT");
        item.setNameSpace("mysql");
        item.setClassName("innodbstatus");
        item.setAttribName("innodb_non_hash_searches_per_sec");
        item.setCounter(false);
        items.add(item);
        item = new Item();
        item.setAttribType("INTEGER");
        item.setNameSpace("os");
        item.setClassName("disk");
        item.setAttribName("freespace");
        item.setCounter(false);
        items.add(item);
        return items;
    }

    private AgentHeartbeatRequest newResynchHeartBeat() {
        Date date = new Date();
        AgentTaskRequest task = new AgentTaskRequest();
        task.setCommand("resynchronize");
        task.setUtc(date);
        // The resynchronize task carries a heartbeat interval of 1.
        task.setHeartbeatInterval(1);
        AgentTasksRequest tasks = new AgentTasksRequest();
        tasks.setTasks(new AgentTaskRequest[]{task});
        return newHeartBeatRequest(date, tasks);
    }

    /**
     * Every request uses session id "-1" and the shared name, version and UUID, with the agent
     * time formatted by DateUtil. tasks may be null.
     */
    private AgentHeartbeatRequest newHeartBeatRequest(Date date, AgentTasksRequest tasks) {
        AgentHeartbeatRequest req = new AgentHeartbeatRequest();
        req.setSessionId("-1");
        req.setAgentUtc(DateUtil.toString(date));
        req.setHostname(agentName);
        req.setVersion(agentVersion);
        req.setShutdown(false);
        req.setTasks(tasks);
        req.setUUID(uuid);
        return req;
    }
}
