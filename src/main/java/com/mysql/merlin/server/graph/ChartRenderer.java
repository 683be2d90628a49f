/*
 * Turns a Graphable's collected per-server variable data into a PNG time-series chart. The public
 * renderGraphPng picks a parser and profiling mode from system properties, then the private
 * overload fetches data for each server by one of three strategies, evaluates every expression
 * series at each sample date and feeds the results into TimeSeries objects, or into SeriesAverager
 * objects when two or more servers are graphed. renderChart then builds a single-subplot
 * JFreeChart and createPng sizes and encodes it. Line styles come from getLineStyle, whose
 * groupStyles and drawingSuppliers state lives on the instance and persists across renders, and
 * the series collection and the style list are always built in the same order.
 */
package com.mysql.merlin.server.graph;

import com.mysql.etools.scratch.bo.GraphTarget;
import com.mysql.etools.scratch.bo.Graphable;
import com.mysql.etools.scratch.bo.User;
import com.mysql.etools.scratch.pom.ExpressionSeries;
import com.mysql.etools.scratch.pom.TimeSeriesExpressionGraph;
import com.mysql.etools.scratch.pom.VariableBinding;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.collect.dao.Datum;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleInsets;

/**
 * Renders a graph design to PNG bytes; an instance keeps colour and stroke assignments per group
 * name for its whole life, so repeated renders of the same server reuse the same look.
 */
public class ChartRenderer
{
    /**
     * System property read as an integer: 1 (TIMING) turns on the graph's profiling, 2 (VERBOSE)
     * wraps the parser in a TimingExpressionParser, and any other value does neither.
     */
    static final String ENABLE_TIMING = "com.mysql.merlin.server.graph.enableTiming";
    
    /**
     * Fallback for the NEW_QUERY property: 0 selects getVariableDataV1, 1 selects
     * getVariableDataV2, and 2 or more selects the single bulk fetch in getBulkVariableData.
     */
    private static int NEW_QUERY_DEFAULT = 0;
    public static final String NEW_QUERY = "com.mysql.merlin.server.graph.newQuery";
    
    /**
     * The colour-set suppliers must exist before getLineStyle runs; field initializers run before
     * this body, so drawingSuppliers is already non-null here.
     */
    public ChartRenderer()
    {
        initDrawingSuppliers();
    }
    
    /**
     * Needed before rendering in VERBOSE timing mode, because rc.str() is passed to the timing
     * parser.
     */
    void setResourceContainer(ResourceContainer rc) {
    	this.rc = rc;
    }
    
    /**
     * Creates a fresh parser for each call, so no parser state is carried from one render to the
     * next. With VERBOSE, profiling is not switched on here, so the total time is only printed if
     * the graph was already profiled.
     */
    public byte[] renderGraphPng(User user, Graphable graph)
    {
        IGraphExpressionParser parser = new SmartJepExpressionParser();
        
        int timingVerbosity = enableTiming();
        
        // if verbosity is TIMING then turn on profiling
        if(TIMING == timingVerbosity) {
            graph.setProfiled(true);
        }
        else if(VERBOSE == timingVerbosity) {
            // wrap the parser with a TimingExpressionParser
            parser = new TimingExpressionParser(parser, rc.str());
        }
        
        long start = 0;
        if(graph.getProfile()) {
            start = System.currentTimeMillis();
        }
        
        // do the real work
        byte[] png = renderGraphPng(user, graph, parser);
        
        if(graph.getProfile()) {
            long finish = System.currentTimeMillis();
            long time = (finish - start);
            dumpTime(graph, time, "Total render time ");
        }
        
        return png;
    }

