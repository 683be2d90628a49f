package com.mysql.etools.scratch.bo.repl;

import com.mysql.etools.scratch.bo.Group;
import com.mysql.etools.scratch.bo.Manager;
import com.mysql.etools.scratch.bo.Server;

import edu.uci.ics.jung.graph.DirectedGraph;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseEdge;
import edu.uci.ics.jung.graph.impl.DirectedSparseGraph;
import edu.uci.ics.jung.utils.GraphUtils;
import edu.uci.ics.jung.utils.UserDataContainer;

import java.util.Set;

public class ReplicationGroup { 

	private final Group group;

	// back reference to main repl object
	private final ReplicationManager repl;
	private DirectedGraph jung;
	
	ReplicationGroup(Manager mgr, String name, ReplicationManager repl) {
		this.repl = repl;
		this.group = mgr.createGroup(name);
		setJung(new DirectedSparseGraph());
	}
	
	ReplicationGroup(Group group, ReplicationManager repl) {
		this.repl = repl;
		this.group = group;
		setJung(new DirectedSparseGraph());
	}

	public int getId() {
		return group.getId();
	}
	
	private void setJung(DirectedGraph g) {
		jung = g;
		// Every graph assigned to jung must pass through here: ReplicationNode.getGroup finds its
		// group only through this datum on the vertex's graph.
		jung.setUserDatum(Key.GROUP, this, new UserDataContainer.CopyAction.Shared());
	}
	
	/** return the underlying JUNG graph */
	public DirectedGraph getJungGraph() {
		return jung;
	}
	
	/** return our name */
	public String getName() {
		return group.getName();
	}
	
	public String toString() {
		return getName();
	}
	
	/** return the set of replication nodes involved in this group (ReplicationNode's) */
	public Set<ReplicationNode> getNodes() {
		Set<Vertex> vertices = jung.getVertices();
		return ReplicationManager.verticesToNodes(vertices);
	}

	
	/** add a node to this group */
	void add(ReplicationNode rn) {
		
		ReplicationGroup oldGroup = rn.getGroup();
		
		// A node already in another group pulls that whole group in, itself included, so it is not
		// added again. If that group is this one, consume does nothing.
		if (oldGroup != null) {
			
			consume(oldGroup);
			
		}
		else {
		
			jung.addVertex(rn.getVertex());
			
			Server s = rn.getServer();		
			if (s != null) {
				group.add(s);
				group.update();
			}
			
			rn.groupChanged(this); // notify our new node that it's part of a new group

		}
	}
	
	void remove(ReplicationNode node) {
		// Incident edges are removed first, then the vertex.
		GraphUtils.removeEdges(jung, node.getVertex().getIncidentEdges());
		jung.removeVertex(node.getVertex());
	}
	
	/**
	 * absorb the other replication group into this one.
	 */
	
	private void consume(ReplicationGroup rg) {
		// Merging a group into itself is a no-op.
		if (this == rg)  return;
		mergeGraph(rg);
		updateGroupServers(rg);
		group.update();
		rg.group.update();
		// The absorbed group is dropped from the manager's set.
		repl.remove(rg);
	}
	
	/** move the servers of the other group into this group */
	private void updateGroupServers(ReplicationGroup rg) {

		// change all of Group rg's nodes to group this
		for (ReplicationNode node : rg.getNodes()) {
			node.groupChanged(this);
			Server s = node.getServer();
			if (s != null) {
				group.add(s);
				rg.group.remove(s);
			}
		}

	}
	
	private void mergeGraph(ReplicationGroup rg) {
		// The union is a new graph holding copies of both vertex sets, so it is re-tagged with
		// this group. Each node must then switch to its copy, or getGroup would still reach the
		// old graph.
		setJung((DirectedGraph)GraphUtils.union(jung, rg.jung));
		Set<ReplicationNode> nodes = getNodes();
		for (ReplicationNode node : nodes) {
			node.switchToEqualVertexInGraph(jung);
		}
	}
	
	/** link a master and slave together */
	void addLink(ReplicationNode master, ReplicationNode slave) {
		add(master);
		add(slave);
		DirectedSparseEdge edge=new DirectedSparseEdge(master.getVertex(), slave.getVertex());
		jung.addEdge(edge);
		// The result is unused, but getMaster throws if the slave now has more than one incoming
		// edge.
		slave.getMaster();
	}
	
	/** unlink a master - slave connection */
	void unLink(ReplicationNode slave) {
		@SuppressWarnings("rawtypes")
		Set set = slave.getVertex().getInEdges();
		// Exactly one incoming edge is required; a slave with no master throws too.
		if (set.size() != 1)  throw new RuntimeException("slave with more than one master?");
		GraphUtils.removeEdges(jung, set);
		// The slave leaves the graph as well, so its getGroup returns null until addLink adds it
		// again.
		jung.removeVertex(slave.getVertex());
	}
}
