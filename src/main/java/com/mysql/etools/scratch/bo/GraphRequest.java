/*
 * Adapts one Graph and its RenderOptions to the Graphable view that the chart renderer reads.
 * Times, size, display flags and servers come from the options, the graph object and its
 * per-server variable bindings come from the Graph, and colours are the Design defaults. The only
 * state of its own is the profile flag, which setProfiled stores and getProfile reads back.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.TimeSeriesExpressionGraph;
import com.mysql.etools.scratch.pom.VariableBinding;
import com.mysql.merlin.exception.NotImplementedException;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.graph.Design;
import com.mysql.merlin.server.graph.VariableDataMap;

import java.awt.Paint;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/** Wrap graph request to ChartRenderer interface. */
class GraphRequest implements Graphable {
    private final Graph graph;
    private final RenderOptions renderOptions;
    /**
     * Starts false and changes only through setProfiled; Graph.render makes a new request on each
     * call, so the flag does not carry over between its renders.
     */
    private boolean profile;

    GraphRequest(Graph graph, RenderOptions renderOptions) {
        this.graph = graph;
        this.renderOptions = renderOptions;
    }

    @Override
    public Paint getBackgroundColor() {
        return Design.getDefaultBackgroundColor();
    }

    @Override
    public Date getBeginTime() {
        return renderOptions.getStart();
    }

    @Override
     public Paint getBorderColor() {
        return Design.getDefaultBorderColor();
    }

    @Override
    public Map<String, VariableDataMap> getCollectedData(Collection<GraphTarget> servers) {
        throw new NotImplementedException();
    }

    @Override
    public Datum[] getCollectedData(VariableBinding binding) {
        throw new NotImplementedException();
    }

    @Override
    public Date getEndTime() {
        return renderOptions.getEnd();
    }

    @Override
    public TimeSeriesExpressionGraph getGraph() {
        return graph.getObject();
    }

    @Override
    public int getHeight() {
        return renderOptions.getHeight();
    }

    @Override
    public boolean getProfile() {
        return profile;
    }

    @Override
    public GraphTarget[] getServers() {
        Collection<Server> s = renderOptions.getServers();
        // The array is really a Server[] typed as GraphTarget[], so by Java array covariance,
        // storing any other kind of GraphTarget into the returned array throws
        // ArrayStoreException.
        return s.toArray(new Server[s.size()]);
    }

    @Override
    public Collection<VariableBinding> getVariables(GraphTarget server) {
        // Callers must pass a Server, such as an entry from getServers; any other GraphTarget
        // makes this cast throw ClassCastException.
        Server s = (Server)server;
        InventoryObject obj = s.getInstance();
        TimeSeriesExpressionGraph tseg = getGraph();

        return tseg.getVariableBindings(obj);
    }

    @Override
    public int getWidth() {
        return renderOptions.getWidth();
    }

    @Override
    public void setProfiled(boolean profile) {
        this.profile = profile;
    }

    @Override
    public boolean showDots() {
        return renderOptions.showDots();
    }

    @Override
    public boolean showLegend() {
        return renderOptions.showLegend();
    }

    @Override
    public boolean showRangeLabel() {
        return renderOptions.showRangeLabel();
    }

    @Override
    public boolean showTitle() {
        return renderOptions.showTitle();
    }

    @Override
    public boolean useImageDimensions() {
        // Maps to the option named useAsImageDimensions, whose name differs from this method's.
        return renderOptions.useAsImageDimensions();
    }
}
