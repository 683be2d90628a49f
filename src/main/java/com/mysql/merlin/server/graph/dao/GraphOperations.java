/*
 * Stores graph designs with their series and variables, links designs to servers, and reads
 * collected data for charting. Each public method wraps a private overload that takes a
 * JDBCTemplate in an action handed to the inherited execute. The private overloads call one
 * another with the same template, so a create, update or delete and its follow-up reads share it.
 * All SQL text is loaded once by key in the constructor. Collected data is read by two queries
 * that share one parameter array; their row mappers return nothing and instead fill per-server
 * VariableDataMap objects keyed by server name.
 */
package com.mysql.merlin.server.graph.dao;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.collect.dao.ItemsOperations;
import com.mysql.merlin.server.db.DbOperations;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.merlin.server.graph.ChartRenderer;
import com.mysql.merlin.server.graph.Design;
import com.mysql.merlin.server.graph.GraphException;
import com.mysql.merlin.server.graph.Series;
import com.mysql.merlin.server.graph.Variable;
import com.mysql.merlin.server.graph.VariableDataMap;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntryOperations;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.DoubleMapper;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.RowToObjectMapper;
import com.mysql.util.jdbctemplate.StringMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inherits execute, getSql, nls, rc and the three-argument evaluateExpression, which the methods
 * below use without qualification.
 */
public class GraphOperations extends GeneralOperations {
    public static final String DESIGNS_TABLE = "graph_designs";
    public static final String SERIES_TABLE = "graph_series";
    public static final String VARIABLES_TABLE = "graph_variables";
    public static final String SERVERS_TABLE = "graph_servers";

    /**
     * Statement texts, each filled once in the constructor by getSql from a key and never
     * reassigned.
     */
    private final String getDesignByName;
    private final String createDesign;
    private final String createSeries;
    private final String createVariable;
    private final String selectSeries;
    private final String selectVariables;
    private final String insertServerGraph;
    private final String listDesigns;
    private final String deleteDesign;
    private final String selectServerGraphs;
    private final String updateDesign;
    private final String deleteSeries;
    private final String deleteVariables;
    private final String selectGraphDcSchedules;
    private final String selectGraphDataDeltasInteger;
    private final String selectGraphDataInteger;
    private final String selectGraphDataDeltasInteger2;
    private final String selectGraphDataInteger2;

    /**
     * Reads the fourteen design columns by position, so the select lists of the design queries
     * must keep this column order. Series and variables are passed as null here; getDesign and
     * listDesigns fill them with separate queries.
     */
    private RowToObjectMapper<Design> designMapper = new RowToObjectMapper<Design>() {
        public Design rowToObject(final ResultSet rs) throws SQLException {
            final int id = rs.getInt(1);
            final String name = rs.getString(2);
            final String title = rs.getString(3);
            final String subtitle = rs.getString(4);
            final String domainLabel = rs.getString(5);
            final String rangeLabel = rs.getString(6);
            final String timeFormat = rs.getString(7);
            final int width = rs.getInt(8);
            final int height = rs.getInt(9);
            final String rgbBorder = rs.getString(10);
            final String rgbBackground = rs.getString(11);
            final String rgbLegendBackground = rs.getString(12);
            final String rgbLegendForeground = rs.getString(13);
            final String frequency = rs.getString(14);
            return new Design(id, name, title, subtitle, domainLabel, rangeLabel, timeFormat, width,
                    height, rgbBorder, rgbBackground, rgbLegendBackground, rgbLegendForeground, frequency, null, null);
        }
    };

    /**
     * Column 1 is skipped. Each row makes one getDataCollectItem call. itemsOps is read only when
     * a row is mapped, so the constructor has already set it even though it is assigned after this
     * initializer.
     */
    private final RowToObjectMapper<Variable> variableMapper = new RowToObjectMapper<Variable>() {

        public Variable rowToObject(final ResultSet rs) throws SQLException {
            final String name = rs.getString(2);
            final int itemId = rs.getInt(3);
            final String instance = rs.getString(4);
            final Item item = itemsOps.getDataCollectItem(itemId);
            return new Variable(name, item, instance);
        }
    };

    /**
     * Column 1 is skipped; columns 2 to 4 give the label, expression and colour.
     */
    private final RowToObjectMapper<Series> seriesMapper = new RowToObjectMapper<Series>() {

        public Series rowToObject(final ResultSet rs) throws SQLException {
            final String label = rs.getString(2);
            final String exp = rs.getString(3);
            final String rgb = rs.getString(4);
            return new Series(label, exp, rgb);
        }
    };

