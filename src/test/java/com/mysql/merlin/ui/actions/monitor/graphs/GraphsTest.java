/*
 * Drives the graph actions through the test action proxy: each test creates an action with
 * createAction, sets its inputs, runs proxy.execute() and checks the result name and the filters
 * or user properties left behind. UpdateGraphs stores the time-display filters that a later Graphs
 * action reads back, so testUpdateGraphs has to run the two in that order within one test.
 * SetGraphDefaults and SetGraphDefaultsInfo both answer with a "json" result, and the user
 * property graph.interval.hours.default is where the stored default hours can be seen.
 */
package com.mysql.merlin.ui.actions.monitor.graphs;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import org.json.JSONObject;

/**
 * The graphs page, its time display form and the graph defaults.
 */
public class GraphsTest extends ActionBaseTestCase {

    /**
     * Without stored filters the form shows the user's default interval and lists every design.
     */
    public void testExecute() throws Exception {
        Graphs action = createAction(Graphs.class, "", "Graphs");
        assertEquals("success", proxy.execute());
        assertEquals(1, action.getGraphs().size());
        // With no stored filter the display mode falls back to the interval form, and the "23"
        // hours match the value that testSetGraphDefaultsZeroInterval finds in
        // graph.interval.hours.default.
        assertEquals(Graphs.TIME_DISPLAY_INTERVAL, action.getTimeDisplay());
        assertEquals("23", action.getIntervalHours());
        assertEquals("800", action.getWidth());
    }

    /**
     * Valid values replace the stored filters, which the graphs page then shows.
     */
    public void testUpdateGraphs() throws Exception {
        UpdateGraphs action = createAction(UpdateGraphs.class, "", "UpdateGraphs");
        action.setTimeDisplay(Graphs.TIME_DISPLAY_FROMTO);
        action.setFromDate("2007-07-01");
        action.setFromHours("00");
        action.setFromMinutes("00");
        action.setToDate("2007-07-18");
        action.setToHours("00");
        action.setToMinutes("00");
        action.setWidth("500 ");
        action.setHeight("200");
        assertEquals("success", proxy.execute());
        // On success the action redirects to the graphs page instead of rendering its own view.
        assertEquals("/Graphs.action", response.getRedirectedUrl());
        // A fresh Graphs action is created after the update so that it has to read the filters the
        // update stored.
        Graphs graphs = createAction(Graphs.class, "", "Graphs");
        assertEquals("success", proxy.execute());
        assertEquals(Graphs.TIME_DISPLAY_FROMTO, graphs.getTimeDisplay());
        assertEquals("2007-07-18", graphs.getToDate());
        assertEquals("500", graphs.getWidth());
    }

    /**
     * Bad input is reported and leaves the stored filters as they were.
     */
    public void testUpdateGraphsInvalid() throws Exception {
        UpdateGraphs action = createAction(UpdateGraphs.class, "", "UpdateGraphs");
        action.setFilter(Graphs.class.getName(), Graphs.WIDTH_KEY, "900");
        action.setFromDate("30.2007");
        action.setWidth("wide");
        action.setHeight("50");
        assertEquals("input", proxy.execute());
        // The count of 3 fixes how many separate errors these inputs raise, so adding or merging
        // validation messages changes it.
        assertEquals(3, action.getActionErrors().size());
        assertEquals("900", action.getFilter(Graphs.class.getName(), Graphs.WIDTH_KEY, null));
    }

    public void testUpdateGraphsReset() throws Exception {
        UpdateGraphs action = createAction(UpdateGraphs.class, "", "UpdateGraphs");
        action.setFilter(Graphs.class.getName(), Graphs.WIDTH_KEY, "900");
        action.setReset("Reset");
        assertEquals("success", proxy.execute());
        assertNull(action.getFilter(Graphs.class.getName(), Graphs.WIDTH_KEY, null));
    }

    /**
     * Stored defaults are read back by the info action.
     */
    public void testSetGraphDefaults() throws Exception {
        SetGraphDefaults action = createAction(SetGraphDefaults.class, "", "SetGraphDefaults");
        action.setHours("06");
        action.setMinutes("15");
        action.setWidth("640");
        action.setHeight("240");
        assertEquals("json", proxy.execute());
        SetGraphDefaultsInfo info = createAction(SetGraphDefaultsInfo.class, "", "SetGraphDefaultsInfo");
        assertEquals("json", proxy.execute());
        // The interval comes back as a nested object whose minutes are a string, while width is a
        // plain number.
        JSONObject json = new JSONObject(info.getJson());
        assertEquals("15", json.getJSONObject("interval").getString("minutes"));
        assertEquals(640, json.getInt("width"));
    }

    public void testSetGraphDefaultsZeroInterval() throws Exception {
        SetGraphDefaults action = createAction(SetGraphDefaults.class, "", "SetGraphDefaults");
        action.setHours("00");
        action.setMinutes("00");
        action.setWidth("640");
        action.setHeight("240");
        assertEquals("json", proxy.execute());
        assertHasLocalizedJsonError("graphs.popup.graphDefaults.error.zeroInterval");
        assertEquals("23", service.getUserPropertyAsString(action.getUser(), "graph.interval.hours.default"));
    }
}
