/*
 * Ties one graph to one server so that the graph's expression variables can be bound to
 * collections on that server at the graph's frequency.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.TimeSeriesExpressionGraph;
import com.mysql.etools.scratch.pom.VariableBinding;

import java.util.Collection;

public class GraphScheduleBuilder {
    private TimeSeriesExpressionGraph graph;
    private Server server;

    public GraphScheduleBuilder(TimeSeriesExpressionGraph graph, Server server) {
        this.graph = graph;
        this.server = server;
    }

    public Collection<VariableBinding> bindCollections() {
        Collection<ExpressionVariable> variables = graph.getVariables();
        // Each call builds a new binder from the graph's current frequency, so a changed frequency
        // takes effect on the next call.
        VariableBinder vb = new VariableBinder(server, graph.getFrequency());

        return vb.bindCollections(variables, true);
    }

    public TimeSeriesExpressionGraph getGraph() {
        return graph;
    }

    public InventoryObject getInstance() {
        return server.getInstance();
    }
}