    /**
     * Used by listGraphs to turn each result row into one String.
     */
    private final StringMapper stringMapper = new StringMapper();
    private final ServerEntryOperations serverOps;
    private final ItemsOperations itemsOps;

    /**
     * Each statement is looked up by its key here, so a key absent from the SQL source surfaces at
     * construction rather than at first use.
     */
    public GraphOperations(final ResourceContainer rc, final ItemsOperations itemsOps, final ServerEntryOperations serverOps) {
        super(rc);
        this.itemsOps = itemsOps;
        this.serverOps = serverOps;
        this.getDesignByName = getSql("get_design_by_name");
        this.createDesign = getSql("create_design");
        this.createSeries = getSql("create_series");
        this.createVariable = getSql("create_variable");
        this.selectSeries = getSql("select_series");
        this.selectVariables = getSql("select_variables");
        this.insertServerGraph = getSql("insert_server_graph");
        this.listDesigns = getSql("list_designs");
        this.deleteDesign = getSql("delete_design");
        this.selectServerGraphs = getSql("select_server_graphs");
        this.updateDesign = getSql("update_design");
        this.deleteSeries = getSql("delete_series");
        this.deleteVariables = getSql("delete_variables");
        this.selectGraphDcSchedules = getSql("select_graph_dc_schedules_for_server");
        this.selectGraphDataDeltasInteger = getSql("select_graph_data_deltas");
        this.selectGraphDataInteger = getSql("select_graph_data");
        this.selectGraphDataDeltasInteger2 = getSql("select_graph_data_deltas_2");
        this.selectGraphDataInteger2 = getSql("select_graph_data_2");
    }

    /**
     * Returns null when no design has this name; otherwise the design with its series and
     * variables loaded.
     */
    public Design getDesign(final String name) {
        return execute(new DatabaseAction<Design>() {
            public Design execute(final JDBCTemplate jdbc) {
                return getDesign(jdbc, name);
            }
        });
    }

    /**
     * The DoubleMapper makes the inherited evaluation read its single result as a Double.
     */
    @Override
    public Double evaluateExpression(final String name, final String expression) {
        return evaluateExpression(name, expression, new DoubleMapper());
    }

    /**
     * One query for the design row, then two more keyed on its id for series and variables. These
     * run only when the row was found, so a missing design costs one query.
     */
    private Design getDesign(final JDBCTemplate jdbc, final String name) {
        final Object[] params = { name };
        final Design design = jdbc.getSingleObject(getDesignByName, params, designMapper);
        if (design != null) {
            design.setSeries(getSeries(jdbc, design.getId()));
            design.setVariables(getVariables(jdbc, design.getId()));
        }
        return design;
    }

    /**
     * An empty result list gives a zero-length array, not null.
     */
    private Series[] getSeries(final JDBCTemplate jdbc, final int designId) {
        final Object[] params = { new Integer(designId) };
        final List<Series> r = jdbc.executeQuery(selectSeries, params, seriesMapper);
        return r.toArray(new Series[r.size()]);
    }

    private Variable[] getVariables(final JDBCTemplate jdbc, final int designId) {
        final Object[] params = { new Integer(designId) };
        final List<Variable> r = jdbc.executeQuery(selectVariables, params, variableMapper);
        return r.toArray(new Variable[r.size()]);
    }

    /**
     * Returns the design as it was read just before its row was deleted. Throws GraphException
     * when no design has this name.
     */
    public Design deleteDesign(final String name) {
        return execute(new DatabaseAction<Design>() {
            public Design execute(final JDBCTemplate jdbc) {
                return GraphOperations.this.deleteDesign(jdbc, name);
            }
        });
    }

    private Design deleteDesign(final JDBCTemplate jdbc, final String name) {
        // Deletes by the stored name, not the caller's string, after the lookup has proved the
        // design exists.
        final Design design = getDesignChecked(jdbc, name);
        final Object[] params = { design.getName() };
        jdbc.executeUpdate(deleteDesign, params);
        return design;
    }

    /**
     * Turns the null result of getDesign into a GraphException with the localized
     * GraphDoesNotExist message.
     */
    private Design getDesignChecked(final JDBCTemplate jdbc, final String name) {
        final Design design = getDesign(jdbc, name);
        if (design == null) {
            throw new GraphException(nls().getString("GraphDoesNotExist", name));
        }
        return design;
    }

