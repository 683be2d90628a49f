package com.mysql.etools.scratch.bo.repl;

import com.mysql.etools.scratch.bo.Group;
import com.mysql.etools.scratch.bo.Manager;
import com.mysql.etools.scratch.bo.Server;

import edu.uci.ics.jung.graph.Vertex;

import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ReplicationManager {

	
	private final Manager mgr;
	/**
	 * Master nodes are keyed by the address slaves report. Server-backed nodes are keyed by server
	 * id. One node can appear in both maps.
	 */
	private final Map<InetSocketAddress,ReplicationNode> socketIdMap = new HashMap<InetSocketAddress,ReplicationNode>();
	private final Map<Integer, ReplicationNode> serverIdMap = new HashMap<Integer, ReplicationNode>();
	private final Set<ReplicationGroup> groups = new HashSet<ReplicationGroup>();
	
	public ReplicationManager(Manager mgr) {
		this.mgr = mgr;
	}

	/** discover(Server) on a collection of Server objects */
	public void discover(Collection<Server> servers) {
		for (Server server : servers) {
			discover(server);
		}
	}

	/** return a reference to the groups */
	public Set<ReplicationGroup> getGroups() {
		// This may merge nodes and groups before the set is returned, so repeated calls can see
		// different groups.
		findAndFixNullServers();
		return Collections.unmodifiableSet(groups);
	}

	ReplicationGroup getGroup(int id) {
		findAndFixNullServers();
		for (ReplicationGroup group : groups) {
			if (group.getId() == id) return group;
		}
		
		// uncommon case, create new group ..
		Group serverGroup = mgr.getGroup(id);
		ReplicationGroup rg = new ReplicationGroup(serverGroup, this);
		groups.add(rg);
		return rg;
	}
	
	/**
	 * during slave discovery, a slave starts replicating from a master before the master can be 
	 * identified as a server in the system.
	 * when the master context is first registered, we don't have the context to determine if this
	 * machine should be identified.
	 * 
	 * having the context is very difficult, b/c a non-communicated server may have dozens 
	 * of physical IPs associated with it.
	 */
	private void findAndFixNullServers() {
		// Only address-only masters are examined. Masters that still match no Server stay as they
		// are.
		for (ReplicationNode masterNode : socketIdMap.values()) {
			if (masterNode.getServer() != null)  continue;
			
			Server server = mgr.findServer(masterNode.getSocketAddr());
			if (server == null)  continue;
			
			// reverse repl lookup for slave
			ReplicationNode slaveNode = serverIdMap.get(server.getId());
			
			// If no slave node exists for that server, the server is simply attached. Otherwise
			// the slave node is folded into this master node.
			if (null == slaveNode) {
				masterNode.setServer(server);
				serverIdMap.put(server.getId(), masterNode);
				continue;
			}
			
			masterNode.merge(slaveNode);
		}
	}
	
	/** discover the replication topology for this Server
	 * answer questions like who does this machine replicate from. :D
	 * 
	 * we will not pick up *all* replication links, just slaves.
	 * we detected a machine was a slave already .. well .. there ya go
	 */
	public void discover(Server server) {
		
		// Only slaves are registered here; masters enter through getMaster.
		if (!server.isSlave())  // completely ignore non-slaves
			return;
		
		// Discovering the same server id again creates no second node.
		ReplicationNode rn = serverIdMap.get(server.getId());
		if (rn ==  null) {
			
			rn = new ReplicationNode(server, this);
			serverIdMap.put(server.getId(), rn);
			
		}
	}

	/** This depends on the logic defined by discover()
	 * 
	 * 
	 * return the replication master for the given socket id (ip address and port). :D
	 * 
	 * 1. lookup the node via its socket id.  Return it
	 * 2. if not found, look up if the socket belongs to a Server in the system.
	 *    if it is, find its replication (slave) RepNode and convert it
	 *    to the socketId map, and return
	 * 3. if not found, create non-server RepNode and return
	 */
	ReplicationNode getMaster(InetSocketAddress masterId) {
		
		ReplicationNode node = socketIdMap.get(masterId);
		if (node != null)  return node;    // already discovered
		
		Server server = mgr.findServer(masterId);
		if (server != null) {
		
			node = serverIdMap.get(server.getId());
			if (node != null) {
				// setSocketAddr throws if this node already has a different address.
				node.setSocketAddr(masterId); // add data to the rep detected node
				socketIdMap.put(masterId, node); // add new mapping for the repl detected node
				return node;
			}
			
			// create a repl node for the sock id of the master
			node = new ReplicationNode(server, this);
			node.setSocketAddr(masterId);

			// this is a catch all, replication doesn't have to find this node
			ReplicationGroup rg = node.getGroup();
			// The constructor may already have placed the node in its server's replication group.
			// A fresh group is made only if that lookup left it ungrouped.
			if (rg==null) {
				rg = new ReplicationGroup(mgr, node + " Replication Group", this);
				groups.add(rg);
				rg.add(node);
			}
			
			serverIdMap.put(server.getId(), node);
			socketIdMap.put(masterId, node);

			return node;
		}
		
		// master is not a known server
		// create a node .. set it up
		node = new ReplicationNode(masterId, this);
		ReplicationGroup rg = new ReplicationGroup(mgr, node + " Replication Group", this);
		rg.add(node);	
		groups.add(rg);
		
		// link the stubbed out node into the cache
		socketIdMap.put(masterId, node);

		return node;
	}
	
	void remove(ReplicationGroup rg) {
		groups.remove(rg);
	}
	
	static Set<ReplicationNode> verticesToNodes(Set<Vertex> vertices) {
		Set<ReplicationNode> nodes = new HashSet<ReplicationNode>();
		for (Vertex vertex : vertices) {			
			
			// Each vertex is expected to carry a NODE datum. A fresh unmodifiable set is built on
			// each call.
			ReplicationNode rn = (ReplicationNode)vertex.getUserDatum(Key.NODE);
			nodes.add(rn);
			
		}
		return Collections.unmodifiableSet(nodes);
	}
}
