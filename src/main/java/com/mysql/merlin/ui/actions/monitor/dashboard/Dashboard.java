/*
 * Serves the monitoring dashboard page, and execute must run before the getters return meaningful
 * data. execute first loads one page of unresolved critical events. It limits them to the selected
 * servers when a server or a non-default group is chosen. It then builds a heat chart for either
 * the single selected server or a set of groups. Finally it reads the user's graph favourites and
 * thumbnail size from user properties, falling back to built-in defaults.
 */
package com.mysql.merlin.ui.actions.monitor.dashboard;

import com.mysql.merlin.server.db.PagingSelector;
import com.mysql.merlin.server.db.QueryFilter;
import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.merlin.server.db.SortColumn;
import com.mysql.merlin.server.graph.Design;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.ui.ServerMetaInfo;
import com.mysql.merlin.server.monitors.dao.Histories;
import com.mysql.merlin.server.monitors.dao.History;
import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.merlin.ui.actions.monitor.Graph;
import com.mysql.merlin.ui.actions.monitor.events.Events;
import com.mysql.merlin.ui.helper.HeatChartObject;
import com.mysql.merlin.ui.helper.Option;
import com.mysql.util.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class Dashboard extends BaseAction {
    private static final long serialVersionUID = 1L;

    /**
     * Shared with HeatChart.getMaxCounterSize, so both views expose the same value.
     */
    public static final int MAX_COUNTER_SIZE                = 99;

    /**
     * Rebuilt on every execute call with the single column severe_alarm_time.
     */
    protected SortColumn[] sortColumns;

    private History[] history;

    private ServerMetaInfo serverMetaInfo;
    private boolean groupView = true;

    private int numHeatChartRules;

    private String[] favorites;

    private int thumbWidth;

    private int thumbHeight;

    /**
     * Starts as an empty list so getHeatChart never returns null before execute has run.
     */
    private List<HeatChartObject.HeatChartGroup> heatChart = new LinkedList<HeatChartObject.HeatChartGroup>();

    /**
     * Filled lazily by getFavoritesOptions and then reused for the life of this action instance.
     */
    private List<Option> favoritesOptions = new ArrayList<Option>();

    /**
     * Used whenever the user has not saved favourites; SetGraphFavoritesInfo reports the same list
     * in that case.
     */
    protected static final String[] DEFAULT_GRAPH_FAVORITES = new String[] { "Hit Ratios", "CPU Utilization",
            "Connections", "Database Activity" };

    public History[] getHistory() {
        return history;
    }

    public List<HeatChartObject.HeatChartGroup> getHeatChart() {
        return heatChart;
    }

    public int getMaxCounterSize() {
        return MAX_COUNTER_SIZE;
    }

    public int getNumRules() {
        return numHeatChartRules;
    }

    public ServerMetaInfo getServerMetaInfo() {
        return serverMetaInfo;
    }

    public boolean isGroupView() {
        return groupView;
    }

    public String[] getGraphs() {
        return favorites;
    }

    public Integer getThumbWidth() {
        return thumbWidth;
    }

    public Integer getThumbHeight() {
        return thumbHeight;
    }

    private HeatChartObject heatChartObject;

    /**
     * Number of favourite slots, stored as user properties graph.favorite.0 through
     * graph.favorite.5; SetGraphFavorites and SetGraphFavoritesInfo use the same bound.
     */
    public static final int MAX_FAVORITES                   = 6;

    @Override
    public List<Option> getTimeZoneOptions() {
        return getTimeZoneOptions(null);
    }

    @Override
    public List<Option> getLocaleOptions() {
        return getLocaleOptions(null);
    }

    private int limit = 20;

    /**
     * Looks up the stored filter keyed by the runtime class name. PageDashboardEvents stores the
     * page under Dashboard's class name, so for a Dashboard instance the two keys match. Returns
     * the stored object's text, or null when nothing comes back.
     */
    private String getFilter(String property, String defaultValue) {
        final Object filter = getFilter(this.getClass().getName(), property,
                defaultValue);
        if (filter == null) {
            return null;
        }
        return filter.toString();
    }

    private String page;

    private int numRecords = 0;

    public String getPage() {
        return page;
    }

    public int getNumRecords() {
        return numRecords;
    }

    public int getLimit() {
        return limit;
    }

    public List<Option> getFavoritesOptions() {
        // A non-empty list means it was already built, so the design list is read only once per
        // instance. The first entry is the "none" option, then each design name serves as both
        // value and label.
        if (favoritesOptions.size() > 0) {
            return favoritesOptions;
        }
        favoritesOptions.add(new Option(NONE_OPTION, getTxt("generic.options.none")));
        final Design[] designs = getApplicationService().listDesigns();
        for (Design design : designs) {
            String graphName = design.getName();
            favoritesOptions.add(new Option(graphName, graphName));
        }
        return favoritesOptions;
    }

    @Override
    public String execute() {
        final QueryFilters filters = new QueryFilters();
        final Integer groupId = getSelectedGroupId();
        final Integer serverId = getSelectedServerId();
        // The server-id IN filter is added only when a server is selected or the selected group is
        // not the default group; otherwise events from every server are listed.
        if (groupId != null && groupId != getDefaultGroupId() || serverId != null) {
            final Integer[] serverIds = getAllSelectedServerIds();
            final String[] serverIdsString = Utilities.integerArrayToStringArray(serverIds);
            filters.addQueryFilter(new QueryFilter("inv_servers.server_id", "IN", serverIdsString));
        }
        // Keeps only alarms at the critical levels whose fixed_time is still empty, that is,
        // events not yet resolved.
        filters.addQueryFilter(new QueryFilter("severe_alarm_level", "IN", Events.CRITICALLEVELS));
        filters.addQueryFilter(new QueryFilter("monitor_history.fixed_time", "IS", null));
        final List<SortColumn> sortColumnList = new ArrayList<SortColumn>();
        sortColumnList.add(new SortColumn("severe_alarm_time", true));
        sortColumns = sortColumnList.toArray(new SortColumn[sortColumnList.size()]);
        limit = 20;
        page = getFilter("page", "1");
        // The page number is 1-based: with limit 20, page "3" gives offset (3 - 1) * 20 = 40, and
        // the default "1" gives offset 0.
        final int offset = (Integer.parseInt(page) - 1) * limit;
        final PagingSelector pagingInfo = new PagingSelector(sortColumns,
                limit, offset);
        final Histories histories = getApplicationService()
            .listHistory(null, null, filters, pagingInfo);
        // The count is kept for the view together with page and limit, while history holds just
        // the rows of this page.
        numRecords = histories.getCount();
        history = histories.getHistoryList();
        final Integer selectedServerId = getSelectedServerId();
        // A selected server takes precedence over the group selection: the heat chart covers that
        // one server and groupView is switched off.
        if (selectedServerId != null) {
            final ServerEntry serverEntry = getApplicationService().getServerById(selectedServerId);
            serverMetaInfo = serverEntry.getAgent().getMetaInfo();
            groupView = false;
            heatChartObject = new HeatChartObject(serverEntry,
                    getApplicationService());
            heatChart = heatChartObject.toChart();
        } else {
            // Preparing our list of groups
            Collection<GroupNameEntry> groups = new LinkedList<GroupNameEntry>();
            final Integer selectedGroupId = getSelectedGroupId();
            // A non-default group yields a chart for that group alone; otherwise every group is
            // included, in getSortedGroups order.
            if (selectedGroupId != null &&
                selectedGroupId != getDefaultGroupId()){
                groups.add(getApplicationService().getGroupEntry(selectedGroupId));
            } else {
                final GroupNameEntry[] groupsArray = getSortedGroups();
                for (GroupNameEntry group : groupsArray){
                    groups.add(group);
                }
            }
            heatChartObject = new HeatChartObject(groups,
                    getApplicationService());
            heatChart = heatChartObject.toChart();
        }
        // Both branches assign heatChartObject, so the rule count always matches the chart that
        // was just built.
        numHeatChartRules = heatChartObject.getNumRules();

        // Grab favorites
        final Boolean isUserSet= getApplicationService().getUserPropertyAsBoolean(getUser(), "graph.favorite.userSet");
        // A missing property counts as false, which selects the default favourites.
        if (isUserSet !=null && isUserSet) {
            List<String> favoritesList = new LinkedList<String>();
            for (int i = 0; i < MAX_FAVORITES; i++) {
                final String favorite = getApplicationService().getUserPropertyAsString(getUser(), "graph.favorite." + Integer.toString(i));
                // Empty or missing slots are skipped, so slots "A", "", "B" produce the two graphs
                // ["A", "B"], and the array may be shorter than MAX_FAVORITES.
                if (favorite != null && !favorite.equals("")) {
                    favoritesList.add(favorite);
                }
            }
            favorites = favoritesList.toArray(new String[favoritesList.size()]);
        } else {
            favorites = DEFAULT_GRAPH_FAVORITES;
        }

        // Get thumbnail size
        final Integer userThumbWidth = getApplicationService().getUserPropertyAsInt(getUser(), "graph.thumb.width.default");
        // Each dimension falls back to the Graph default separately when the user has no stored
        // value.
        thumbWidth = userThumbWidth == null ? Graph.THUMB_DEFAULT_WIDTH : userThumbWidth;
        final Integer userThumbHeight = getApplicationService().getUserPropertyAsInt(getUser(), "graph.thumb.height.default");
        thumbHeight = userThumbHeight == null ? Graph.THUMB_DEFAULT_HEIGHT : userThumbHeight;
        return "success";
    }
}