    /**
     * Sets the generated id on the caller's Design object and returns that same object.
     */
    public Design createDesign(final Design design) {
        return execute(new DatabaseAction<Design>() {
            public Design execute(final JDBCTemplate jdbc) {
                return createDesign(jdbc, design);
            }
        });
    }

    private Design createDesign(final JDBCTemplate jdbc, final Design design) {
        // Name uniqueness is checked by a read before the insert. A taken name throws
        // GraphException with the GraphExists message.
        if (getDesign(jdbc, design.getName()) != null) {
            throw new GraphException(nls().getString("GraphExists", design.getName()));
        }
        final List<Object> params = new ArrayList<Object>();
        addDesignParams(params, design);
        final List<Object> keys = jdbc.executeUpdateReturningKeys(createDesign, params.toArray());
        // The generated key must be set on the design before the series and variable inserts,
        // because both use design.getId() as their first parameter.
        final int id = toIntKey(keys);
        design.setId(id);
        createSeries(jdbc, design);
        createVariables(jdbc, design);
        return design;
    }

    /**
     * One parameter array is reused. Slot 0 stays the design id and slots 1 to 3 are overwritten
     * for each variable, giving one insert per variable. Each variable must carry an Item, since
     * its item id is read.
     */
    private void createVariables(final JDBCTemplate jdbc, final Design design) {
        final Variable[] vars = design.getVariables();
        final Object[] params = { new Integer(design.getId()), null, null, null };
        for (int i = 0; i < vars.length; i++) {
            params[1] = vars[i].getName();
            params[2] = new Integer(vars[i].getItem().getItemId());
            params[3] = vars[i].getInstance();
            jdbc.executeUpdate(createVariable, params);
        }
    }

    /**
     * Same reuse pattern as createVariables: slot 0 is the design id, and label, expression and
     * colour fill slots 1 to 3 for each series.
     */
    private void createSeries(final JDBCTemplate jdbc, final Design design) {
        final Series[] series = design.getSeries();

        final Object[] params = { new Integer(design.getId()), null, null, null };
        for (int i = 0; i < series.length; i++) {
            final Series ser = series[i];
            params[1] = ser.getLabel();
            params[2] = ser.getExpression();
            params[3] = ser.getRgbColor();
            jdbc.executeUpdate(createSeries, params);
        }
    }

    public Design[] listDesigns() {
        return execute(new DatabaseAction<Design[]>() {
            public Design[] execute(final JDBCTemplate jdbc) {
                return listDesigns(jdbc);
            }
        });
    }

    /**
     * Costs one list query plus two queries per design; for example, five designs make eleven
     * queries.
     */
    private Design[] listDesigns(final JDBCTemplate jdbc) {

        final Design[] designs = jdbc.executeQuery(listDesigns, designMapper).toArray(new Design[0]);
        for (int i = 0; i < designs.length; i++) {
            final Design design = designs[i];
            design.setSeries(getSeries(jdbc, design.getId()));
            design.setVariables(getVariables(jdbc, design.getId()));
        }
        return designs;
    }

    public void addServerGraph(final Design design, final ServerEntry se) {
        execute(new VoidDatabaseAction() {
            @Override
            public void exec(final JDBCTemplate jdbc) {
                addServerGraph(jdbc, design, se);
            }
        });
    }

    /**
     * The design must already carry its database id, as it does after createDesign, getDesign or
     * listDesigns; otherwise getId() gives whatever the object holds.
     */
    private void addServerGraph(final JDBCTemplate jdbc, final Design design, final ServerEntry se) {
        final Object[] params = { new Integer(design.getId()), new Integer(se.getServerId()) };
        jdbc.executeUpdate(insertServerGraph, params);
    }

    public String[] listGraphs(final ServerEntry server) {
        return execute(new DatabaseAction<String[]>() {
            public String[] execute(final JDBCTemplate jdbc) {
                return listGraphs(jdbc, server);
            }
        });
    }

    /**
     * Returns one string per row of the server-graphs query for this server's id, or an empty
     * array.
     */
    private String[] listGraphs(final JDBCTemplate jdbc, final ServerEntry server) {
        final Object[] params = { new Integer(server.getServerId()) };
        final List<String> graphs = jdbc.executeQuery(selectServerGraphs, params, stringMapper);
        return graphs.toArray(new String[graphs.size()]);
    }

