/*
 * Runs the events actions through the proxy against the test history. Filter, paging and sort
 * actions keep their state as filters under the Events class name, which the Events page reads on
 * its next run. Popup and close actions answer json, and bad input yields the input result with a
 * localized error.
 */
package com.mysql.merlin.ui.actions.monitor.events;

import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.merlin.server.monitors.dao.History;
import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import org.json.JSONObject;

/**
 * The events page with its filter, paging and sort, and the event popups.
 */
public class EventsTest extends ActionBaseTestCase {

    /**
     * Key under which every Events filter in these tests is stored and read.
     */
    private static final String EVENTS = Events.class.getName();

    /**
     * The page stored by PageEvents is shown; the filter lists offer every category and its rules.
     */
    public void testPageAndExecute() throws Exception {
        PageEvents page = createAction(PageEvents.class, "", "PageEvents");
        // PageEvents stores page 2 and redirects; the Events run that follows picks it up and
        // reports it as the string 2.
        page.setPage(2);
        assertEquals("success", proxy.execute());
        assertEquals("/Events.action", response.getRedirectedUrl());
        Events action = createAction(Events.class, "", "Events");
        assertEquals("success", proxy.execute());
        assertEquals("2", action.getPage());
        // The status filter defaults to open, and the test data gives 8 categories, 7 rules and 1
        // matching record.
        assertEquals("open", action.getStatusFilter());
        assertEquals(8, action.getCategoryOptions().size());
        assertEquals(7, action.getRuleOptionsFull().size());
        assertEquals(1, action.getNumRecords());
    }

    /**
     * Dates in the wrong order are swapped, and a new filter starts again at the first page.
     */
    public void testFilterEvents() throws Exception {
        FilterEvents action = createAction(FilterEvents.class, "", "FilterEvents");
        // A page filter is set first so the test can show that a new filter clears it.
        action.setFilter(EVENTS, "page", 3);
        // From 2007-07-18 to 2007-07-01 is in reverse order, so the action stores the two dates
        // swapped.
        action.setFromDate("2007-07-18");
        action.setToDate("2007-07-01");
        action.setStatus("closed");
        assertEquals("success", proxy.execute());
        assertEquals("2007-07-01", action.getFilter(EVENTS, "fromDate", null));
        assertEquals("2007-07-18", action.getFilter(EVENTS, "toDate", null));
        assertEquals("closed", action.getFilter(EVENTS, "status", null));
        assertNull(action.getFilter(EVENTS, "page", null));
    }

    public void testFilterEventsBadDate() throws Exception {
        FilterEvents action = createAction(FilterEvents.class, "", "FilterEvents");
        // The date is rejected with the input result, and no toDate filter is stored.
        action.setToDate("30.2.1290");
        assertEquals("input", proxy.execute());
        assertHasLocalizedError("events.errors.badToDate");
        assertNull(action.getFilter(EVENTS, "toDate", null));
    }

    public void testFilterEventsReset() throws Exception {
        FilterEvents action = createAction(FilterEvents.class, "", "FilterEvents");
        action.setFilter(EVENTS, "status", "closed");
        // Reset removes the stored filters, here the closed status set just before.
        action.setReset("Reset");
        assertEquals("success", proxy.execute());
        assertNull(action.getFilter(EVENTS, "status", null));
    }

    /**
     * A new sort column becomes the primary sort; the former primary becomes the secondary one.
     */
    public void testSortEvents() throws Exception {
        SortEvents action = createAction(SortEvents.class, "", "SortEvents");
        // time ascending is the current primary. Choosing server makes server primary and
        // descending, and moves time with its ascending flag to secondary.
        action.setFilter(EVENTS, "primarySort", "time");
        action.setFilter(EVENTS, "primarySortDesc", false);
        action.setColumn("server");
        assertEquals("success", proxy.execute());
        assertEquals("server", action.getFilter(EVENTS, "primarySort", null));
        assertEquals(true, action.getFilter(EVENTS, "primarySortDesc", null));
        assertEquals("time", action.getFilter(EVENTS, "secondarySort", null));
        assertEquals(false, action.getFilter(EVENTS, "secondarySortDesc", null));
    }

    public void testSortEventsNoColumn() throws Exception {
        // No column is set, so the action answers input with a localized error.
        createAction(SortEvents.class, "", "SortEvents");
        assertEquals("input", proxy.execute());
        assertHasLocalizedError("events.error.noSortColumn");
    }

    public void testEventsInfoBatch() throws Exception {
        EventsInfo action = createAction(EventsInfo.class, "", "EventsInfo", "batch");
        // The batch answer echoes the ids in order and includes a closeTimestamp.
        action.setHistoryIds(new int[] { 4, 7 });
        assertEquals("json", proxy.execute());
        JSONObject json = new JSONObject(action.getJson());
        assertEquals(7, json.getJSONArray("eventIds").getInt(1));
        assertTrue(json.has("closeTimestamp"));
    }

    public void testEventsInfoBatchNoEvents() throws Exception {
        // Without any ids the batch answers a localized json error.
        createAction(EventsInfo.class, "", "EventsInfo", "batch");
        assertEquals("json", proxy.execute());
        assertHasLocalizedJsonError("events.popup.close.error.noEvents");
    }

    /**
     * The open event is closed by the user, with the notes given.
     */
    public void testCloseEvent() throws Exception {
        QueryFilters all = new QueryFilters();
        // An empty QueryFilters lists all history; the first entry is the event that gets closed
        // here.
        History event = service.listHistory(null, null, all, null).getHistoryList()[0];
        CloseEvents action = createAction(CloseEvents.class, "", "CloseEvents");
        action.setHistoryId(Integer.toString(event.getHistoryId()));
        action.setNotes("restarted");
        assertEquals("json", proxy.execute());
        event = service.listHistory(null, null, all, null).getHistoryList()[0];
        assertEquals("closed", event.getStatus());
        // The closing user is recorded as admin, and the notes are stored as given.
        assertEquals("admin", event.getFixedBy());
        assertEquals("restarted", event.getNotes());
    }

    /**
     * Ids without an event are skipped.
     */
    public void testCloseEventsBatch() throws Exception {
        CloseEvents action = createAction(CloseEvents.class, "", "CloseEvents", "batch");
        // Id 1 matches no event in the test data, so no id is reported as closed while ret is
        // still true.
        action.setHistoryIds(new String[] { "1" });
        assertEquals("json", proxy.execute());
        assertJsonResult(new JSONObject("{\"eventIds\":[],\"ret\":true}").toString(), action);
    }
}
