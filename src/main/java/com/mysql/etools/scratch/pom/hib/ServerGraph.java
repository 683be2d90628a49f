/*
 * Binds a time-series expression graph to one inventory object together with a set of variable
 * bindings. The no-arg constructor and package setters let it be filled field by field.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.TimeSeriesExpressionGraph;
import com.mysql.etools.scratch.pom.VariableBinding;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class ServerGraph {
	private int id;
	private TimeSeriesExpressionGraph graph;
	private InventoryObject instance;
	private Set<VariableBinding> variables = new HashSet<VariableBinding>();

	ServerGraph() {
		super();
	}

	ServerGraph(TimeSeriesExpressionGraph graph, InventoryObject instance,
			Collection<VariableBinding> variables) {
		this.graph = graph;
		this.instance = instance;
		// Copies the given bindings into this object's own set, so later changes to the argument
		// collection do not affect it.
		this.variables.addAll(variables);
	}

	InventoryObject getInstance() {
		return instance;
	}

	/**
	 * Returns the same live set as getVariables, not a copy.
	 */
	Collection<VariableBinding> getVariableBindings() {
		return variables;
	}

	int getId() {
		return id;
	}

	void setId(int id) {
		this.id = id;
	}

	Set<VariableBinding> getVariables() {
		return variables;
	}

	void setVariables(Set<VariableBinding> variables) {
		this.variables = variables;
	}

	void setInstance(InventoryObject instance) {
		this.instance = instance;
	}

	TimeSeriesExpressionGraph getGraph() {
		return graph;
	}

	void setGraph(HibGraph graph) {
		this.graph = graph;
	}

}