    public Design updateDesign(final Design design, final String oldName) {
        return execute(new DatabaseAction<Design>() {
            public Design execute(final JDBCTemplate jdbc) {
                return updateTemplate(jdbc, design, oldName);
            }
        });
    }

    /**
     * oldName selects the stored row when the design is being renamed; null means the name is
     * unchanged. The stored id is copied onto the passed design. The update gets the thirteen
     * design values plus that lookup name as its fourteenth parameter. Series and variables are
     * then replaced, and the design is read back under its new name. The return value therefore
     * reflects what was stored, not the passed object.
     */
    private Design updateTemplate(final JDBCTemplate jdbc, final Design design, final String oldName) {
        final String name = (oldName != null) ? oldName : design.getName();
        final Design orig = getDesignChecked(jdbc, name);
        design.setId(orig.getId());
        final List<Object> params = new ArrayList<Object>();
        addDesignParams(params, design);
        params.add(name);
        jdbc.executeUpdate(updateDesign, params.toArray());
        updateSeries(jdbc, design);
        updateVariables(jdbc, design);
        return getDesignChecked(jdbc, design.getName());
    }

    /**
     * All series rows of the design are deleted and the current ones inserted again; there is no
     * row-by-row diff.
     */
    private void updateSeries(final JDBCTemplate jdbc, final Design design) {
        final Object[] params = { new Integer(design.getId()) };
        jdbc.execute(deleteSeries, params);
        createSeries(jdbc, design);
    }

    /**
     * Same delete-then-reinsert replacement as updateSeries, for variables.
     */
    private void updateVariables(final JDBCTemplate jdbc, final Design design) {
        final Object[] params = { new Integer(design.getId()) };
        jdbc.execute(deleteVariables, params);
        createVariables(jdbc, design);
    }

    /**
     * Thirteen values in a fixed order that must match the placeholders of the create and update
     * statements. Width and height are boxed as Integers; the rest are passed as read.
     */
    private void addDesignParams(final List<Object> params, final Design design) {
        params.add(design.getName());
        params.add(design.getTitle());
        params.add(design.getSubtitle());
        params.add(design.getDomainLabel());
        params.add(design.getRangeLabel());
        params.add(design.getTimeFormat());
        params.add(new Integer(design.getWidth()));
        params.add(new Integer(design.getHeight()));
        params.add(design.getRgbBorder());
        params.add(design.getRgbBackground());
        params.add(design.getRgbLegendBackground());
        params.add(design.getRgbLegendForeground());
        params.add(design.getFrequency());
    }

    public DCScheduleEntry[] getSchedules(final Design design, final ServerEntry server) {
        return execute(new DatabaseAction<DCScheduleEntry[]>() {
            public DCScheduleEntry[] execute(final JDBCTemplate jdbc) {
                return getSchedules(jdbc, design, server);
            }
        });
    }

    /**
     * Static, so it receives the server and DbOperations explicitly. Columns 2 and 3 are not read.
     * Each row makes a getDataCollectItem call, and every entry gets the same ServerEntry.
     */
    private static final class DcScheduleMapper implements RowToObjectMapper<DCScheduleEntry> {
        private final ServerEntry server;
        private final DbOperations dbOps;

        DcScheduleMapper(final ServerEntry server, final DbOperations dbOps) {
            this.server = server;
            this.dbOps = dbOps;
        }

        public DCScheduleEntry rowToObject(final ResultSet rs) throws SQLException {
            final int collectId = rs.getInt(1);
            final String interval = rs.getString(4);
            final String anInstance = rs.getString(5);
            final int taskId = rs.getInt(6);
            final int itemId = rs.getInt(7);
            final Item item = dbOps.getDataCollectItem(itemId);
            return new DCScheduleEntry(collectId, item, interval, anInstance, server, taskId);
        }
    }

    private DCScheduleEntry[] getSchedules(final JDBCTemplate jdbc, final Design design, final ServerEntry server) {
        // Parameter order is server id first, then design id.
        final Object[] params = { new Integer(server.getServerId()), new Integer(design.getId()) };
        final List<DCScheduleEntry> list =
                jdbc.executeQuery(selectGraphDcSchedules, params, new DcScheduleMapper(server, rc.dbOps()));
        return list.toArray(new DCScheduleEntry[list.size()]);
    }