    /**
     * Reads the system property on every call, so timing can be changed at runtime without a
     * restart.
     */
    private int enableTiming() {
        return Integer.getInteger(ENABLE_TIMING, 0);
    }
    /**
     * Builds one TimeSeries per server and expression pair, or averaged series across servers,
     * then renders and encodes them. Every TimeSeries added to tsc gets a matching LineStyle
     * appended to curLineStyles at the same index, and renderChart relies on that pairing. When
     * servers is null the chart is drawn with no series.
     */
    private byte[] renderGraphPng(User user, Graphable graph, IGraphExpressionParser parser)
    {
        // A missing preference makes parseBoolean return false, so by default NaN results are
        // dropped rather than stored.
        String prop = user.getPreference(SHOW_GAPS);
        boolean showGaps = Boolean.parseBoolean(prop);
        parser.init();
        TimeSeriesCollection tsc = new TimeSeriesCollection();
        TimeZone timeZone = user.getTimeZone();
        
        GraphTarget[] servers = graph.getServers();
        
        ArrayList<LineStyle> curLineStyles = new ArrayList<LineStyle>();
        
        // used to time performance of data collection and expression eval
        long startMillis = 0, getVariableDataMillis = 0, expressionMillis = 0;
        
        if (servers != null)
        {
            TimeSeriesExpressionGraph tseg = graph.getGraph();
            Collection<ExpressionSeries> series = tseg.getSeries();
            
            // averagers are only created when several servers are graphed
            SeriesAverager[] expressionAvgers = getAveragers(timeZone, servers.length, graph.getBeginTime(), graph.getEndTime(), series);
            
            Map<String, VariableDataMap> svdm = null;
            // A value of 2 or more fetches every server's data in one call; lower values leave
            // svdm null and the loop below falls back to a fetch per server.
            if(2 <= Integer.getInteger(NEW_QUERY, NEW_QUERY_DEFAULT)) {
                if(graph.getProfile()) {
                    startMillis = System.currentTimeMillis();
                }

                svdm = getBulkVariableData(graph);
                
                if (graph.getProfile()) {
                    long finish = System.currentTimeMillis();
                    long time = (finish - startMillis);
                    getVariableDataMillis += time;
                }
            }
            
            for (int s = 0; s < servers.length; s++) {
                GraphTarget server = servers[s];
                
                VariableDataMap vdm = null;
                if(graph.getProfile()) {
                    startMillis = System.currentTimeMillis();
                }
                if(null != svdm) {
                    // The bulk map is keyed by server name, so each server's data is looked up by
                    // getName().
                    vdm = svdm.get(server.getName());
                }
                else {
                    vdm = getVariableData(server, graph);
                }
                if(graph.getProfile()) {
                    long finish = System.currentTimeMillis();
                    long time = (finish - startMillis);
                    dumpTime(graph, time, "getVariableData(" + server.getName() + ") ");
                    getVariableDataMillis += time;
                }
                
                // The sample dates drive the evaluation loop; each date is one evaluation of the
                // expression.
                Date[] dates = vdm.getDates();
                // e is the position of the series in the design; it indexes the averager array and
                // picks the colour within the server's style group.
                int e = -1;
                for (ExpressionSeries expSeries : series) {
                    e++;
                    String expression = expSeries.getExpression();
                    String label = expSeries.getLabel();
                    
                    // with several servers, prefix the first series label
                    //  with the server name
                    if (e == 0 && servers.length > 1)
                        label = "[" + server.getName() + "] " + label;
                    // Seeding the begin and end seconds with null values makes the series span the
                    // full requested window even when data starts late or ends early.
                    TimeSeries ts = new TimeSeries(label, Second.class);
                    ts.addOrUpdate(new Second(graph.getBeginTime(), timeZone), null);
                    ts.addOrUpdate(new Second(graph.getEndTime(), timeZone), null);
                    tsc.addSeries(ts);
                    // Group name is the server, so each server keeps one stroke and each
                    // expression index gets its own colour within that server.
                    curLineStyles.add(getLineStyle(user, server.getName(), e));
                    // Cleared once per series rather than per date, so variables bound for one
                    // date stay in the parser while the next date's values are added.
                    parser.clear();
                    if(graph.getProfile()) {
                        startMillis = System.currentTimeMillis();
                    }
                    for (int dateIndex = 0; dateIndex < dates.length; dateIndex++) {
                        Date date = dates[dateIndex];
                        VariableDataMap.Data[] data = vdm.get(date);
                        // Binds every variable sampled at this date by name before evaluating the
                        // expression against them.
                        for (int d = 0; d < data.length; d++) {
                            parser.addVariable(data[d].name, data[d].value);
                        }
                        parser.parseExpression(expression);
                        double value = parser.getValue();
                        // Results rejected by okToStoreValue are skipped, leaving no point at that
                        // second, apart from the null seeds at the window ends.
                        if (okToStoreValue(parser, value, showGaps)) {
                            // With averagers, the value goes to the averager for this expression,
                            // tagged with the server index s, instead of the per-server series.
                            if (expressionAvgers != null)
                                expressionAvgers[e].addDataPoint(s, date, value);
                            else
                                ts.addOrUpdate(new Second(date, timeZone), value);
                        }
                    }
                    
                    if(graph.getProfile()) {
                        long finish = System.currentTimeMillis();
                        long time = (finish - startMillis);
                        dumpTime(graph, time, "total expression eval time{" + label + "} ");
                        expressionMillis += time;
                    }
                }
            }
            
            // In averaging mode the per-server series built above are thrown away; for each
            // expression the averager's average, min and max series replace them, in that order.
            if (expressionAvgers != null)
            {
                tsc.removeAllSeries();
                curLineStyles.clear();
                if(graph.getProfile()) {
                    startMillis = System.currentTimeMillis();
                }
                
                for (int a = 0; a < expressionAvgers.length; a++)
                {
                    SeriesAverager sa = expressionAvgers[a];
                    tsc.addSeries(sa.getAverage());
                    tsc.addSeries(sa.getMin());
                    tsc.addSeries(sa.getMax());
                    // The styles are indexed a*3, a*3+1 and a*3+2 in the shared "average" group,
                    // so with two expressions indices 0 to 5 each get a distinct colour and all
                    // share one stroke.
                    curLineStyles.add(getLineStyle(user, "average", a*3));
                    curLineStyles.add(getLineStyle(user, "average", a*3+1));
                    curLineStyles.add(getLineStyle(user, "average", a*3+2));
                }
                
                if(graph.getProfile()) {
                    long finish = System.currentTimeMillis();
                    long time = (finish - startMillis);
                    dumpTime(graph, time, "seriesAverager() ");
                }
            }
        }
        
        if(graph.getProfile()) {
            dumpTime(graph, getVariableDataMillis, "getVariableData total ");
            dumpTime(graph, expressionMillis, "expression eval total ");
            startMillis = System.currentTimeMillis();
        }
        
        JFreeChart chart = renderChart(graph, tsc, curLineStyles);
        
        if(graph.getProfile()) {
            long finish = System.currentTimeMillis();
            long time = (finish - startMillis);
            dumpTime(graph, time, "renderChart()");
            startMillis = System.currentTimeMillis();
        }
        
        byte[] png = createPng(graph, chart);
        
        if(graph.getProfile()) {
            long finish = System.currentTimeMillis();
            long time = (finish - startMillis);
            dumpTime(graph, time, "createPng()  ");
        }
        
        return png;
    }

