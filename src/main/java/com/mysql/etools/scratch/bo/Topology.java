/*
 * Tallies replication roles while a topology is built. Each add method appends a Node and raises
 * the matching counters. Masters that are not monitored are counted only in a separate field, so
 * they raise the expected-node and master totals without getting a Node. Node.server is left
 * mutable so a Server can be attached later, and getNode finds a node by that reference.
 */
package com.mysql.etools.scratch.bo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class Topology {
    public static final class Node {
        public final String instance;
        public final String masterIp;
        public final int masterPort;
        public final String ip;
        public final int port;
        public Server server;

        Node(String instance, String masterIp, int masterPort, String ip, int port) {
            this.instance = instance;
            this.masterIp = masterIp;
            this.masterPort = masterPort;
            this.ip = ip;
            this.port = port;
        }
    }

    private List<Node> nodes = new LinkedList<Node>();
    private int slaves = 0;
    private int masters = 0;
    private int hybrids = 0;
    private int unmonitoredMasters;

    private void addNode(String instance, String masterIp, int masterPort, String ip, int port) {
        nodes.add(new Node(instance, masterIp, masterPort, ip, port));
    }

    /**
     * For example, three added nodes plus two unmonitored masters give five expected nodes.
     */
    public final int getExpectedNodes() {
        return unmonitoredMasters + nodes.size();
    }

    public final void incrementUnmonitoredMaster() {
        unmonitoredMasters++;
    }

    /**
     * Returns a read-only view of the live list, so nodes added later still show through it.
     */
    public List<Node> getNodes() {
        return Collections.unmodifiableList(nodes);
    }

    /**
     * A node that is both master and slave raises all three counters, so it is counted in the
     * master and slave totals as well as in hybrids. For example, one addMasterSlave plus one
     * addSlave give slaves 2, masters 1 and hybrids 1.
     */
    public void addMasterSlave(String instance, String masterIp, int masterPort, String ip, int port) {
        slaves++;
        masters++;
        hybrids++;
        nodes.add(new Node(instance, masterIp, masterPort, ip, port));
    }

    /**
     * A master has no master of its own, which is recorded as a null master IP and port -1.
     */
    public void addMaster(String instance, String ip, int port) {
        masters++;
        addNode(instance, null, -1, ip, port);
    }

    /**
     * Only the master's address is recorded; the slave's own ip is null and its port is -1.
     */
    public void addSlave(String instance, String masterIp, int masterPort) {
        slaves++;
        addNode(instance, masterIp, masterPort, null, -1);
    }

    /**
     * Matches by reference, so a node whose server was never set is never found. A miss throws
     * instead of returning null.
     */
    Node getNode(Server s) {
        for (Node n : nodes) {
            if (n.server == s)
                return n;
        }
        throw new RuntimeException(s + " not found");
    }

    public final int getHybrids() {
        return hybrids;
    }

    public final int getMasters() {
        return masters + unmonitoredMasters;
    }

    public final int getSlaves() {
        return slaves;
    }
}
