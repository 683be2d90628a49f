/*
 * Runs the dashboard actions through the proxy. Popup actions answer json and store user
 * properties, which the matching Info action reads back in a second proxy run within the same
 * test. Paging keeps its state as a filter under the Dashboard class name and redirects to the
 * page. Validation failures come back as localized JSON errors, some with the limit as an
 * argument.
 */
package com.mysql.merlin.ui.actions.monitor.dashboard;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;
import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.merlin.ui.actions.monitor.Graph;
import com.mysql.merlin.ui.helper.HeatChartObject;

import java.util.UUID;

import org.json.JSONObject;

/**
 * The dashboard page, its events paging, its heat chart and its JSON popups.
 */
public class DashboardTest extends ActionBaseTestCase {

    /**
     * With the nine heat chart rules present and an empty group selected, the page shows one heat
     * chart row of nine rules, the first page of events and the default favorites.
     */
    public void testExecute() throws Exception {
        // The nine heat chart rule uuids; each is created below as a monitor so the chart can find
        // its rules.
        String[] uuids = { HeatChartObject.CPU_USAGE_RULEUUID, HeatChartObject.CPU_IO_USAGE_RULEUUID,
                HeatChartObject.RAM_USAGE_RULEUUID, HeatChartObject.CONNECT_USAGE_RULEUUID,
                HeatChartObject.LOCK_CONTENTION_RULEUUID, HeatChartObject.KEY_CACHE_RULEUUID,
                HeatChartObject.QUERY_CACHE_RULEUUID, HeatChartObject.TEMP_TABLES_RULEUUID,
                HeatChartObject.TABLE_SCANS_RULEUUID };
        for (String uuid : uuids) {
            // The uuid is passed both as the string and parsed as a UUID.
            service.createMonitor("Heat Chart", true, "1.0", uuid, "", "a > 1", "00:05:00", "", "", "", null, null,
                    UUID.fromString(uuid), null, null);
        }
        // A new, empty group is selected through the session key the dashboard reads.
        setSessionValue(BaseAction.SELECTED_GROUP_ID_KEY, service.createGroup(service.getUser("admin"), "Empty")
                .getGroupId());
        Dashboard action = createAction(Dashboard.class, "", "Dashboard");
        assertEquals("success", proxy.execute());
        // Nine rules fit in one heat chart row; the page starts at 1, and with no stored favorites
        // the default favorites are shown.
        assertEquals(9, action.getNumRules());
        assertEquals(1, action.getHeatChart().size());
        assertEquals("1", action.getPage());
        assertEquals(Dashboard.DEFAULT_GRAPH_FAVORITES.length, action.getGraphs().length);
    }

    /**
     * The page is kept for the dashboard, which is shown again.
     */
    public void testPageDashboardEvents() throws Exception {
        PageDashboardEvents action = createAction(PageDashboardEvents.class, "", "PageDashboardEvents");
        // Page 3 is kept as the Dashboard page filter, read back as the Integer set here, and the
        // action redirects to the dashboard.
        action.setPage(3);
        assertEquals("success", proxy.execute());
        assertEquals(3, action.getFilter(Dashboard.class.getName(), "page", null));
        assertEquals("/Dashboard.action", response.getRedirectedUrl());
    }

    /**
     * Without the heat chart rules the chart cannot be built: the error page is shown.
     */
    public void testHeatChartWithoutRules() throws Exception {
        HeatChart action = createAction(HeatChart.class, "", "HeatChart");
        // The heat chart monitors are not created in this test, so the action returns error and
        // exposes the exception.
        assertEquals("error", proxy.execute());
        assertNotNull(action.getException());
    }

    public void testFirstRunSave() throws Exception {
        FirstRunSave action = createAction(FirstRunSave.class, "", "FirstRunSave");
        action.setSave("Save");
        action.setTimezone("Asia/Tokyo");
        action.setLocaleName("de");
        // Timezone and locale are stored as user.timezone and user.locale, and ui.firstRun is
        // stored as false.
        assertEquals("json", proxy.execute());
        assertEquals("Asia/Tokyo", service.getUserPropertyAsString(action.getUser(), "user.timezone"));
        assertEquals("de", service.getUserPropertyAsString(action.getUser(), "user.locale"));
        assertEquals(Boolean.FALSE, service.getUserPropertyAsBoolean(action.getUser(), "ui.firstRun"));
    }

    /**
     * A value below a minimum is reported and nothing is stored.
     */
    public void testSetDashboardGraphDefaultsTooSmall() throws Exception {
        SetDashboardGraphDefaults action = createAction(SetDashboardGraphDefaults.class, "", "SetDashboardGraphDefaults");
        action.setHours("02");
        action.setMinutes("30");
        action.setWidth("600");
        action.setHeight("300");
        action.setThumbWidth("100");
        // Thumb width 100 is below the minimum of 200, which the error carries as its argument.
        // Nothing is stored, so even the valid hours are absent afterwards.
        action.setThumbHeight("100");
        assertEquals("json", proxy.execute());
        assertHasLocalizedJsonError("dashboard.popup.graphDefaults.error.minThumbWidth", 200);
        assertNull(service.getUserPropertyAsString(action.getUser(), Graph.DASHBOARD_DEFAULT_INTERVAL_HOURS_KEY));
    }

