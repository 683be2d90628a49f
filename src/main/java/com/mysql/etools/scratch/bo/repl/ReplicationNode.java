package com.mysql.etools.scratch.bo.repl;

import com.mysql.etools.scratch.bo.Server;
import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.AttributeListener;
import com.mysql.etools.scratch.pom.AttributeValue;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.Type;

import edu.uci.ics.jung.graph.ArchetypeGraph;
import edu.uci.ics.jung.graph.DirectedGraph;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseVertex;
import edu.uci.ics.jung.utils.UserDataContainer;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.Set;

public class ReplicationNode {

	public static final String MASTER_PORT = "master_port";
	public static final String MASTER_IP = "master_ip";
	private final ReplicationManager repl;
	private Vertex vertex;
	
	private Server server;
	private InetSocketAddress socketAddr;

	private AttributeValue masterIp;
	private AttributeValue masterPort;
	
	/**
	 * create the replication node used by a server.
	 * the server *may* become a slave later on, if it
	 * starts to replicate from a different server.  very dynamic!
	 * @param repl: reference to the replication manager that
	 * 		controls the replication operations..
	 * @param server: the server object that we're registering
	 */
	ReplicationNode(Server server, ReplicationManager repl) {
		this.repl = repl;
		vertex = new DirectedSparseVertex();
		// Shared copy action: vertex copies made by graph union keep pointing at this same node,
		// which switchToEqualVertexInGraph relies on.
		vertex.addUserDatum(Key.NODE, this, new UserDataContainer.CopyAction.Shared());
		setServer(server);
	}
	
	/**
	 * Address-only master. With no Server no group is discovered, so the caller must add the node
	 * to a group.
	 */
	ReplicationNode(InetSocketAddress sa, ReplicationManager repl) {
		vertex = new DirectedSparseVertex();
		vertex.addUserDatum(Key.NODE, this, new UserDataContainer.CopyAction.Shared());
		this.repl = repl;
		setSocketAddr(sa);
	}
	
	Vertex getVertex() { return vertex; }
	
	void setSocketAddr(InetSocketAddress sa) {
		// The address may be set only once; a second call throws.
		if (getSocketAddr() != null) throw new RuntimeException("programmer error -- id already set");
		this.socketAddr = sa;
	}
	
	private final AttributeListener listener = new AttributeListener() {
		// Fires on saves of master_ip or master_port; names are compared ignoring case.
		public void saved(InventoryObject instance, AttributeValue attribute) {
			// A node whose server was handed over by merge no longer follows it.
			if (server == null) return;
			String name = attribute.getAttribute().getName();
			
			if (name.equalsIgnoreCase(MASTER_IP))
				setMasterIp(attribute);
			else if (name.equalsIgnoreCase(MASTER_PORT))
				setMasterPort(attribute);
		}
	};
	
	void setServer(Server s) {
		// The server may be set only once. merge relies on this node having none yet.
		if (getServer() != null) throw new RuntimeException("programmer error -- server already set");
		this.server = s;
		
		// Grouping happens for every server, slave or not.
		discoverGroup();
		if (!server.isSlave())  // completely ignore non-slaves!
			return;
		
		server.schedule(MASTER_IP);
		server.schedule(MASTER_PORT);
		
		InventoryObject instance = server.getInstance();
		Type type = instance.getType();
		Attribute ip = type.getAttribute(MASTER_IP);
		Attribute port = type.getAttribute(MASTER_PORT);
		
		instance.addAttributeListener(ip, listener);
		instance.addAttributeListener(port, listener);
		
		// set values, if set; or blank values
		try {
			String mip = instance.getStringAttribute(MASTER_IP);
			long mport = instance.getLongAttribute(MASTER_PORT);
			Date now = new Date();
			AttributeValue avip = new AttributeValue(ip, now, mip);
			AttributeValue avport = new AttributeValue(port, now, mport);
			setMasterIp(avip);
			setMasterPort(avport);
		}
		catch (RuntimeException e) {
		}
	}
	
	void merge(ReplicationNode slaveNode) {
		// add the new data discovered to this master node
		setServer(slaveNode.server);
		// This takes over the slave node's current master link. The link merges the groups first,
		// so slaveNode is in getGroup() when it is removed.
		changeMaster(slaveNode.getMaster().getSocketAddr());
		
		// remove the old, slave only node
		getGroup().remove(slaveNode);
		slaveNode.server = null;
	}
	
