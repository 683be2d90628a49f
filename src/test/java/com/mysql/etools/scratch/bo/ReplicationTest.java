/*
 * Drives the replication manager through a range of replication layouts and checks the groups it
 * builds. Most tests describe their servers with Topology; discoverTopology then handles one node
 * at a time. For each node it registers an agent with a name-derived UUID, ensures the server in
 * the Manager, saves the interface address and port, marks master attributes as supported, calls
 * ReplicationManager.discover, and only after that saves the master address. checkTopology
 * compares the single resulting group against Topology's counts of masters, slaves, hybrids and
 * servers. setUp builds a fresh in-memory Persistence, Manager and attribute types for every test;
 * main instead draws a ring with JUNG.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.bo.repl.ReplicationGroup;
import com.mysql.etools.scratch.bo.repl.ReplicationManager;
import com.mysql.etools.scratch.bo.repl.ReplicationNode;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.Type;
import com.mysql.etools.scratch.pom.mem.MemoryPersistence;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.db.TestContainer;
import com.mysql.util.Str;
import com.mysql.util.jdbctemplate.TestLog;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.visualization.PluggableRenderer;
import edu.uci.ics.jung.visualization.SpringLayout;
import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import junit.framework.TestCase;

public class ReplicationTest extends TestCase {
    private Manager manager;
    private Persistence db;
    /**
     * rc is package-private, and its log is checked for errors after discovery.
     */
    TestContainer rc;
    private Type serverType;
    private Type ifaceType;

    @Override
    protected void setUp() {
        rc = new TestContainer();
        rc.setStr(new Str());
        rc.setNLS(NLS.getInstance());
        rc.setLog(new TestLog());
        db = newPersistence();
        manager = new Manager(db, rc);
        setUpTypes();
    }

    @Override
    protected void tearDown() {
        // Shuts down whichever Manager is current. testDiscoverFromCache replaces the manager, so
        // the second one is the one closed here.
        manager.shutdown();
        manager = null;
    }

    /**
     * Package-private and non-final, so a subclass in the same package can rerun these tests over
     * another Persistence.
     */
    Persistence newPersistence() {
        return new MemoryPersistence();
    }

    /**
     * The helper methods below read serverType and ifaceType, so this must run before any Topology
     * is discovered.
     */
    private void setUpTypes() {
        ifaceType = db.getType("os", "net");
        ifaceType.ensureAttribute("ip", String.class);
        serverType = db.getType("mysql", "server");
        serverType.ensureAttribute("port", Long.class);
        serverType.ensureAttribute("master_port", Long.class);
        serverType.ensureAttribute("master_ip", String.class);
        serverType.ensureAttribute("repl.group", Long.class);
    }


    /**
     *  Topology: one master with four slaves
     */
    public void testDiscoverSlave2() {
        ReplicationManager rm = new ReplicationManager(manager);
        Topology t = new Topology();
        String mip = "10.20.30.20";
        int mport = 3306;
        // addMaster takes the node's own address, while addSlave takes the address it replicates
        // from, so all four slaves point at this master.
        t.addMaster("master:/tmp/mysql.sock", mip, mport);
        t.addSlave("slave:/tmp/mysql.sock", mip, mport);
        t.addSlave("slave2:/tmp/mysql.sock", mip, mport);
        t.addSlave("slave3:/tmp/mysql.sock", mip, mport);
        t.addSlave("slave4:/tmp/mysql.sock", mip, mport);

        discoverTopology(rm, t);
        checkTopology(rm, t);
    }

    private void checkTopology(ReplicationManager rm, Topology t) {
        Set<ReplicationGroup> groups = rm.getGroups();
        // Every topology checked here must collapse into exactly one replication group.
        assertEquals(1, groups.size());
        ReplicationGroup group = groups.iterator().next();
        Set<ReplicationNode> nodes = group.getNodes();
        // The node count is compared with getExpectedNodes, while the server count below is
        // compared with getNodes. The two can therefore differ for group nodes that have no
        // server.
        assertEquals(t.getExpectedNodes(), nodes.size());

        int masters = 0;
        int slaves = 0;
        int hybrids = 0;
        int servers = 0;
        // The role checks are independent ifs, so one hybrid node can add to hybrids, masters and
        // slaves in the same pass.
        for (ReplicationNode node : nodes) {
            if (node.isMasterSlave()) {
                hybrids++;
            }
            if (node.isMaster()) {
                masters++;
                // Links must agree in both directions: every slave a master lists points back to
                // it, and every slave appears among its master's slaves.
                for (ReplicationNode slaveNode : node.getSlaves()) {
                    assertSame(node, slaveNode.getMaster());
                }
            }
            if (node.isSlave()) {
                slaves++;
                assertTrue(node.getMaster().getSlaves().contains(node));
            }
            // Only nodes backed by a server are counted here. Each is mapped back to its topology
            // node through that server, and the server's name must equal the node's instance
            // string.
            if (node.getServer() != null) {
                servers++;
                Topology.Node tn = t.getNode(node.getServer());
                assertEquals(tn.instance, node.getServer().getName());
            }
        }

        assertEquals(t.getNodes().size(), servers);
        assertEquals(t.getMasters(), masters);
        assertEquals(t.getHybrids(), hybrids);
        assertEquals(t.getSlaves(), slaves);
    }

    private void discoverTopology(ReplicationManager rm, Topology t) {
        List<Topology.Node> nodes = t.getNodes();
        for (Topology.Node node : nodes) {
            discoverTopology(rm, node);
        }
        // The error check runs once, after all nodes are done, so an error logged during any
        // node's discovery fails the test and prints the whole log.
        if (rc.log().numErrors() > 0) {
            fail(rc.log().toString());
        }
    }

    private Server getServerForNode(Agent agent, Topology.Node node) {
        // Creates the server object under the instance name, lets the agent adopt it, and passes
        // the object returned by adopt on to manager.ensureServer.
        InventoryObject sObj = serverType.getInstance(node.instance);
        sObj = agent.getInstance().adopt(sObj);
        return manager.ensureServer(agent, sObj);
    }

    private void discoverTopology(ReplicationManager rm, Topology.Node node) {

        Date now = new Date();

        // Every node gets its own agent, with a UUID and a name built from the instance.
        UUID uuid = UUID.nameUUIDFromBytes(node.instance.getBytes());
        // Because the UUID is derived from the instance string, the same instance always yields
        // the same UUID.
        Agent agent = manager.registerAgent("AGENT:" + node.instance, uuid, "1.2");
        node.server = getServerForNode(agent, node);

        // Order matters here. The address and the slave support are set before discover, while the
        // master address is saved only after discover has been given the server.
        addNetInterface(node, now);

        setSlaveSupport(node);

        rm.discover(node.server);

        changeMaster(node, now);
    }

    private void changeMaster(Topology.Node node, Date now) {
        // Does nothing when the node has no master address; otherwise it saves master_ip and
        // master_port with the given timestamp.
        if (node.masterIp != null) {

            InventoryObject o = node.server.getInstance();

            o.saveAttribute("master_ip", now, node.masterIp);
            o.saveAttribute("master_port", now, node.masterPort);
        }
    }

    private void setSlaveSupport(Topology.Node node) {
        // In testDiscoverSlave, the slave marked this way is expected to end with two collections
        // after discovery.
        if (node.masterIp != null) {
            node.server.getInstance().setSupported("master_ip");
            node.server.getInstance().setSupported("master_port");
        }
    }

    private void addNetInterface(Topology.Node node, Date now) {
        // The interface is named after the instance plus ":en0" and adopted by the node's agent,
        // so node "A" gets "A:en0". The port is saved in the same step, so a node without its own
        // ip gets no port either.
        if (node.ip != null) {
            InventoryObject ip = ifaceType.getInstance(node.instance + ":en0");
            ip = node.server.getAgent().getInstance().adopt(ip);
            ip.saveAttribute("ip", now, node.ip);
            node.server.getInstance().saveAttribute("port", now, node.port);
        }
    }


    /**
     *  Topology:
     *
     *  M  .
     *  |  .
     *  S  .
     *  .  .
     */
    public void testDiscoverSlave() {
        final String MASTER = "master";
        final String SLAVE = "slave";
        String ip = "10.20.30.20";
        int port = 3306;

        Type osType = db.getType("os", "net");
        osType.ensureAttribute("ip", String.class);
        serverType = db.getType("mysql", "server");
        serverType.ensureAttribute("port", Long.class);
        serverType.ensureAttribute("master_port", Long.class);
        serverType.ensureAttribute("master_ip", String.class);

        UUID uuid1 = UUID.fromString("ffffffff-0000-0001-0001-ffffffffffff");
        UUID uuid2 = UUID.fromString("ffffffff-0000-0001-0002-ffffffffffff");

        Agent masterAgent = manager.registerAgent(MASTER, uuid1, "1.2");
        Agent slaveAgent = manager.registerAgent(SLAVE, uuid2, "1.2");

        // The master gets three interfaces, but only en0 later receives an address.
        InventoryObject masterLo0 = osType.getInstance(MASTER + ".lo0");
        InventoryObject masterIp2 = osType.getInstance(MASTER + ".en1");
        InventoryObject masterIp = osType.getInstance(MASTER + ".en0");
        InventoryObject masterObj = serverType.getInstance("local:sock");
        InventoryObject slaveObj = serverType.getInstance("slavehost.example:sock");

        // Each variable is replaced by the object adopt returns, and all later calls go to those
        // objects.
        masterIp2 = masterAgent.getInstance().adopt(masterIp2);
        masterLo0 = masterAgent.getInstance().adopt(masterLo0);
        masterIp = masterAgent.getInstance().adopt(masterIp);
        masterObj = masterAgent.getInstance().adopt(masterObj);
        slaveObj = slaveAgent.getInstance().adopt(slaveObj);

        Server master = manager.ensureServer(masterAgent, masterObj);
        Server slave = manager.ensureServer(slaveAgent, slaveObj);

        slaveObj.setSupported("master_ip");
        slaveObj.setSupported("master_port");

        ReplicationManager rm = new ReplicationManager(manager);
        rm.discover(master);
        rm.discover(slave);

        // Discovery alone, before any attribute is saved, must leave the master with no
        // collections. The slave, which supports the two master attributes, must get two.
        assertTrue(masterObj.getCollections().isEmpty());
        assertEquals(2, slaveObj.getCollections().size());

        Date now = new Date();
        masterIp.saveAttribute("ip", now, "10.20.30.20");
        masterObj.saveAttribute("port", now, 3306L);
        slaveObj.saveAttribute("master_ip", now, "10.20.30.20");
        slaveObj.saveAttribute("master_port", now, 3306L);

        if (rc.log().numErrors() > 0) {
            fail(rc.log().toString());
        }
    }


    /**
     *  Topology:
     *  M(?) .
     *  | \  .
     *  S  S  .
     *  .  .
     */
    public void testDiscoverSlaveNoMaster() {
        ReplicationManager rm = new ReplicationManager(manager);

        Topology t = new Topology();
        String mip = "10.20.30.20";
        int mport = 3306;
        t.addSlave("slave:/tmp/mysql.sock", mip, mport);
        t.addSlave("slave2:/tmp/mysql.sock", mip, mport);
        // Adjusts the topology's expected node count for the master that has no server, while the
        // number of topology nodes, and so the expected server count, stays at two.
        t.incrementUnmonitoredMaster();

        discoverTopology(rm, t);
        checkTopology(rm, t);
    }


    /**
     *  Topology:
     *  M  .
     *  | \  .
     *  S  S  .
     *  .  .
     */
    public void testDiscoverMaster() {
        ReplicationManager rm = new ReplicationManager(manager);
        Topology t = new Topology();
        String mip = "10.20.30.20";
        int mport = 3306;

        // The slaves are listed, and therefore discovered, before the master they point to.
        t.addSlave("slave:/tmp/mysql.sock", mip, mport);
        t.addSlave("slave2:/tmp/mysql.sock", mip, mport);
        t.addMaster("master:/tmp/mysql.sock", mip, mport);

        discoverTopology(rm, t);
        checkTopology(rm, t);
    }


    /**
     *  Topology:
     *  M  .
     *  .  .
     */
    public void testDiscoverMasterNoSlave() {
        ReplicationManager rm = new ReplicationManager(manager);

        Topology t = new Topology();
        String mip = "10.20.30.20";
        int mport = 3306;

        t.addMaster("master:/tmp/mysql.sock", mip, mport);

        discoverTopology(rm, t);
        // A master that no slave points at forms no group.
        assertTrue(rm.getGroups().isEmpty());
    }

    /**
     *  Topology:
     *  M  .
     *  |  .
     *  S  .
     *  .
     *
     *  then create new ReplicationManager and make sure items are discovered
     */
    public void testDiscoverFromCache() {
        ReplicationManager rm = new ReplicationManager(manager);

        Topology t = new Topology();
        String mip = "10.20.30.20";
        int mport = 3306;

        t.addMaster("master:/tmp/mysql.sock", mip, mport);
        t.addSlave("slave:/tmp/mysql.sock", mip, mport);
        discoverTopology(rm, t);
        // Shutting down and building a new Manager over the same db leaves only what the
        // persistence stored.
        manager.shutdown();

        // "restart" Merlin and read from cache
        manager = new Manager(db, rc);
        rm = new ReplicationManager(manager);
        // Discovery now runs over every server the new manager holds at once, instead of node by
        // node.
        rm.discover(manager.getServers());
        List<Topology.Node> n = t.getNodes();
        for (Topology.Node node : n) {
            if (node.server != null) {
                // The topology nodes still hold Server objects from the old manager. They are
                // swapped by id for the new manager's objects, so that checkTopology maps servers
                // back to nodes.
                node.server = manager.getServer(node.server.getId());
            }
        }
        checkTopology(rm, t);
    }

    /**
     *  change master's IP
     *
     *  Topology:
     *  M  .
     *  |  .
     *  S  .
     *  .  .
     */
    public void testChangeMaster() {

        ReplicationManager rm = new ReplicationManager(manager);
        Topology t = new Topology();
        String mip = "10.20.30.20";
        int mport = 3306;

        t.addMaster("master:/tmp/mysql.sock", mip, mport);
        t.addSlave("slave:/tmp/mysql.sock", mip, mport);

        discoverTopology(rm, t);

        int last = t.getNodes().size() - 1;
        Topology.Node node = t.getNodes().get(last);
        InventoryObject o = node.server.getInstance();
        Date now = new Date();
        o.saveAttribute("master_ip", now, "10.20.30.99");
        o.saveAttribute("master_port", now, 53306L);

        // TODO: compare the new topology diff
        dumpGroups(rm);
    }

    /**
     *  Topology:
     *  M  .
     *  |  .
     *  MS .
     *  |  .
     *  S  .
     *  .  .
     */
    public void testMasterSlaveHybrid() {
        ReplicationManager rm = new ReplicationManager(manager);

        Topology t = new Topology();
        String mip = "10.20.30.20";
        int mport = 3306;
        String msip = "10.20.30.21";

        t.addMaster("master:/tmp/mysql.sock", mip, mport);
        t.addMasterSlave("master_slave:/tmp/mysql.sock", mip, mport, msip, mport);
        t.addSlave("bottom_slave:/tmp/mysql.sock", msip, mport);

        discoverTopology(rm, t);
        checkTopology(rm, t);
    }

    /**
     * The hybrid's server is attached to the node made from the bottom slave's master address
     * before the hybrid is discovered, so discovery must find that node.
     */
    public void testMasterSlaveHybridAttachedFirst() {
        ReplicationManager rm = new ReplicationManager(manager);
        Topology t = hybridAfterMasterAndSlave(rm);
        Topology.Node ms = t.getNodes().get(2);
        // The hybrid's own interface and port are saved before it is discovered, and getGroups is
        // called between that save and discover.
        addNetInterface(ms, new Date());
        rm.getGroups();
        rm.discover(ms.server);
        changeMaster(ms, new Date());
        checkTopology(rm, t);
    }

    /**
     * The hybrid's slave node is merged into the node made from the bottom slave's master
     * address; saving the hybrid's master again must not link the merged node back.
     */
    public void testMasterSlaveHybridMerged() {
        ReplicationManager rm = new ReplicationManager(manager);
        Topology t = hybridAfterMasterAndSlave(rm);
        Topology.Node ms = t.getNodes().get(2);
        // Here discover comes first, then the master address, then the own interface. After
        // getGroups, the master address is saved a second time.
        rm.discover(ms.server);
        changeMaster(ms, new Date());
        addNetInterface(ms, new Date());
        rm.getGroups();
        changeMaster(ms, new Date());
        checkTopology(rm, t);
    }

    /**
     * Discovers the master and the bottom slave of M - MS - S, and registers the hybrid's server
     * with its slave support only.
     */
    private Topology hybridAfterMasterAndSlave(ReplicationManager rm) {
        Topology t = new Topology();
        t.addMaster("master:/tmp/mysql.sock", "10.20.30.20", 3306);
        t.addSlave("bottom_slave:/tmp/mysql.sock", "10.20.30.21", 3306);
        t.addMasterSlave("master_slave:/tmp/mysql.sock", "10.20.30.20", 3306, "10.20.30.21", 3306);
        // Callers rely on this order: index 0 is the master, 1 the bottom slave and 2 the hybrid.
        List<Topology.Node> nodes = t.getNodes();
        discoverTopology(rm, nodes.get(0));
        discoverTopology(rm, nodes.get(1));
        Topology.Node ms = nodes.get(2);
        UUID uuid = UUID.nameUUIDFromBytes(ms.instance.getBytes());
        // For the hybrid, only the agent and server are registered. Its interface, discover call
        // and master address are left to the caller.
        ms.server = getServerForNode(manager.registerAgent("AGENT:" + ms.instance, uuid, "1.2"), ms);
        setSlaveSupport(ms);
        return t;
    }

    /**
     *  slave connects before master
     *
     *  Topology:
     *  M  .
     *  |  .
     *  MS .
     *  |  .
     *  S  .
     *  .  .
     */
    public void testMasterSlaveHybridOrder2() {
        ReplicationManager rm = new ReplicationManager(manager);

        Topology t = new Topology();
        String mip = "10.20.30.20";
        int mport = 3306;
        String msip = "10.20.30.21";

        t.addMaster("master:/tmp/mysql.sock", mip, mport);
        t.addSlave("bottom_slave:/tmp/mysql.sock", msip, mport);
        // The hybrid is discovered last, after the slave that reads from its address.
        t.addMasterSlave("master_slave:/tmp/mysql.sock", mip, mport, msip, mport);

        discoverTopology(rm, t);
        checkTopology(rm, t);
    }

    /**
     *
     *  Topology:
     *  A<--->B
     */
    public void testMasterMaster() {
        ReplicationManager rm = new ReplicationManager(manager);

        Topology t = new Topology();
        String mip = "10.20.30.20";
        int mport = 3306;
        String msip = "10.20.30.21";

        t.addMasterSlave("A", msip, mport, mip, mport);
        t.addMasterSlave("B", mip, mport, msip, mport);

        discoverTopology(rm, t);
        checkTopology(rm, t);
    }

    /**
     *  Topology: five servers replicating in a ring
     *  A->B->C->D->E->A
     */
    public void testRing() {
        ReplicationManager rm = new ReplicationManager(manager);
        final int mport = 3306;

        Topology t = new Topology();
        String mip = "10.20.30.";

        // Each node reads from the address the previous node serves: B reads A's .20, and so on
        // around to A, which reads E's .24 and closes the ring.
        t.addMasterSlave("A", mip + "24", mport, mip + "20", mport);
        t.addMasterSlave("B", mip + "20", mport, mip + "21", mport);
        t.addMasterSlave("C", mip + "21", mport, mip + "22", mport);
        t.addMasterSlave("D", mip + "22", mport, mip + "23", mport);
        t.addMasterSlave("E", mip + "23", mport, mip + "24", mport);
        // the ring

        discoverTopology(rm, t);
        checkTopology(rm, t);
    }

    /**
     *  Same ring as testRing, discovered not in order
     */
    public void testRingOrder2() {
        ReplicationManager rm = new ReplicationManager(manager);
        final int mport = 3306;

        Topology t = new Topology();
        String mip = "10.20.30.";

        // The same five nodes as testRing, but in this order several slaves are discovered before
        // their masters.
        t.addMasterSlave("A", mip + "24", mport, mip + "20", mport);
        t.addMasterSlave("D", mip + "22", mport, mip + "23", mport);
        t.addMasterSlave("E", mip + "23", mport, mip + "24", mport);
        t.addMasterSlave("C", mip + "21", mport, mip + "22", mport);
        t.addMasterSlave("B", mip + "20", mport, mip + "21", mport);
        // the ring

        discoverTopology(rm, t);
        checkTopology(rm, t);
    }

    /**
     *
     *  Topology:
     *
     *        A
     *       / \
     *     AB   AC
     *    / \   / \
     *  ABD ABE ACF ACG
     */
    public void testTree() {
        Topology t;
        ReplicationManager rm;
        final int mport = 3306;

        rm = new ReplicationManager(manager);

        t = new Topology();
        String mip = "10.20.30.";
        // A serves .20. AB and AC read from .20 and serve .21 and .22, and the four leaves read
        // from .21 or .22.
        t.addMaster("A", mip + "20", mport);
        t.addMasterSlave("AB", mip + "20", mport, mip + "21", mport);
        t.addMasterSlave("AC", mip + "20", mport, mip + "22", mport);
        t.addSlave("ABD", mip + "21", mport);
        t.addSlave("ABE", mip + "21", mport);
        t.addSlave("ACF", mip + "22", mport);
        t.addSlave("ACG", mip + "22", mport);

        discoverTopology(rm, t);
        checkTopology(rm, t);
    }

    /**
     *  Same tree as testTree.
     *
     *  Create slaves first, then masters.
     */
    public void testTreeOrder2() {
        Topology t;
        ReplicationManager rm;
        final int mport = 3306;

        rm = new ReplicationManager(manager);

        t = new Topology();
        String mip = "10.20.30.";
        // The leaves are discovered before AB and AC, and those in turn before A.
        t.addSlave("ABD", mip + "21", mport);
        t.addSlave("ABE", mip + "21", mport);
        t.addSlave("ACF", mip + "22", mport);
        t.addSlave("ACG", mip + "22", mport);
        t.addMasterSlave("AB", mip + "20", mport, mip + "21", mport);
        t.addMasterSlave("AC", mip + "20", mport, mip + "22", mport);
        t.addMaster("A", mip + "20", mport);

        discoverTopology(rm, t);
        checkTopology(rm, t);
    }


    /**
     * Opens a Swing window with a spring layout of the group's JUNG graph; closing the window
     * exits the JVM.
     */
    static void draw(ReplicationGroup rg) {
        JFrame jf = new JFrame();
        Graph g = rg.getJungGraph();

        SpringLayout layout = new SpringLayout(g);
        VisualizationViewer vv = new VisualizationViewer(layout, new PluggableRenderer());
        jf.getContentPane().add(vv);
        jf.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        jf.pack();
        jf.setVisible(true);
    }

    /**
     * Builds the ring from testRingOrder2 and returns the first group that getGroups yields.
     */
    private ReplicationGroup createGraph() {
        ReplicationManager rm = new ReplicationManager(manager);
        final int mport = 3306;

        Topology t;
        t = new Topology();
        String mip = "10.20.30.";

        t.addMasterSlave("A", mip + "24", mport, mip + "20", mport);
        t.addMasterSlave("D", mip + "22", mport, mip + "23", mport);
        t.addMasterSlave("E", mip + "23", mport, mip + "24", mport);
        t.addMasterSlave("C", mip + "21", mport, mip + "22", mport);
        t.addMasterSlave("B", mip + "20", mport, mip + "21", mport);
        // the ring
        discoverTopology(rm, t);
        return rm.getGroups().iterator().next();
    }

    /**
     * Output the replication topology
     */
    void dumpGroups(ReplicationManager rm) {
        // Prints each group's name, followed by one line for each of its nodes.
        for (ReplicationGroup rg : rm.getGroups()) {
            System.out.println(rg.getName());
            Set<ReplicationNode> nodes = rg.getNodes();
            dumpNodes(nodes);
        }
    }

    private void dumpNodes(Set<ReplicationNode> nodes) {
        for (ReplicationNode rn : nodes) {
            dumpNode(rn);
        }
    }

    private void dumpNode(ReplicationNode rn) {
        // The hybrid check comes first, so the later branches see only nodes that are not hybrids.
        // A node with none of the three roles is printed as orphaned.
        if (rn.isMasterSlave()) {
            System.out.println("    MASTER/SLAVE: \"" + rn + "\" ==> \""
                    + rn.getMaster() + "\"");
        } else if (rn.isSlave()) {
            System.out.println("    SLAVE: \"" + rn + "\" ==> \""
                    + rn.getMaster() + "\"");
        } else if (rn.isMaster()) {
            System.out.println("    Master " + rn);
        } else {
            System.out.println("    Orphaned? " + rn);
        }
    }

    public static void main(String[] args) {
        // Runs outside JUnit. setUp is called by hand and tearDown never is, so the manager stays
        // up while the window is open.
        ReplicationTest test = new ReplicationTest();
        test.setUp();
        draw(test.createGraph());
    }
}
