/*
 * Checks that the agent service builds replication topology (master and slave roles, links between
 * servers, and a shared replication group) from simulated agent heartbeats. Each scenario first
 * discovers servers through HeartbeatTestHelper with an item list, then feeds master or slave
 * status data in a chosen order, and finally asserts roles, links, group membership and the number
 * of groups. setUp takes the agent service from the application's service manager, builds both
 * item lists, creates the helper and stops the agent monitoring thread; tearDown restores the log
 * level. Scenario methods marked switched off carry an x_ prefix; testNullSecondsBehindMaster has
 * the plain test prefix.
 */
package com.mysql.merlin.server.agent;

import com.mysql.etools.ApplicationFactory;
import com.mysql.merlin.TestUtil;
import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.merlin.server.ServiceMgr;
import com.mysql.merlin.server.ServiceMgrServices;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.topology.MasterStatus;
import com.mysql.merlin.server.topology.SlaveStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ReplicationDiscoveryTest extends MerlinServiceTestCase {
    /**
     * Agent service taken from serviceMgr in setUpInternal; the helper wraps it, and
     * testNullSecondsBehindMaster sends a heartbeat to it directly.
     */
    private AgentService svc;
    /**
     * Kept so tearDown can reach the same log service whose level setUpInternal raised.
     */
    private ServiceMgr serviceMgr;
    /**
     * Items a server advertises when discovered through masterItems; it holds only master status
     * and network attributes.
     */
    private List<Item> masterItems;
    /**
     * Slave status items plus all master items, so a server discovered with this list can report
     * both roles.
     */
    private List<Item> slaveItems;
    /**
     * Drives discovery and data collection against svc and the inherited mgr; every scenario goes
     * through it.
     */
    private HeartbeatTestHelper heartbeatHelper;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        setUpInternal();
        masterItems = getMasterItems();
        slaveItems = getSlaveItems();
        heartbeatHelper = new HeartbeatTestHelper(svc, mgr);
        // The monitoring thread is stopped once everything is wired, so from here on the tests
        // drive the service only through explicit helper and heartbeat calls.
        svc.stopAgentMonitoringThread();
    }

    /**
     * Reads serviceMgr and svc fresh from ApplicationFactory on every call, which lets
     * x_testRingSpokeFromPersistence call it again after the application is rebuilt and point both
     * fields at the new instance.
     */
    private void setUpInternal() {
        setGoldLicenseKey();

        serviceMgr = ((ServiceMgrServices) ApplicationFactory.getApplicationService()).getServiceMgr();
        svc = serviceMgr.getAgentService();

        // AgentTasks logging goes to DEBUG for the test run; tearDown puts it back to INFO.
        serviceMgr.getLogService().setLogLevel(LogLevel.DEBUG, "AgentTasks");
    }

    @Override
    protected void tearDown() {
        // Reverses the DEBUG level from setUpInternal before the base class tears down.
        serviceMgr.getLogService().setLogLevel(LogLevel.INFO, "AgentTasks");
        super.tearDown();
    }

    /**
     * Builds a new list on each call: the slave status attributes first, then a fresh copy of the
     * master items appended.
     */
    private List<Item> getSlaveItems() {
        List<Item> items = itemsForAttribs(SlaveStatus.attribs);
        items.addAll(getMasterItems());
        return items;
    }

    /**
     * Makes one mysql/server VARCHAR item per attribute name, in array order; an empty array
     * yields an empty list. A LinkedList is returned so callers can append more items.
     */
    private List<Item> itemsForAttribs(String[] attribs) {
        List<Item> items = new LinkedList<Item>();
        for (String attrib : attribs) {
            items.add(new Item("mysql", "server", attrib, "VARCHAR", false));
        }
        return items;
    }

    /**
     * Master status attributes followed by three os/net items (address, hwaddr, name); with n
     * master attributes the list holds n + 3 items.
     */
    private List<Item> getMasterItems() {
        List<Item> items = itemsForAttribs(MasterStatus.attribs);
        items.add(new Item("os", "net", "address", "VARCHAR", false));
        items.add(new Item("os", "net", "hwaddr", "VARCHAR", false));
        items.add(new Item("os", "net", "name", "VARCHAR", false));
        return items;
    }

    // Switched off: it needs a licence key that verifies, and no test key does.
    public void x_testMasterSlave() {
        String masterIp = "10.20.30.20";
        String slaveIp = "10.20.30.21";

        // Exactly one group exists before discovery; checkSimpleMasterSlaveDiscovery expects two
        // afterwards, so the scenario must add exactly one replication group.
        assertEquals(1, mgr.listGroups(root).length);

        // Master is discovered on port 30001, the same ip and port the slave later names as its
        // master in collectSlaveData.
        AgentEntry master = heartbeatHelper.discoverServer("master", masterIp, 30001, masterItems);
        AgentEntry slave = heartbeatHelper.discoverServer("slave", slaveIp, 30002, slaveItems);

        // Master data is fed before slave data here; x_testSlaveMaster uses the opposite order and
        // must reach the same result.
        collectMasterData(master, masterIp);
        collectSlaveData(slave, slaveIp, masterIp, 30001);

        checkSimpleMasterSlaveDiscovery(master, slave);
    }

    /**
     * Two-server case: the master has one slave and the replication group holds two servers.
     */
    private void checkSimpleMasterSlaveDiscovery(AgentEntry master, AgentEntry slave) {
        checkSimpleMasterSlaveDiscovery(master, slave, 1, 2);
    }

    /**
     * numSlaves is the expected size of the master's slave list and groupSize the expected size of
     * the replication group; groupSize also decides whether role exclusivity is checked.
     */
    private void checkSimpleMasterSlaveDiscovery(AgentEntry master, AgentEntry slave, int numSlaves, int groupSize) {
        final String groupName = "Replication 1";

        ServerEntry m = master.getServer();
        ServerEntry s = slave.getServer();

        assertTrue(m.isMaster());
        assertTrue(s.isSlave());

        // roles are only exclusive in a plain two-server setup
        if (groupSize == 2) {
            assertFalse(m.isSlave());
            assertFalse(s.isMaster());
        }

        // assertSame demands the very ServerEntry instance the slave's agent maps to, not merely
        // an equal one.
        assertSame(m, s.getMyMaster());
        List<ServerEntry> slaves = m.getMySlaves();
        assertEquals(numSlaves, slaves.size());
        assertTrue(slaves.contains(s));
        GroupNameEntry[] gnes = mgr.listGroups(root);
        // Two groups: the one that existed before discovery plus the single replication group.
        assertEquals(2, gnes.length);
        GroupNameEntry rg = s.getReplicationGroup();
        assertEquals(groupName, rg.getGroupName());
        assertTrue(Arrays.asList(gnes).contains(rg));
        // Master and slave must share one group object, so the group found from either side is the
        // same.
        assertSame(rg, m.getReplicationGroup());
        List<ServerEntry> servers = Arrays.asList(rg.getServers());
        assertEquals(groupSize, servers.size());
        assertTrue(servers.contains(s));
        assertTrue(servers.contains(m));
    }

    /**
     * Same topology as testMasterSlave with discovery and collection in reverse order. The outcome
     * must not depend on which side reports first.
     */
    // Switched off: it needs a licence key that verifies, and no test key does.
    public void x_testSlaveMaster() {
        String masterIp = "10.20.30.20";
        String slaveIp = "10.20.30.21";

        assertEquals(1, mgr.listGroups(root).length);

        // Discovery as well as collection runs slave first, so the slave names a master that has
        // not reported yet.
        AgentEntry slave = heartbeatHelper.discoverServer("slave", slaveIp, 30002, slaveItems);
        AgentEntry master = heartbeatHelper.discoverServer("master", masterIp, 30001, masterItems);

        collectSlaveData(slave, slaveIp, masterIp, 30001);
        collectMasterData(master, masterIp);

        checkSimpleMasterSlaveDiscovery(master, slave);
    }

    /**
     * Thin wrapper over the helper; the slave names its master by ip and port.
     */
    private void collectSlaveData(AgentEntry slave, String slaveIp, String masterIp, int masterPort) {
        heartbeatHelper.collectSlaveData(slave, slaveIp, masterIp, masterPort);
    }

    /**
     * Thin wrapper over the helper for a server reporting master status.
     */
    private void collectMasterData(AgentEntry master, String masterIp) {
        heartbeatHelper.collectMasterData(master, masterIp);
    }

    /**
     * Packs the given tasks, in argument order, into one request; with a single argument the
     * request holds one task.
     */
    private AgentTasksRequest getTasksRequest(AgentTaskRequest... taskList) {
        AgentTasksRequest tasks = new AgentTasksRequest();
        tasks.setTasks(taskList);
        return tasks;
    }

    // Switched off: it needs a licence key that verifies, and no test key does.
    public void x_testMasterSlaveSlaveSubSlave() {
        String mIp = "10.20.30.20";
        String s1Ip = "10.20.30.21";
        String s2Ip = "10.20.30.22";
        String s2bIp = "10.20.30.23";

        // Tree: s1 and s2 are slaves of the master, and s2b is a slave of s2, which makes s2 hold
        // both roles.
        AgentEntry master = heartbeatHelper.discoverServer("master", mIp, 30001, masterItems);
        AgentEntry slave1 = heartbeatHelper.discoverServer("slave1", s1Ip, 30002, slaveItems);
        AgentEntry slave2 = heartbeatHelper.discoverServer("slave2", s2Ip, 30003, slaveItems);
        AgentEntry slave2b = heartbeatHelper.discoverServer("slave2b", s2bIp, 30004, slaveItems);

        ServerEntry m = master.getServer();
        ServerEntry s1 = slave1.getServer();
        ServerEntry s2 = slave2.getServer();
        ServerEntry s2b = slave2b.getServer();

        collectMasterData(master, mIp);
        // Ports come from the discovered ServerEntry objects, so each slave names the port its
        // master was discovered with.
        collectSlaveData(slave1, s1Ip, mIp, m.getPort());
        collectSlaveData(slave2, s2Ip, mIp, m.getPort());
        // s2b names s2, whose slave data says it replicates from the master; s2 gets the master
        // role only because it is named here.
        collectSlaveData(slave2b, s2bIp, s2Ip, s2.getPort());

        checkMasterSlaveSlaveSubSlave(m, s1, s2, s2b);
    }

    /**
     * Same tree fed leaf first, so each slave names a master whose data has not been collected
     * yet.
     */
    // Switched off: it needs a licence key that verifies, and no test key does.
    public void x_testMasterSlaveSlaveSubSlaveReverse() {
        String mIp = "10.20.30.20";
        String s1Ip = "10.20.30.21";
        String s2Ip = "10.20.30.22";
        String s2bIp = "10.20.30.23";

        AgentEntry master = heartbeatHelper.discoverServer("master", mIp, 30001, masterItems);
        AgentEntry slave1 = heartbeatHelper.discoverServer("slave1", s1Ip, 30002, slaveItems);
        AgentEntry slave2 = heartbeatHelper.discoverServer("slave2", s2Ip, 30003, slaveItems);
        AgentEntry slave2b = heartbeatHelper.discoverServer("slave2b", s2bIp, 30004, slaveItems);

        ServerEntry m = master.getServer();
        ServerEntry s1 = slave1.getServer();
        ServerEntry s2 = slave2.getServer();
        ServerEntry s2b = slave2b.getServer();

        // The leaf s2b reports before s2, so its master s2 is not yet known as a slave when the
        // link is made.
        collectSlaveData(slave2b, s2bIp, s2Ip, s2.getPort());
        collectSlaveData(slave2, s2Ip, mIp, m.getPort());
        collectSlaveData(slave1, s1Ip, mIp, m.getPort());
        collectMasterData(master, mIp);

        checkMasterSlaveSlaveSubSlave(m, s1, s2, s2b);
    }

    /**
     * Besides roles and links, the whole tree must end as one replication group of four servers,
     * keeping the group count at two.
     */
    private void checkMasterSlaveSlaveSubSlave(ServerEntry m, ServerEntry s1, ServerEntry s2, ServerEntry s2b) {
        assertEquals(true, m.isMaster());
        assertEquals(false, m.isSlave());

        assertEquals(false, s1.isMaster());
        assertEquals(true, s1.isSlave());

        assertEquals(true, s2.isMaster());
        assertEquals(true, s2.isSlave());

        assertEquals(false, s2b.isMaster());
        assertEquals(true, s2b.isSlave());

        assertSame(m, s1.getMyMaster());

        assertSame(m, s2.getMyMaster());

        assertSame(s2, s2b.getMyMaster());

        List<ServerEntry> slaves = m.getMySlaves();
        // Passing the list as message shows its contents if the size is wrong.
        assertEquals(slaves.toString(), 2, slaves.size());
        assertTrue(slaves.contains(s1));
        assertTrue(slaves.contains(s2));

        List<ServerEntry> slaves2 = s2.getMySlaves();
        assertEquals(1, slaves2.size());
        assertTrue(slaves2.contains(s2b));

        GroupNameEntry[] gnes = mgr.listGroups(root);
        assertEquals(Arrays.asList(gnes).toString(), 2, gnes.length);

        assertEquals(4, m.getReplicationGroup().getServers().length);
    }

    /**
     * Each server names the other as its master, so both get slave items and both must hold both
     * roles.
     */
    // Switched off: it needs a licence key that verifies, and no test key does.
    public void x_testMasterMasterRing() {
        String m1Ip = "10.20.30.20";
        String m2Ip = "10.20.30.21";

        // Both servers get slaveItems and no master data is ever collected; each gains the master
        // role only by being named by the other.
        AgentEntry ma1 = heartbeatHelper.discoverServer("m1", m1Ip, 30001, slaveItems);
        AgentEntry ma2 = heartbeatHelper.discoverServer("m2", m2Ip, 30002, slaveItems);

        ServerEntry m1 = ma1.getServer();
        ServerEntry m2 = ma2.getServer();

        // m1 names m2 as master and m2 names m1, closing a two-server ring.
        collectSlaveData(ma1, m1Ip, m2Ip, m2.getPort());
        collectSlaveData(ma2, m2Ip, m1Ip, m1.getPort());

        assertEquals(true, m1.isMaster());
        assertEquals(true, m1.isSlave());

        assertEquals(true, m2.isMaster());
        assertEquals(true, m2.isSlave());

        assertSame(m1, m2.getMyMaster());
        assertSame(m2, m1.getMyMaster());

        // Covers m1 being m2's master and m1's only slave being m2; the lines below cover the
        // reverse direction.
        checkMasterSlave(m1, m2);

        List<ServerEntry> slaves = m2.getMySlaves();
        assertEquals(slaves.toString(), 1, slaves.size());
        assertTrue(slaves.contains(m1));

        GroupNameEntry[] gnes = mgr.listGroups(root);
        assertEquals(Arrays.asList(gnes).toString(), 2, gnes.length);

        assertEquals(2, m1.getReplicationGroup().getServers().length);
    }

    // Switched off: it needs a licence key that verifies, and no test key does.
    public void x_testRingFunkyOrder1() {
        // Each switched-off variant runs the six-server ring with a different feed order.
        checkRingFunkyOrder(1);
    }

    // Switched off: it needs a licence key that verifies, and no test key does.
    public void x_testRingFunkyOrder2() {
        checkRingFunkyOrder(2);
    }

    // Switched off: it needs a licence key that verifies, and no test key does.
    public void x_testRingFunkyOrder3() {
        checkRingFunkyOrder(3);
    }

    /**
     * Six-server ring a→b→c→d→e→f→a, where each server masters the next. Order 1 first forms three
     * separate pairs (a-b, c-d, e-f) and then joins them, so partial groups must merge; order 2
     * starts with the closing link f→a; order 3 starts mid-ring at d. Every ordering must end in
     * the same single group.
     */
    public void checkRingFunkyOrder(int order) {
        String aIp = "10.20.30.20";
        String bIp = "10.20.30.21";
        String cIp = "10.20.30.22";
        String dIp = "10.20.30.23";
        String eIp = "10.20.30.24";
        String fIp = "10.20.30.25";

        AgentEntry aa = heartbeatHelper.discoverServer("a", aIp, 30001, slaveItems);
        AgentEntry ba = heartbeatHelper.discoverServer("b", bIp, 30002, slaveItems);
        AgentEntry ca = heartbeatHelper.discoverServer("c", cIp, 30003, slaveItems);
        AgentEntry da = heartbeatHelper.discoverServer("d", dIp, 30004, slaveItems);
        AgentEntry ea = heartbeatHelper.discoverServer("e", eIp, 30005, slaveItems);
        AgentEntry fa = heartbeatHelper.discoverServer("f", fIp, 30006, slaveItems);

        ServerEntry a = aa.getServer();
        ServerEntry b = ba.getServer();
        ServerEntry c = ca.getServer();
        ServerEntry d = da.getServer();
        ServerEntry e = ea.getServer();
        ServerEntry f = fa.getServer();

        switch (order) {
            case 1:
                // After these three calls there are three unconnected pairs; c→b then joins a-b
                // with c-d, e→d joins e-f, and a→f closes the ring.
                collectSlaveData(ba, bIp, aIp, a.getPort());
                collectSlaveData(da, dIp, cIp, c.getPort());
                collectSlaveData(fa, fIp, eIp, e.getPort());
                collectSlaveData(ca, cIp, bIp, b.getPort());
                collectSlaveData(ea, eIp, dIp, d.getPort());
                collectSlaveData(aa, aIp, fIp, f.getPort());
                break;

            case 2:
                collectSlaveData(aa, aIp, fIp, f.getPort());
                collectSlaveData(ba, bIp, aIp, a.getPort());
                collectSlaveData(da, dIp, cIp, c.getPort());
                collectSlaveData(ea, eIp, dIp, d.getPort());
                collectSlaveData(ca, cIp, bIp, b.getPort());
                collectSlaveData(fa, fIp, eIp, e.getPort());
                break;

            case 3:
                collectSlaveData(da, dIp, cIp, c.getPort());
                collectSlaveData(ca, cIp, bIp, b.getPort());
                collectSlaveData(ea, eIp, dIp, d.getPort());
                collectSlaveData(fa, fIp, eIp, e.getPort());
                collectSlaveData(aa, aIp, fIp, f.getPort());
                collectSlaveData(ba, bIp, aIp, a.getPort());
                break;

            default:
                // Any order outside 1 to 3 fails the test with this exception.
                throw new RuntimeException("unknown: " + order);
        }

        assertEquals(true, a.isMaster());
        assertEquals(true, a.isSlave());

        assertEquals(true, b.isMaster());
        assertEquals(true, b.isSlave());

        assertEquals(true, c.isMaster());
        assertEquals(true, c.isSlave());

        assertEquals(true, d.isMaster());
        assertEquals(true, d.isSlave());

        assertEquals(true, e.isMaster());
        assertEquals(true, e.isSlave());

        assertEquals(true, f.isMaster());
        assertEquals(true, f.isSlave());

        // Every link of the ring is checked, including the closing f→a link.
        checkMasterSlave(a, b);

        checkMasterSlave(b, c);

        checkMasterSlave(c, d);

        checkMasterSlave(d, e);

        checkMasterSlave(e, f);

        checkMasterSlave(f, a);

        // Group names are collected so the test can require that the merged group is named
        // Replication 1.
        List<GroupNameEntry> gnes = Arrays.asList(mgr.listGroups(root));
        List<String> names = new ArrayList<String>();
        for (GroupNameEntry gne : gnes) {
            names.add(gne.getGroupName());
        }
        // Only two groups may remain, so the three partial groups from order 1 must not survive.
        assertEquals(gnes.toString(), 2, gnes.size());

        assertEquals(6, a.getReplicationGroup().getServers().length);
        System.out.flush();
        TestUtil.assertContains(names, "Replication 1");
    }

    /**
     * Checks both directions of one link: a is b's master, and b is a's one and only slave.
     */
    private void checkMasterSlave(ServerEntry a, ServerEntry b) {
        assertSame(a, b.getMyMaster());
        List<ServerEntry> slaves = a.getMySlaves();
        assertEquals(slaves.toString(), 1, slaves.size());
        assertTrue(slaves.contains(b));
    }

    /**
     * The group is renamed while only the slaves are known, and the master's data arrives
     * afterwards. The rename must survive that later merge.
     */
    // Switched off: it needs a licence key that verifies, and no test key does.
    public void x_testUserGroupRename() {
        String aIp = "10.20.30.20";
        String bIp = "10.20.30.21";
        String cIp = "10.20.30.22";

        AgentEntry ca = heartbeatHelper.discoverServer("c", cIp, 30003, slaveItems);
        AgentEntry aa = heartbeatHelper.discoverServer("a", aIp, 30001, masterItems);
        AgentEntry ba = heartbeatHelper.discoverServer("b", bIp, 30002, slaveItems);

        ServerEntry a = aa.getServer();
        ServerEntry b = ba.getServer();
        ServerEntry c = ca.getServer();

        // Both slaves name a, whose master data is not collected yet, so the replication group
        // exists before the master reports.
        collectSlaveData(ca, cIp, aIp, a.getPort());
        collectSlaveData(ba, bIp, aIp, a.getPort());

        String name = "Zed's Group";
        GroupNameEntry rg = c.getReplicationGroup();
        // The group is renamed under admin using its current name, read from c's group.
        mgr.renameGroup(admin, rg.getGroupName(), name);

        collectMasterData(aa, aIp);

        GroupNameEntry[] gnes = mgr.listGroups(root);
        assertEquals(Arrays.asList(gnes).toString(), 2, gnes.length);

        // All three servers end in one group that keeps the new name and is the same object for a,
        // b and c.
        assertEquals(3, a.getReplicationGroup().getServers().length);
        System.out.flush();
        assertEquals(name, a.getReplicationGroup().getGroupName());
        assertSame(a.getReplicationGroup(), b.getReplicationGroup());
        assertSame(a.getReplicationGroup(), c.getReplicationGroup());
    }

    // Switched off: it needs a licence key that verifies, and no test key does.
    public void x_testRingWithSpokes() {
        // Ring a→b→c→a, where c is a's master, plus one spoke slave per ring member: sa on a, sb
        // on b, sc on c.
        String aIp = "10.20.30.20";
        String bIp = "10.20.30.21";
        String cIp = "10.20.30.22";
        String saIp = "10.20.30.23";
        String sbIp = "10.20.30.24";
        String scIp = "10.20.30.25";

        AgentEntry aa = heartbeatHelper.discoverServer("a", aIp, 30001, slaveItems);
        AgentEntry ba = heartbeatHelper.discoverServer("b", bIp, 30002, slaveItems);
        AgentEntry ca = heartbeatHelper.discoverServer("c", cIp, 30003, slaveItems);

        AgentEntry saa = heartbeatHelper.discoverServer("sa", saIp, 30004, slaveItems);
        AgentEntry sba = heartbeatHelper.discoverServer("sb", sbIp, 30005, slaveItems);
        AgentEntry sca = heartbeatHelper.discoverServer("sc", scIp, 30006, slaveItems);

        ServerEntry a = aa.getServer();
        ServerEntry b = ba.getServer();
        ServerEntry c = ca.getServer();
        ServerEntry sa = saa.getServer();
        ServerEntry sb = sba.getServer();
        ServerEntry sc = sca.getServer();
        // Ids follow discovery order 1 to 6; x_testRingSpokeFromPersistence looks servers up again
        // by exactly these ids.
        assertEquals(1, a.getServerId());
        assertEquals(2, b.getServerId());
        assertEquals(3, c.getServerId());
        assertEquals(4, sa.getServerId());
        assertEquals(5, sb.getServerId());
        assertEquals(6, sc.getServerId());

        // Ring links are fed first, then the spokes; spokes only ever hold the slave role.
        collectSlaveData(aa, aIp, cIp, c.getPort());
        collectSlaveData(ba, bIp, aIp, a.getPort());
        collectSlaveData(ca, cIp, bIp, b.getPort());
        collectSlaveData(saa, saIp, aIp, a.getPort());
        collectSlaveData(sba, sbIp, bIp, b.getPort());
        collectSlaveData(sca, scIp, cIp, c.getPort());

        checkRingSpokeData(a, b, c, sa, sb, sc);
    }

    /**
     * Each ring member masters its ring successor and one spoke, and all six servers share one
     * replication group.
     */
    private void checkRingSpokeData(ServerEntry a, ServerEntry b, ServerEntry c, ServerEntry sa, ServerEntry sb, ServerEntry sc) {
        assertEquals(true, a.isMaster());
        assertEquals(true, a.isSlave());

        assertEquals(true, b.isMaster());
        assertEquals(true, b.isSlave());

        assertEquals(true, c.isMaster());
        assertEquals(true, c.isSlave());

        assertEquals(false, sa.isMaster());
        assertEquals(true, sa.isSlave());

        assertEquals(false, sb.isMaster());
        assertEquals(true, sb.isSlave());

        assertEquals(false, sc.isMaster());
        assertEquals(true, sc.isSlave());

        // a masters b and sa, b masters c and sb, and c masters a and sc.
        checkRingSpokeSlaves(a, b, sa);

        checkRingSpokeSlaves(b, c, sb);

        checkRingSpokeSlaves(c, a, sc);

        GroupNameEntry[] gnes = mgr.listGroups(root);
        assertEquals(Arrays.asList(gnes).toString(), 2, gnes.length);

        assertEquals(6, a.getReplicationGroup().getServers().length);
    }

    /**
     * a must have exactly two slaves: its ring successor b and its spoke sa.
     */
    private void checkRingSpokeSlaves(ServerEntry a, ServerEntry b, ServerEntry sa) {
        assertSame(a, b.getMyMaster());
        assertSame(a, sa.getMyMaster());
        List<ServerEntry> slaves = a.getMySlaves();
        assertEquals(slaves.toString(), 2, slaves.size());
        assertTrue(slaves.contains(b));
        assertTrue(slaves.contains(sa));
    }

    /**
     * Builds the ring with spokes, rebuilds the application, and checks that the same topology is
     * read back by server id.
     */
    // Switched off: it needs a licence key that verifies, and no test key does.
    public void x_testRingSpokeFromPersistence() {
        // Builds and checks the topology in memory first.
        x_testRingWithSpokes();
        // The application is rebuilt without running discovery again; the inherited mgr is
        // reassigned and setUpInternal rerun so serviceMgr and svc refer to the new instance.
        TestUtil.tearDownForTesting();
        TestUtil.setupForTesting(false);
        mgr = ApplicationFactory.getApplicationService();
        setUpInternal();
        // Servers are fetched by the ids asserted in x_testRingWithSpokes, and then the same
        // checks as before run against them.
        ServerEntry a = mgr.getServerById(1);
        ServerEntry b = mgr.getServerById(2);
        ServerEntry c = mgr.getServerById(3);
        ServerEntry sa = mgr.getServerById(4);
        ServerEntry sb = mgr.getServerById(5);
        ServerEntry sc = mgr.getServerById(6);

        checkRingSpokeData(a, b, c, sa, sb, sc);
    }

    public void testNullSecondsBehindMaster() {
        String masterIp = "10.20.30.20";
        String slaveIp = "10.20.30.21";

        // The slave names a master at port 1234 that is never discovered, so the slave has no
        // known master.
        AgentEntry slave = heartbeatHelper.discoverServer("a", slaveIp, 30001, slaveItems);
        collectSlaveData(slave, slaveIp, masterIp, 1234);

        Date date = new Date();
        // Collect-data task for Seconds_Behind_Master carrying a null value, dated with the same
        // timestamp as the heartbeat.
        AgentTaskRequest nullSecs = heartbeatHelper.newCollectDataTask(date, "mysql", "server", "local", SlaveStatus.Seconds_Behind_Master, null);
        AgentTasksRequest tasks = getTasksRequest(nullSecs);
        AgentHeartbeatRequest ahr = heartbeatHelper.newHeartBeatRequest(slave, tasks, date);

        // The listener is attached before the heartbeat is sent so the update for this attribute
        // cannot be missed.
        HeartbeatTestHelper.BlockingListener bl = new HeartbeatTestHelper.BlockingListener();
        slave.getServer().addListener(SlaveStatus.Seconds_Behind_Master, bl);
        svc.heartbeat(ahr, slaveIp);
        // The test passes once waitFor(1) returns, so a heartbeat carrying the null value must be
        // processed and reach the listener.
        bl.waitFor(1);
    }
    
    // Switched off: it needs a licence key that verifies, and no test key does.
    public void x_testSwitchMaster() {
        String masterIp = "10.20.30.20";
        String s1Ip = "10.20.30.21";
        String s2Ip = "10.20.30.22";
        String s3Ip = "10.20.30.23";

        // One group exists before discovery, as in x_testMasterSlave.
        assertEquals(1, mgr.listGroups(root).length);

        AgentEntry master = heartbeatHelper.discoverServer("master", masterIp, 30001, masterItems);
        AgentEntry slave1 = heartbeatHelper.discoverServer("slave1", s1Ip, 30002, slaveItems);
        // All three slaves are discovered on port 30002 at different ips, so only the ip tells
        // them apart.
        AgentEntry slave2 = heartbeatHelper.discoverServer("slave2", s2Ip, 30002, slaveItems);
        AgentEntry slave3 = heartbeatHelper.discoverServer("slave3", s3Ip, 30002, slaveItems);
        collectSlaveData(slave1, s1Ip, masterIp, 30001);
        collectMasterData(master, masterIp);
        collectSlaveData(slave2, s2Ip, masterIp, 30001);
        collectSlaveData(slave3, "10.20.30.22", masterIp, 30001);

        // With four servers, the exclusive-role check in checkSimpleMasterSlaveDiscovery is
        // skipped.
        int groupSize = 4;
        int numSlaves = 3;
        // Each slave is checked against the same master: three slaves and one group of four.
        checkSimpleMasterSlaveDiscovery(master, slave1, numSlaves, groupSize);
        checkSimpleMasterSlaveDiscovery(master, slave2, numSlaves, groupSize);
        checkSimpleMasterSlaveDiscovery(master, slave3, numSlaves, groupSize);
        
        // switch master
        collectMasterData(slave1, s1Ip);
        // slave2 and slave3 now name slave1 at port 30002 as their master.
        collectSlaveData(slave2, s2Ip, s1Ip, 30002);
        collectSlaveData(slave3, "10.20.30.22", s1Ip, 30002);
        
        // After the switch slave1 has two slaves and the group still holds four servers; with
        // groupSize 4 slave1 may also keep its slave role.
        numSlaves = 2;
        checkSimpleMasterSlaveDiscovery(slave1, slave2, numSlaves, groupSize);
        checkSimpleMasterSlaveDiscovery(slave1, slave3, numSlaves, groupSize);
    }

}
