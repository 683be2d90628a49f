/*
 * Wraps a graph design for the in-memory store; title, range label, UUID, version and series come
 * straight from the current design. updateFrom swaps the design and rebuilds the variable set,
 * resolving each design variable through the persistence. Per-server variable bindings live in
 * ServerGraph entries that are added with addServer and found by instance id. The sampling
 * frequency is fixed at one minute.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.bo.ExpressionVariable;
import com.mysql.etools.scratch.pom.ExpressionSeries;
import com.mysql.etools.scratch.pom.GraphDesign;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.TimeSeriesExpressionGraph;
import com.mysql.etools.scratch.pom.VariableBinding;
import com.mysql.merlin.server.graph.Series;
import com.mysql.merlin.server.graph.Variable;
import com.mysql.merlin.util.common.CollectionUtils;
import com.mysql.util.Interval;
import com.mysql.util.Version;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

class MemoryGraph implements TimeSeriesExpressionGraph {
	/**
	 * Shared counter starting at 0; each new graph takes the current value, then increments it.
	 */
	private static int nextId = 0;
	private final int id;
	private GraphDesign design;
	private Collection<ExpressionVariable> variables;
	private MemoryPersistence db;
	private Set<ServerGraph> servers = new HashSet<ServerGraph>();

	public MemoryGraph(GraphDesign gd, MemoryPersistence db) {
		this.id = nextId++;
		this.db = db;
		updateFrom(gd);
	}

	public int getId() {
		return this.id;
	}

	public String getRangeLabel() {
		return this.design.getRangeLabel();
	}

	public String getTitle() {
		return this.design.getTitle();
	}

	public UUID getUuid() {
		return this.design.getUuid();
	}

	public Version getVersion() {
		return this.design.getVersion();
	}

	public Collection<ExpressionSeries> getSeries(){
		List<Series> list = Arrays.asList(this.design.getSeries());
		// Presents the design's series array as a read-only collection typed as ExpressionSeries.
		return CollectionUtils
				.unmodifiableSuperCollection(ExpressionSeries.class,  list);
	}

	public Collection<ExpressionVariable> getVariables() {
		return Collections.unmodifiableCollection(this.variables);
	}

	public void updateFrom(GraphDesign d) {
		this.design = d;
		// A fresh set replaces the old one, so variables of a previous design do not carry over.
		this.variables = new HashSet<ExpressionVariable>();
		for (Variable variable : design.getVariables()) {
			this.variables.add(new MemoryExpressionVariable(variable, this.db));
		}
	}

	public Collection<VariableBinding> getVariableBindings(
			InventoryObject target) {
		ServerGraph sg = findServer(target);
		// findServer returns null when no ServerGraph was added for this target, so addServer must
		// be called first.
		return sg.getVariableBindings();
	}
	
	ServerGraph findServer( InventoryObject instance) {
		for( ServerGraph sg : this.servers ) {
			// Matches by inventory id, so a different object with the same id also matches.
			if ( instance.getId() == sg.getInstance().getId() ) {
				return sg;
			}
		}
		return null;
	}

	void addServer(ServerGraph sg) {
		this.servers.add(sg);
	}

	public Interval getFrequency() {
		return Interval.ONE_MINUTE_INTERVAL;
	}

}
