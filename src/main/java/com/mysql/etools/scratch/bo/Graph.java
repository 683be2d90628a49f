/*
 * Pairs a stored time-series expression graph with the chart renderer that draws it. Reads and
 * updates go straight to the stored graph. Each call to render builds a fresh GraphRequest from
 * this graph and the given options, then hands it to the renderer to get PNG bytes.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.pom.GraphDesign;
import com.mysql.etools.scratch.pom.TimeSeriesExpressionGraph;
import com.mysql.merlin.server.graph.ChartRenderer;
import com.mysql.util.Version;

public class Graph {
    private final TimeSeriesExpressionGraph graph;
    private final ChartRenderer renderer;

    Graph(TimeSeriesExpressionGraph graph, ChartRenderer renderer) {
        this.graph = graph;
        this.renderer = renderer;
    }

    TimeSeriesExpressionGraph getObject() {
        return graph;
    }

    String getTitle() {
        return graph.getTitle();
    }

    Version getVersion() {
        return graph.getVersion();
    }

    void updateFrom(GraphDesign gd) {
        graph.updateFrom(gd);
    }

    byte[] render(User user, RenderOptions renderOpts) {
        GraphRequest gr = new GraphRequest(this, renderOpts);

        return renderer.renderGraphPng(user, gr);
    }
}