    /**
     * Profiling output goes to standard output, prefixed with the design title so interleaved
     * renders can be told apart.
     */
    private void dumpTime(Graphable graph, long time, String msg)
    {
        System.out.println("GRAPH [" + graph.getGraph().getTitle() + "]: " + msg + "  " + time + "ms");
    }
    
    /**
     * Returns one averager per expression series, in the collection's iteration order, when
     * serverCount reaches the threshold (2); otherwise it returns null, which switches the caller
     * to per-server series.
     */
    private SeriesAverager[] getAveragers(TimeZone timeZone, int serverCount, Date start, Date end, Collection<ExpressionSeries> series)
    {
        SeriesAverager[] expressionAvgers;
        if (serverCount >= SUPER_SECRET_MAGIC_SERVER_COUNT_TO_SHOW_AVG)
        {
            // Time to average
            expressionAvgers = new SeriesAverager[series.size()];
            Iterator<ExpressionSeries> si = series.iterator();
            for (int i = 0; i < expressionAvgers.length; i++)
                expressionAvgers[i] = new SeriesAverager(si.next().getLabel(), serverCount, start, end, timeZone);
        }
        else
        {
            expressionAvgers = null;
        }
        return expressionAvgers;
    }
    
    /**
     * Rejects any value when the parser reports an error, rejects both infinities, and rejects NaN
     * unless gaps are shown. For example, 5.0 is stored, NaN is stored only with showGaps, and
     * Infinity is never stored.
     */
    private boolean okToStoreValue(IGraphExpressionParser parser, double value, boolean showGaps)
    {
        return !parser.hasError() && value != Double.NEGATIVE_INFINITY && value != Double.POSITIVE_INFINITY &&
               (showGaps || !Double.isNaN(value));
    }
    