	private void setMasterIp(AttributeValue av) {
		this.masterIp = av;
		checkChangeMaster();
	}
	private void setMasterPort(AttributeValue av) {
		this.masterPort = av;
		checkChangeMaster();
	}
	
	private void checkChangeMaster() {
		
		// Both values are needed. changeMaster clears them again, so a later change needs a fresh
		// IP and port.
		if (masterIp == null || masterPort == null) return;
		
		String ip = masterIp.getValue().toString();
		int port = ((Number)masterPort.getValue()).intValue();

		// No name lookup is done. A master reported under another host string maps to a different
		// node.
		InetSocketAddress masterId = InetSocketAddress.createUnresolved(ip, port);
		
		changeMaster(masterId);
	}

	
	/** install the new link */
	private void changeMaster(InetSocketAddress masterSocketAddr) {
		
		ReplicationNode master = getMaster();
		if (master != null) {
			// Same master address: keep the existing link.
			if (master.getSocketAddr().equals(masterSocketAddr)) return; // sames!
			// This removes this node's vertex from its graph; addLink below adds it back.
			getGroup().unLink(this);
		}
		
		master = repl.getMaster(masterSocketAddr); // will do Server lookups for us, etc ..
		// associate ourselves with an existing master!
		// NOTE: this will merge group's for us
		
		master.getGroup().addLink(master, this);
		
		// Cleared so the next change needs both values again.
		masterIp = null;
		masterPort = null;
	}
	ReplicationGroup getGroup() {
		ArchetypeGraph graph = vertex.getGraph();
		// Null while the vertex is in no graph, for example after unLink or a failed group lookup.
		if (graph == null) return null;
		return (ReplicationGroup) graph.getUserDatum(Key.GROUP);
	}
	
	private void discoverGroup() {
		// A vertex that is already in a graph keeps its group.
		if (vertex.getGraph() != null) return;
		initReplGroupForServer();
	}
	
	/** 
	 * find the replication group for the server:
	 * if group does not exist, create it and add ourselves (default behaviour)
	 */
	private void initReplGroupForServer() {
		
		try {
			int groupId = server.getReplicationGroupId();	
			ReplicationGroup group = repl.getGroup(groupId);
			group.getJungGraph().addVertex(getVertex());
		}
		catch (RuntimeException e) {
			// group lookup failed; leave the node ungrouped
		}
		
	}
	
	public final Server getServer() {
		return server;
	}
	
	public final String toString() {
		// Gives "address(server)"; either part prints as null when it is not set. Used in group
		// names.
		return getSocketAddr() + "(" + server + ")";
	}

	public final InetSocketAddress getSocketAddr() {
		return socketAddr;
	}
	
	/**
	 * get the master by looking up our predecessor..
	 * answer questions like: where do i replicate from? :P
	 */
	public final ReplicationNode getMaster() {		
		Set<?> preds = vertex.getPredecessors();
		if (preds.size() == 0)  return null;
		// At most one master: several predecessors throw.
		if (preds.size() > 1) throw new RuntimeException("uh oh, more than one master?");
		Vertex master = (Vertex) preds.iterator().next();
		return (ReplicationNode)master.getUserDatum(Key.NODE);
	}
	
	/** get a list of slaves -- easy, just lookup successors */
	public final Set<ReplicationNode> getSlaves() {
		Set<Vertex> succs = vertex.getSuccessors();
		return ReplicationManager.verticesToNodes(succs);
	}
	
	public boolean isMaster() {
		return !vertex.getSuccessors().isEmpty();
	}
	public boolean isMasterSlave() {
		return isMaster() && isSlave();
	}
	public boolean isSlave() {
		return getMaster() != null;
	}

	void switchToEqualVertexInGraph(DirectedGraph jung) {
		// After a union the node must point at its copy in the merged graph; throws if no copy
		// exists.
		vertex = (Vertex) getVertex().getEqualVertex(jung);
		if (vertex == null) throw new NullPointerException("no equivalent vertex in graph");
	}
	
	void groupChanged(ReplicationGroup rg) {
		Server s = getServer();
		// Only server-backed nodes record their group; address-only nodes reach it only through
		// the graph.
		if (s != null) s.setReplicationGroup(rg);
	}
}
