/*
 * Lists the inputs a chart render reads: the servers to draw, the time window, the image size,
 * colours, display flags, variable bindings per target and collected data, plus a profile flag
 * that can be set and read back. GraphRequest implements it from a Graph and its RenderOptions.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.pom.TimeSeriesExpressionGraph;
import com.mysql.etools.scratch.pom.VariableBinding;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.graph.VariableDataMap;

import java.awt.Paint;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public interface Graphable {
    public GraphTarget[] getServers();
    public Date getBeginTime();
    public Date getEndTime();
    public TimeSeriesExpressionGraph getGraph();
    public boolean showDots();
    public boolean showRangeLabel();
    public int getHeight();
    public int getWidth();
    public boolean showLegend();
    public boolean useImageDimensions();
    public Paint getBackgroundColor();
    public boolean showTitle();
    public Map<String, VariableDataMap> getCollectedData(Collection<GraphTarget> servers);
    /**
     * In GraphRequest, getProfile returns the value last passed here.
     */
    public void setProfiled(boolean profile);
    public boolean getProfile();
    public Collection<VariableBinding> getVariables(GraphTarget t);
    public Paint getBorderColor();
    public Datum[] getCollectedData(VariableBinding bind);
}
