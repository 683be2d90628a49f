/*
 * Closes monitoring events on request, either one event by id through execute or a list of ids
 * through batch, with the same notes applied to each. Both paths look each event up in the history
 * first, then pass its monitor, server and schedule id to the application service to close it
 * under the current user's name. Exceptions are never thrown out; they are passed to addJsonError,
 * and getResult is returned either way.
 */
package com.mysql.merlin.ui.actions.monitor.events;

import com.mysql.merlin.server.db.PagingSelector;
import com.mysql.merlin.server.db.QueryFilter;
import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.merlin.server.monitors.dao.History;
import com.mysql.merlin.ui.actions.BaseJSONAction;

import org.json.JSONArray;

/**
 * This action closes events on one or more hosts through an AJAX call.
 */
public class CloseEvents extends BaseJSONAction {

	private static final long serialVersionUID = 1L;

	private String historyId;
	private String[] historyIds;

	private String notes;

	/** The action accepts an event id. */
	public void setHistoryId(String historyId) {
		this.historyId = historyId;
	}

	/** The action accepts several event ID(s) passed in as part of an array. */
	public void setHistoryIds(String[] historyIds) {
		this.historyIds = historyIds;
	}

	/** This action accepts notes about the event. */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Loads every listed event with one IN filter and a default PagingSelector, then closes them
	 * one by one. Ids that match no row are simply left out of eventIds. If a close fails partway,
	 * the events closed before it stay closed, but eventIds is not put into the response.
	 */
	public String batch() throws Exception {
		try {
			QueryFilters filters = new QueryFilters();
			filters.addQueryFilter(new QueryFilter("monitor_history.history_id", "IN", historyIds));
			PagingSelector paging = new PagingSelector();
			History[] history = getApplicationService().listHistory(null, null, filters, paging).getHistoryList();
			JSONArray eventIds = new JSONArray();
			for (History event : history) {
				eventIds.put(event.getHistoryId());
				// The schedule id is an int on the event but goes to the service as a string.
				getApplicationService().closeMonitorIssue(getUser(), event.getMonitor(), event.getServerObj(),
						Integer.toString(event.getScheduleId()), getUser().getUserName(), notes);
			}
			jsonContainer.put("eventIds", eventIds);
		} catch (Exception e) {
			addJsonError(e);
		}
		return getResult();
	}

	public String execute() throws Exception {
		try {
			QueryFilters filters = new QueryFilters();
			String[] historyFilter = {historyId};
			filters.addQueryFilter(new QueryFilter("monitor_history.history_id", "=", historyFilter));
			PagingSelector paging = new PagingSelector();
			// Only the first matching row is used. If no row matches, indexing the empty array
			// throws, and the catch reports it as a JSON error.
			History history = getApplicationService().listHistory(null, null, filters, paging).getHistoryList()[0];
			getApplicationService().closeMonitorIssue(getUser(), history.getMonitor(), history.getServerObj(),
					Integer.toString(history.getScheduleId()), getUser().getUserName(), notes);
		} catch (Exception e) {
			addJsonError(e);
		}
		return getResult();
	}

}