    /**
     * Returns one VariableDataMap per server name in the list. Data collected for the design's
     * variables between the two dates is added to the maps.
     */
    public Map<String, VariableDataMap> getCollectedData(final List<ServerEntry> server, final Date start,
            final Date end, final Design design) {
        return execute(new DatabaseAction<Map<String, VariableDataMap>>() {
            public Map<String, VariableDataMap> execute(final JDBCTemplate jdbc) {
                return getCollectedData(jdbc, server, start, end, design);
            }
        });
    }

    /**
     * Fills the per-server variable data maps from delta rows, adding zero
     * points where a collection period ends.
     */
    private final class DeltaQueryMapper implements RowToObjectMapper<Object> {
        /**
         * Starts at -1 so the first row always opens a new group. collectIdCount counts the rows
         * seen in the current group.
         */
        private int currentCollectId = -1;
        private int collectIdCount = 0;
        /**
         * Times of the previous row, used when the group changes to decide on a zero point for a
         * single-row group.
         */
        private Date begin;
        private Date end;
        private Variable var;
        private VariableDataMap vdm;
        /**
         * Shared with DatumQueryMapper and returned to the caller; this mapper only adds points to
         * it.
         */
        private final Map<String, VariableDataMap> svdm;
        private final Design design;
        private final long intervalMs;

        DeltaQueryMapper(final Map<String, VariableDataMap> svdm, final Design design, final long intervalMs) {
            this.svdm = svdm;
            this.design = design;
            this.intervalMs = intervalMs;
        }

        public Object rowToObject(final ResultSet rs) throws SQLException {
            final int collectId = rs.getInt(1);
            final int itemId = rs.getInt(2);
            final int serverId = rs.getInt(3);
            final Number delta = (Number) rs.getObject(5);
            final Date rowBegin = new Date(rs.getLong(6));
            final Date rowEnd = new Date(rs.getLong(7));
            final Number value = (Number) rs.getObject(8);
            final long start = rowBegin.getTime();
            final long stop = rowEnd.getTime();
            if (collectId != currentCollectId) {
                // A group that held only one row has no delta point, so a zero point is added for
                // it before switching. Here begin and end still hold the times of that group's row.
                if (collectIdCount == 1 && end.getTime() > begin.getTime()) {
                    vdm.put(var, begin.getTime(), ItemsOperations.ZERO);
                }
                currentCollectId = collectId;
                collectIdCount = 0;
                var = design.getVariableForItem(itemId);
                final ServerEntry se = serverOps.getServerById(serverId);
                // The map has entries only for the servers passed in, so rows are expected only
                // for those servers' names.
                vdm = svdm.get(se.getServerName());
            }
            // A group's first row puts no delta; from the second row on, the delta is put at that
            // row's start.
            if (collectIdCount > 0) {
                vdm.put(var, start, delta);
            }
            // Rows with a value and a positive span get a zero point at the first interval
            // boundary after start, when that boundary lies before stop, and always one at stop.
            // Example: intervalMs 60000, start 125000, stop 300000 gives nextInterval 185000,
            // minus 5000 is 180000, so zeros go at 180000 and 300000. With start 120000, the
            // boundary is 180000, never start itself.
            if (value != null && stop > start) {
                // round down to a multiple of the collection interval
                final long nextInterval = start + intervalMs;
                final long nextPossibleCollectTime = nextInterval - (nextInterval % intervalMs);
                if (nextPossibleCollectTime < stop) {
                    vdm.put(var, nextPossibleCollectTime, ItemsOperations.ZERO);
                }
                vdm.put(var, stop, ItemsOperations.ZERO);
            }
            // Saved after processing so the next group switch sees this row's times.
            begin = rowBegin;
            end = rowEnd;
            collectIdCount++;
            // Results go into the maps, so each row maps to null.
            return null;
        }

    }

    /**
     * Fills the per-server variable data maps with the start and stop values
     * of each collected row.
     */
    private class DatumQueryMapper implements RowToObjectMapper<Object> {
        /**
         * Starts at -1 so the first row sets var and vdm before any put.
         */
        private int currentCollectId = -1;
        private Variable var;
        private VariableDataMap vdm;
        private final Map<String, VariableDataMap> svdm;
        private final Design design;

        DatumQueryMapper(final Map<String, VariableDataMap> svdm, final Design design) {
            this.svdm = svdm;
            this.design = design;
        }