    /**
     * Stored defaults are read back by the info action.
     */
    public void testSetDashboardGraphDefaults() throws Exception {
        SetDashboardGraphDefaults action = createAction(SetDashboardGraphDefaults.class, "", "SetDashboardGraphDefaults");
        action.setHours("02");
        action.setMinutes("30");
        // The padded width is trimmed and stored as 600.
        action.setWidth(" 600 ");
        action.setHeight("300");
        action.setThumbWidth("250");
        action.setThumbHeight("80");
        assertEquals("json", proxy.execute());
        // The info action runs in a new proxy. Hours keep their leading zero as the string 02,
        // while widths and heights come back as numbers.
        SetDashboardGraphDefaultsInfo info = createAction(SetDashboardGraphDefaultsInfo.class, "",
                "SetDashboardGraphDefaultsInfo");
        assertEquals("json", proxy.execute());
        JSONObject json = new JSONObject(info.getJson());
        assertEquals("02", json.getJSONObject("interval").getString("hours"));
        assertEquals(600, json.getInt("width"));
        assertEquals(80, json.getInt("thumbHeight"));
    }

    /**
     * Saved favorites fill all slots: "-1" and missing entries become empty slots.
     */
    public void testSetGraphFavorites() throws Exception {
        SetGraphFavorites action = createAction(SetGraphFavorites.class, "", "SetGraphFavorites");
        // The -1 entry becomes an empty slot, and the list is padded out to MAX_FAVORITES entries.
        action.setFavorites(new String[] { "Memory", "-1", "CPU" });
        assertEquals("json", proxy.execute());
        SetGraphFavoritesInfo info = createAction(SetGraphFavoritesInfo.class, "", "SetGraphFavoritesInfo");
        assertEquals("json", proxy.execute());
        JSONObject json = new JSONObject(info.getJson());
        assertEquals(Dashboard.MAX_FAVORITES, json.getJSONArray("favorites").length());
        assertEquals("", json.getJSONArray("favorites").getString(1));
        assertEquals("CPU", json.getJSONArray("favorites").getString(2));
    }

    public void testSetGraphFavoritesTooMany() throws Exception {
        SetGraphFavorites action = createAction(SetGraphFavorites.class, "", "SetGraphFavorites");
        // Seven entries exceed MAX_FAVORITES, and the error reports that maximum as its argument.
        action.setFavorites(new String[] { "a", "b", "c", "d", "e", "f", "g" });
        assertEquals("json", proxy.execute());
        assertHasLocalizedJsonError("dashboard.popup.graphDefaults.error.maxFavoritesExceeded", Dashboard.MAX_FAVORITES);
    }

    public void testShowFullGraph() throws Exception {
        ShowFullGraph action = createAction(ShowFullGraph.class, "", "ShowFullGraph");
        action.setGraphName("Hit Ratios");
        assertEquals("json", proxy.execute());
        // The graph name is form-encoded into the full-graph URL, so the space becomes +.
        assertEquals("/FullGraph.action?graphName=Hit+Ratios",
                new JSONObject(action.getJson()).getJSONObject("graph").getString("Uri"));
    }

    /**
     * The URL carries only the complete parts of the range.
     */
    public void testUpdateFullGraph() throws Exception {
        UpdateFullGraph action = createAction(UpdateFullGraph.class, "", "UpdateFullGraph");
        action.setGraphName("Memory");
        action.setFromDate("2007-07-01");
        action.setFromHours("10");
        action.setFromMinutes("00");
        // The to part has a date but no hours or minutes, so it is incomplete and left out, while
        // the complete from part is kept.
        action.setToDate("2007-07-02");
        assertEquals("json", proxy.execute());
        assertEquals("/FullGraph.action?graphName=Memory&fromDate=2007-07-01&fromHours=10&fromMinutes=00",
                new JSONObject(action.getJson()).getJSONObject("graph").getString("Uri"));
    }

    public void testUpdateFullGraphZeroDuration() throws Exception {
        UpdateFullGraph action = createAction(UpdateFullGraph.class, "", "UpdateFullGraph");
        action.setGraphName("Memory");
        action.setFromDate("2007-07-01");
        action.setFromHours("10");
        action.setFromMinutes("00");
        // From and to fall on the same minute, a zero-length range, which is rejected.
        action.setToDate("2007-07-01");
        action.setToHours("10");
        action.setToMinutes("00");
        assertEquals("json", proxy.execute());
        assertHasLocalizedJsonError("dashboard.popup.fullGraph.error.zeroDuration");
    }
}
