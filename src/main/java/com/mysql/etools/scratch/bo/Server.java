/*
 * Wraps a server-type inventory object together with its agent and manager. Construction rejects
 * any other type and then asks the agent to collect a fixed set of default attributes. Rule
 * schedules are created through the manager's persistence layer and cached in a set guarded by its
 * own lock, so a rule, matched by UUID, can be scheduled only once per server. Other methods read
 * attributes from the inventory object, or build socket addresses from the agent's network
 * interfaces and this server's port.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.bo.repl.ReplicationGroup;
import com.mysql.etools.scratch.bo.rule.Rule;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.RuleSchedule;
import com.mysql.etools.scratch.pom.Type;
import com.mysql.util.Interval;

import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Server implements Cacheable, GraphTarget {
    private final Agent agent;
    private final InventoryObject invObj;
    private final Set<RuleSchedule> schedules = new HashSet<RuleSchedule>();
    private final Manager manager;

    /**
     * The type check runs before default collections are scheduled, so an object of the wrong type
     * throws before any request reaches the agent.
     */
    Server(Agent agent, InventoryObject obj, Manager manager) {
        this.invObj = obj;
        this.agent = agent;
        this.manager = manager;
        assertServerType();
        scheduleDefaultCollections();
    }

    /**
     * These are the attributes the constructor asks the agent to collect; any that the inventory
     * object does not support are skipped.
     */
    private static final String[] defaultCollections = {"version", "displayname", "groupname", "port"};

    private void scheduleDefaultCollections() {
        for (String attribute : defaultCollections)
            if (invObj.isSupported(attribute))
                schedule(attribute);
    }

    @Override
    public final String toString() {
        return invObj.toString();
    }

    Agent getAgent() {
        return agent;
    }

    private void assertServerType() {
        Type type = invObj.getType();
        if (isSameType(type))
            return;
        throw new RuntimeException("InventoryObject type mismatch");
    }

    boolean isSameType(Type type) {
        return Agent.isServerType(type);
    }

    public int getId() {
        return invObj.getId();
    }

    public String getName() {
        return invObj.getName();
    }

    public String getVersion() {
        return invObj.getStringAttribute("version");
    }

    /**
     * The duplicate lookup and the add both run under the schedules lock, so two threads cannot
     * both pass the check for the same rule. The schedule is persisted before it is cached, so a
     * persistence failure leaves the set unchanged.
     */
    public RuleSchedule schedule(Rule rule, Interval freq) {
        synchronized (schedules) {
            RuleSchedule rs = findSchedule(rule);
            if (rs != null)
                throw new RuntimeException("schedule already exists");
            RuleScheduleBuilder sb = new RuleScheduleBuilder(rule,this,null,freq,false);
            rs = manager.persistence().scheduleRule(sb);
            schedules.add(rs);
            return rs;
        }
    }

    /**
     * Rules are compared by UUID, not by identity, so a different Rule object with the same UUID
     * counts as already scheduled. The lock is reentrant, so calling this from schedule(Rule,
     * Interval) does not block.
     */
    private RuleSchedule findSchedule(Rule rule) {
        synchronized (schedules) {
            for (RuleSchedule rs : schedules)
                if (rs.getRule().getUuid().equals(rule.getUuid()))
                    return rs;
            return null;
        }
    }

    /**
     * Graph schedules are only persisted, not cached in this object, so no duplicate check happens
     * here.
     */
    public void schedule(Graph graph) {
        GraphScheduleBuilder gsb = new GraphScheduleBuilder(graph.getObject(),this);
        manager.persistence().scheduleGraph(gsb);
    }

    public boolean isBlackedOut() {
        return false;
    }

    Set<InetSocketAddress> getSocketAddrs() {
        if (!invObj.isSupported("port"))
            return Collections.emptySet();

        Set<InetSocketAddress> addrs = new HashSet<InetSocketAddress>();
        long port = invObj.getLongAttribute("port");
        Type netType = manager.persistence().getType("os", "net");
        InventoryObject agentObj = agent.getInstance();
        Collection<InventoryObject> ifaces = agentObj.getChildren(netType);
        for (InventoryObject iface : ifaces)
            if (iface.isSupported("ip")) {
                String ip = iface.getStringAttribute("ip");
                addrs.add(InetSocketAddress.createUnresolved(ip, (int) port));
            }
        return Collections.unmodifiableSet(addrs);
    }

    public InventoryObject getInstance() {
        return invObj;
    }

    /**
     * Passes a null frequency to the agent for this collection request.
     */
    public void schedule(String attribute) {
        agent.ensureDataCollection(getInstance(), attribute, null);
    }

    /**
     * A server counts as a slave as soon as its inventory object supports master_ip, whatever that
     * value is.
     */
    public boolean isSlave() {
        return invObj.isSupported("master_ip");
    }

    /**
     * Stores the group id with the current time as the attribute's timestamp.
     */
    public void setReplicationGroup(ReplicationGroup rg) {
        invObj.saveAttribute("repl.group", new Date(),rg.getId());
    }

    public int getReplicationGroupId() {
        return (int) invObj.getLongAttribute("repl.group");
    }
}