        /**
         * Each row puts its value at both start and stop, making a flat segment over the row's
         * span. The variable and server map are looked up only when the collect id changes.
         */
        public Object rowToObject(final ResultSet rs) throws SQLException {
            final int collectId = rs.getInt(1);
            final int itemId = rs.getInt(2);
            final int serverId = rs.getInt(3);
            final Number value = (Number) rs.getObject(5);
            final long start = rs.getLong(6);
            final long stop = rs.getLong(7);
            if (collectId != currentCollectId) {
                currentCollectId = collectId;
                var = design.getVariableForItem(itemId);
                final ServerEntry se = serverOps.getServerById(serverId);
                vdm = svdm.get(se.getServerName());
            }
            vdm.put(var, start, value);
            vdm.put(var, stop, value);
            return null;
        }

    }

    private Map<String, VariableDataMap> getCollectedData(final JDBCTemplate jdbc, final List<ServerEntry> servers,
            final Date startDate, final Date endDate, final Design design) {
        // Moves the window one collection interval earlier. For example, with a 60000 ms interval
        // and a startDate of 1,000,000 ms, start is 940,000 ms while end stays at endDate.
        final long intervalMs = rc.dataCollectionInterval().toMilliseconds();
        final long start = startDate.getTime() - intervalMs;
        final long end = endDate.getTime();
        final List<Object> params = new ArrayList<Object>();
        // The first four parameters, start twice and end twice, are common to both query variants.
        params.add(Long.valueOf(start));
        params.add(Long.valueOf(start));
        params.add(Long.valueOf(end));
        params.add(Long.valueOf(end));

        final Map<String, VariableDataMap> svdm = createMapsForServers(servers);
        // Runs before the delta query on the same template.
        jdbc.execute(ItemsOperations.sql_RESET_DELTA);
        final DeltaQueryMapper deltaQueryMapper = new DeltaQueryMapper(svdm, design, intervalMs);
        final String deltaSql;
        final String regSql;
        // the two query variants expect their parameters in a different order
        if (3 == Integer.getInteger(ChartRenderer.NEW_QUERY, 0).intValue()) {
            deltaSql = selectGraphDataDeltasInteger2;
            regSql = selectGraphDataInteger2;
            params.add(Integer.valueOf(design.getId()));
            // Server ids are added in list order. Their count must equal the placeholders
            // generated below from servers.size().
            params.addAll(entriesToIds(servers));
            params.add(Long.valueOf(start));
            params.add(Long.valueOf(end));
        } else {
            deltaSql = selectGraphDataDeltasInteger;
            regSql = selectGraphDataInteger;
            params.add(Long.valueOf(start));
            params.add(Long.valueOf(end));
            params.add(Integer.valueOf(design.getId()));
            params.addAll(entriesToIds(servers));
        }
        // One array serves both queries, so each pair of delta and plain statements must use the
        // same placeholder order.
        final Object[] paramsArray = params.toArray();
        // The %SERVERS_QM% token is replaced with one placeholder per server. Three servers need
        // three, matching the three ids added to params.
        String sql = rc.str().replace(deltaSql, "%SERVERS_QM%", questionMarks(servers.size()));
        // The delta pass runs first, then the plain pass, both writing into svdm.
        jdbc.executeQuery(sql, paramsArray, deltaQueryMapper);
        final DatumQueryMapper datumQueryMapper = new DatumQueryMapper(svdm, design);
        sql = rc.str().replace(regSql, "%SERVERS_QM%", questionMarks(servers.size()));
        jdbc.executeQuery(sql, paramsArray, datumQueryMapper);
        return svdm;
    }

    /**
     * Keyed by server name, so two entries with the same name share one map and the later one
     * replaces the earlier.
     */
    private Map<String, VariableDataMap> createMapsForServers(final List<ServerEntry> servers) {
        final Map<String, VariableDataMap> svdm = new HashMap<String, VariableDataMap>();
        for (ServerEntry entry : servers) {
            svdm.put(entry.getServerName(), new VariableDataMap());
        }
        return svdm;
    }

    /**
     * Keeps the list order, which the placeholders for the server ids rely on.
     */
    private List<Integer> entriesToIds(final List<ServerEntry> servers) {
        final List<Integer> ids = new ArrayList<Integer>(servers.size());
        for (final ServerEntry se : servers) {
            ids.add(Integer.valueOf(se.getServerId()));
        }
        return ids;
    }
}