    /**
     * Renders the chart once off-screen only to measure the plot's data area, adjusts the
     * requested size from that measurement, then renders again into PNG bytes. An IOException is
     * rethrown unchecked.
     */
    private byte[] createPng(Graphable graph, JFreeChart chart)
    {
        ByteArrayOutputStream baos;
        try
        {
            int w, h;
            h = graph.getHeight();
            w = graph.getWidth();
            // Turns off ImageIO's disk cache process-wide, so image encoding keeps its work in
            // memory.
            if (ImageIO.getUseCache()) {
            	ImageIO.setUseCache(false);
            }
            ChartRenderingInfo renderingInfo = new ChartRenderingInfo();
            chart.createBufferedImage(w, h, renderingInfo);
            if (graph.showLegend())
            {
                // Make sure height of graph is at least half the size requested
                double plotHeight = renderingInfo.getPlotInfo().getDataArea().getHeight();
                // With a tall legend the data area can shrink; the image grows by the shortfall
                // below half. For example, with h=300 and a plot height of 100, h becomes
                // 300+150-100=350. h / 2 is integer division.
                if (plotHeight < h / 2)
                    h = (int)(h + h / 2 - plotHeight);
            }
            
            if (!graph.useImageDimensions())
            {
                // Adjust image size if we want chart size.
                // Add the difference between image size and chart size.
                Rectangle2D dataArea = renderingInfo.getPlotInfo().getDataArea();
                // The data area sizes are truncated to ints. For example, w=400 with a data area
                // 350 wide gives w=450, so the plot itself ends up near the requested size once
                // the chart decoration is added.
                int dataAreaWidth = (int)dataArea.getWidth();
                int dataAreaHeight = (int)dataArea.getHeight();
                w += (w - dataAreaWidth);
                h += (h - dataAreaHeight);
            }
            baos = new ByteArrayOutputStream();
            ChartUtilities.writeChartAsPNG(baos, chart, w, h, renderingInfo);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        return baos.toByteArray();
    }
    
    /**
     * Returns the colour and stroke for one series. Each group name owns a stroke and a growing
     * list of colours, and curSeriesInGroup indexes that list. New colours are drawn from the
     * user's active colour set, or "colorset.default" when the preference names no known set.
     * Suppliers are stateful and shared across users and calls, so their next paint depends on
     * earlier renders.
     */
    private LineStyle getLineStyle(User user, String groupName, int curSeriesInGroup)
    {
        DefaultDrawingSupplier supplier = null;
        String activeColorset = user.getPreference(ACTIVE_COLOR_SET);
        
        supplier = drawingSuppliers.get(activeColorset);
        if(null == supplier)
            supplier = drawingSuppliers.get("colorset.default");
        
        GroupStyle style;
        // A group seen for the first time takes the supplier's next stroke and next paint as its
        // colour 0.
        if (!groupStyles.containsKey(groupName))
        {
            style = new GroupStyle(new ArrayList<Paint>(), (BasicStroke)supplier.getNextStroke());
            style.colors.add(supplier.getNextPaint());
            groupStyles.put(groupName, style);
        }
        else
        {
            style = groupStyles.get(groupName);
            // Extends the list one colour at a time until the requested index exists, so later
            // calls for a lower index return the stored colour unchanged.
            while (style.colors.size() <= curSeriesInGroup)
            {
                Paint color = supplier.getNextPaint();
                Paint first = color;
                // Colors already used in this group are skipped, so series of one server share a
                // color only once the whole colorset has been used.
                while (style.colors.contains(color))
                {
                    color = supplier.getNextPaint();
                    // Stops after one full cycle of the supplier, so a duplicate colour is
                    // accepted rather than looping forever.
                    if (color.equals(first))
                        break;
                }
                style.colors.add(color);
            }
        }
        // The cast requires every paint in the colour sets to be a Color.
        return new LineStyle((Color)style.colors.get(curSeriesInGroup), style.stroke);
    }
    
    /**
     * Line renderer whose legend entries keep the series label, fill paint and outline, but always
     * show a 10 by 10 square centred on the origin in place of the series shape.
     */
    private class MyXYLineAndShapeRenderer
    extends XYLineAndShapeRenderer
    {
        private static final long serialVersionUID = 1L;
        
        public final Shape LEGEND_SHAPE;
        public MyXYLineAndShapeRenderer()
        {
            LEGEND_SHAPE = new Rectangle2D.Double(-5,-5,10,10);
        }
        @Override
        public LegendItem getLegendItem(int datasetIndex, int series)
        {
            LegendItem old = super.getLegendItem(datasetIndex, series);
            return new LegendItem(old.getLabel(), old.getDescription(), old.getToolTipText(), old.getURLText(), LEGEND_SHAPE, old.getFillPaint(), old.getOutlineStroke(), old.getOutlinePaint());
        }
    }

    /**
     * Builds a chart with one XY subplot on a combined date domain axis. Series i in tsc is
     * painted with lineStyles.get(i), so the list must be at least as long as the series count.
     */
    private JFreeChart renderChart(Graphable graph, TimeSeriesCollection tsc, ArrayList<LineStyle> lineStyles)
    {
        TimeSeriesExpressionGraph design = graph.getGraph();
        CombinedDomainXYPlot comboPlot = new CombinedDomainXYPlot(new DateAxis());
        comboPlot.setGap(10.0);
        comboPlot.setOrientation(PlotOrientation.VERTICAL);
        comboPlot.setDomainGridlinePaint(Color.WHITE);
        comboPlot.setRangeGridlinePaint(Color.WHITE);
        
        XYLineAndShapeRenderer renderer = new MyXYLineAndShapeRenderer();
        // Dots are both filled and visible only when the graph asks for them; otherwise only lines
        // are drawn.
        renderer.setShapesFilled(graph.showDots());
        renderer.setShapesVisible(graph.showDots());
        for (int i = 0; i < tsc.getSeriesCount(); i++) {
            LineStyle lineStyle = lineStyles.get(i);
            renderer.setSeriesPaint(i, lineStyle.color);
            renderer.setSeriesStroke(i, lineStyle.stroke);
        }
        
        String rangeLabel = design.getRangeLabel();
        
        NumberAxis rangeAxis;
        if (graph.showRangeLabel())
            rangeAxis = new NumberAxis(rangeLabel);
        else
            rangeAxis = new NumberAxis();
        // Integer tick units keep the range axis labels whole numbers.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        XYPlot subplot = new XYPlot(tsc, null, rangeAxis, renderer);
        subplot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        subplot.setBackgroundPaint(graph.getBackgroundColor());
        
        //Automatic Y axis percentage range bounds
        if (rangeLabel != null && rangeLabel.trim().equals("%") && rangeAxis.getUpperBound() < 100.0)
        {
            rangeAxis.setAutoRange(false);
            rangeAxis.setUpperBound(100.0);
        }
        
        // Put a little border around the data area
        RectangleInsets insets = new RectangleInsets(5,5,5,5);
        subplot.setInsets(insets);
        
        comboPlot.add(subplot);
        
        Font font = new Font("Arial", Font.BOLD, 12);
        String title = graph.showTitle()?design.getTitle():null;
        // The legend flag passed here is the same one createPng uses to enlarge the image.
        JFreeChart chart = new JFreeChart(title, font, comboPlot, graph.showLegend());
        // Disabling change notification stops the chart firing change events during the later
        // rendering steps.
        chart.setNotify(false);
        chart.setBackgroundPaint(graph.getBorderColor());
        
        return chart;
    }
    /**
     * Fetches data for all of the graph's servers in one call; the result maps each server name to
     * its VariableDataMap.
     */
    private Map<String, VariableDataMap> getBulkVariableData(Graphable graph) {
        long startVar = 0, endVar = 0;
        if(graph.getProfile()) {
            startVar = System.currentTimeMillis();
        }

        List<GraphTarget> list = Arrays.asList(graph.getServers());
        Map<String, VariableDataMap> svdm = graph.getCollectedData(list);

        if(graph.getProfile()) {
            endVar = System.currentTimeMillis();
            dumpTime(graph, (endVar - startVar), "getBulkCollectedData() ");
            startVar = System.currentTimeMillis();
        }
        
        return svdm;
    }

    /**
     * Reads NEW_QUERY again: exactly 1 selects the single-server query, and any other value below
     * the bulk threshold selects the per-variable query.
     */
    private VariableDataMap getVariableData(GraphTarget server, Graphable graph) {
        if(1 == Integer.getInteger(NEW_QUERY, NEW_QUERY_DEFAULT)) {
            return getVariableDataV2(server, graph);
        }
        else {
            return getVariableDataV1(server, graph);
        }
    }
    
    /**
     * Original method to do V1.
     * For each variable, get all the data for this server 
     */
    private VariableDataMap getVariableDataV1(GraphTarget server, Graphable graph) {
        // One fetch per variable binding of this server; each result is stored under the bound
        // variable's name, and those names are what the parser later receives.
        VariableDataMap vdm = new VariableDataMap();
        Collection<VariableBinding> vars = graph.getVariables(server);
        for(VariableBinding binding : vars) {
            String varName = binding.getVariable().getName();

            long startVar = 0, endVar = 0;
            if(graph.getProfile()) {
                startVar = System.currentTimeMillis();
            }
            
            Datum[] data = graph.getCollectedData(binding);

            if(graph.getProfile()) {
                endVar = System.currentTimeMillis();
                String msg = "vdm.put(" + varName + "@" + server + ")  ";
                dumpTime(graph, (endVar - startVar), msg);
                startVar = System.currentTimeMillis();
            }
            
            vdm.put(varName, data);
            
            if(graph.getProfile()) {
                endVar = System.currentTimeMillis();
                String msg = "getCollectedData(" + varName + "@" + server + ")  ";
                dumpTime(graph, (endVar - startVar), msg);
            }
        }
        
        return vdm;
    }

    /**
     * Make a single call to the data access layer passing in a GraphTarget.
     * Pull the single VariableDataMap out of the map and return it.
     */
    private VariableDataMap getVariableDataV2(GraphTarget server, Graphable graph) {
        // Reuses the bulk query with a one-element list and returns the entry under this server's
        // name.
        List<GraphTarget> servers = Collections.singletonList(server);
        long startVar = 0, endVar = 0;
        if(graph.getProfile()) {
            startVar = System.currentTimeMillis();
        }
        Map<String, VariableDataMap> svdm = graph.getCollectedData(servers);
        if(graph.getProfile()) {
            endVar = System.currentTimeMillis();
            dumpTime(graph, (endVar - startVar), "getVariableDataV2(" + server + ")  ");
            startVar = System.currentTimeMillis();
        }
        
        return svdm.get(server.getName());
    }
    
    /**
     * User preference key; its value is parsed as a boolean by renderGraphPng.
     */
    private static final String SHOW_GAPS = "graph.showGaps";
    /**
     * User preference key naming a key in drawingSuppliers, such as "colorset.msoffice".
     */
    private static final String ACTIVE_COLOR_SET = "graph.activeColorset";
    
    private static final int SUPER_SECRET_MAGIC_SERVER_COUNT_TO_SHOW_AVG = 2;
    
    /**
     * Group name to style, shared by all renders on this instance; server names and "average" are
     * the group names used.
     */
    private final Map<String, GroupStyle> groupStyles = new HashMap<String, GroupStyle>();
    
    /**
     * Registers four colour sets under fixed keys; they differ only in their paint sequence and
     * share JFreeChart's default stroke, outline and shape sequences.
     */
    private void initDrawingSuppliers() {
        drawingSuppliers.put("colorset.default", 
                             new DefaultDrawingSupplier(GraphColorsets.DEFAULT_SET,
                                                        DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
                                                        DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
                                                        DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
                                                        DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE));
        
        drawingSuppliers.put("colorset.msoffice", 
                             new DefaultDrawingSupplier(GraphColorsets.MS_OFFICE_SET,
                                                        DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
                                                        DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
                                                        DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
                                                        DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE));
        
        drawingSuppliers.put("colorset.highcontrast", 
                             new DefaultDrawingSupplier(GraphColorsets.HIGH_CONTRAST_SET,
                                                        DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
                                                        DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
                                                        DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
                                                        DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE));
        
        drawingSuppliers.put("colorset.grayscale", 
                             new DefaultDrawingSupplier(GraphColorsets.GRAY_SET,
                                                        DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
                                                        DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
                                                        DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
                                                        DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE));
    }
    
    /**
     * Keyed by colour-set name; each supplier cycles its paint and stroke sequences as
     * getLineStyle consumes them.
     */
    private final Map<String, DefaultDrawingSupplier> drawingSuppliers = new HashMap<String, DefaultDrawingSupplier>();
    
    private ResourceContainer rc;
    
    /**
     * Values of the ENABLE_TIMING property, compared against enableTiming() in renderGraphPng.
     */
    private static final int TIMING = 1;
    private static final int VERBOSE = 2;
}
