/*
 * Adapts a Graph and a ResourceContainer to the scratch graphing package's Graphable interface.
 * Display settings and the time window are read through from the graph or its design on each call.
 * The design itself is wrapped once, at construction, in a LegacyDesignBridge. The package gets
 * data in two steps: getVariables turns each collection schedule of a server into a
 * VariableBinding, and getCollectedData(VariableBinding) later fetches that binding's samples over
 * the graph's begin-to-end window through rc.dbOps(). The profile flag is only stored here and
 * handed back.
 */
package com.mysql.merlin.server.graph;

import com.mysql.etools.scratch.bo.GraphTarget;
import com.mysql.etools.scratch.bo.Graphable;
import com.mysql.etools.scratch.pom.DcSchedule;
import com.mysql.etools.scratch.pom.TimeSeriesExpressionGraph;
import com.mysql.etools.scratch.pom.VariableBinding;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.inventory.dao.ServerEntry;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 *         A bridge to the legacy graphing package.
 */
// This class is restricted to use within this package
@SuppressWarnings("deprecation")
class LegacyGraphBridge implements Graphable {
    
    /**
     * Source of every display setting, the time window and the design.
     */
    private final Graph graph;
    /**
     * Built once from the design the graph has at construction, so getGraph returns the same
     * wrapper on every call.
     */
    private final TimeSeriesExpressionGraph timeSeriesGraph;
    private final ResourceContainer rc;
    /**
     * Starts false; only setProfiled changes it.
     */
    private boolean profile;
    
    /**
     * Wrap the supplied Graph and ResourceContainer in a representation
     * necessary to meet the legacy graphing package's requirements.
     */
    LegacyGraphBridge(final Graph g, final ResourceContainer rc) {
        this.rc = rc;
        graph = g;
        timeSeriesGraph = new LegacyDesignBridge(graph.getDesign());
    }

    public Paint getBackgroundColor() {
        return graph.getDesign().getBackgroundColor();
    }

    public Date getBeginTime() {
        return graph.getBeginTime();
    }

    public Paint getBorderColor() {
        return graph.getDesign().getBorderColor();
    }

    /**
     * Every target must be a ServerEntry, or the cast throws ClassCastException. The whole list is
     * queried in one dbOps call, bounded by the graph's begin and end times and shaped by its
     * design.
     */
    public Map<String, VariableDataMap> getCollectedData(final Collection<GraphTarget> servers) {
        List<ServerEntry> entries = new ArrayList<ServerEntry>();
        for (GraphTarget server : servers) {
            entries.add((ServerEntry)server);
        }
        return rc.dbOps().getCollectedData(entries, graph.getBeginTime(), graph.getEndTime(), graph.getDesign());
    }

    public Date getEndTime() {
        return graph.getEndTime();
    }

    public TimeSeriesExpressionGraph getGraph() {
        return timeSeriesGraph;
    }

    public int getHeight() {
        return graph.getHeight();
    }

    public boolean getProfile() {
        return profile;
    }

    @SuppressWarnings("unchecked")
    public GraphTarget[] getServers() {
        return graph.getServers();
    }

    /**
     * Each schedule the design has on this server becomes one binding: the design's variable for
     * the schedule's item, paired with the schedule wrapped in a LegacyDcScheduleBridge. The
     * caller gets a read-only view, so adding or removing bindings throws
     * UnsupportedOperationException.
     */
    public Collection<VariableBinding> getVariables(GraphTarget server) {
        ServerEntry se = (ServerEntry)server;
        Design design = graph.getDesign();
        DCScheduleEntry[] schedules = rc.dbOps().getSchedules(design, se);
        Collection<VariableBinding> res = new LinkedList<VariableBinding>();
        for (DCScheduleEntry dcse : schedules) {
            Variable var = design.getVariableForItem(dcse.getItem());
            LegacyVariableBridge lvb = new LegacyVariableBridge(var);
            LegacyDcScheduleBridge ldcsb = new LegacyDcScheduleBridge(dcse);
            VariableBinding vb = new VariableBinding(lvb, ldcsb);
            res.add(vb);
        }
        return Collections.unmodifiableCollection(res);
    }
    
    public int getWidth() {
        return graph.getWidth();
    }
    
    public void setProfiled(boolean profile) {
        this.profile = profile;
    }
    
    public boolean showDots() {
        return graph.showDots();
    }

    public boolean showLegend() {
        return graph.showLegend();
    }

    public boolean showRangeLabel() {
        return graph.showRangeLabel();
    }

    public boolean showTitle() {
        return graph.showTitle();
    }

    public boolean useImageDimensions() {
        return graph.useImageDimensions();
    }

    /**
     * The binding's schedule must be a LegacyDcScheduleBridge, as getVariables builds it; any
     * other DcSchedule fails the cast. Counter items are fetched as deltas between samples, and
     * other items as raw values by collect id, both over the graph's time window.
     */
    public Datum[] getCollectedData(final VariableBinding binding) {
        DcSchedule dcSchedule = binding.getDcSchedule();
        LegacyDcScheduleBridge ldcsb = (LegacyDcScheduleBridge)dcSchedule;
        DCScheduleEntry dcse = ldcsb.get();
        Item item = dcse.getItem();
        Datum[] sampleList;
        if (item.isCounter()) {
            sampleList = rc.dbOps().getCollectedDataDeltas(dcse, item.getAttribType(), graph.getBeginTime(), graph.getEndTime());
        }
        else {
            sampleList = rc.dbOps().getCollectedData(dcse.getCollectId(), item.getAttribType(),
                                                     graph.getBeginTime(), graph.getEndTime());
        }
        return sampleList;
    }

}
