/*
 * Answers popup requests about events with JSON. execute loads one history row by id and returns
 * an event object and a rule object built from that row, its monitor detail and its rule.
 * Free-text fields pass through HtmlWikiFilter and fall back to a localized text when empty. batch
 * loads nothing; it only echoes the requested ids with the current time. Both methods report
 * failures through addJsonError and return getResult.
 */
package com.mysql.merlin.ui.actions.monitor.events;

import com.mysql.etools.util.HtmlWikiFilter;
import com.mysql.merlin.server.db.PagingSelector;
import com.mysql.merlin.server.db.QueryFilter;
import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.monitors.dao.History;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.Threshold;
import com.mysql.merlin.server.monitors.ui.MonitorDetail;
import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.merlin.ui.actions.BaseJSONAction;
import com.mysql.util.DateUtil;
import com.mysql.util.Interval;
import com.mysql.util.Str;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This action outputs the information about an event through an AJAX call. The information is retrieved from the DB
 * and then returned as a JSON object for use during a popup.
 */
public class EventsInfo extends BaseJSONAction {

	private static final long serialVersionUID = 1L;

	private int historyId;
	private int[] historyIds;

	/** The action accepts an event id. */
	public void setHistoryId(int historyId) {
		this.historyId = historyId;
	}

	/** The action accepts several event ID(s) passed in as part of an array. */
	public void setHistoryIds(int[] historyIds) {
		this.historyIds = historyIds;
	}

	/**
	 * When no ids are given, a localized error is added and the hasJsonErrors check skips building
	 * the response. Otherwise the ids are returned unchanged and no lookup is made.
	 */
	public String batch() throws Exception {
		try {
			if (historyIds == null || historyIds.length == 0) {
				addJsonError(getTxt("events.popup.close.error.noEvents"));
			}
			if (!hasJsonErrors()) {
				JSONArray eventIds = new JSONArray();
				for (Integer eventId : historyIds) {
					eventIds.put(eventId);
				}
				jsonContainer.put("eventIds", eventIds);
				// The close timestamp is the current time from getNow, formatted by getDate with
				// no explicit format.
				jsonContainer.put("closeTimestamp", getDate(getNow(), null));
				jsonContainer.put("ret", true);
			}
		} catch (Exception e) {
			addJsonError(e);
		}
		return getResult();
	}

	public String execute() throws Exception {

		try {
			QueryFilters filters = new QueryFilters();
			String[] historyFilter = {Integer.toString(historyId)};
			filters.addQueryFilter(new QueryFilter("monitor_history.history_id", "=", historyFilter));
			PagingSelector paging = new PagingSelector();
			// Only the first matching row is used. An id with no row makes the index access throw,
			// and the error is reported through addJsonError.
			History history = getApplicationService().listHistory(null, null, filters, paging).getHistoryList()[0];

			JSONObject eventObject = new JSONObject();

			// The relative time and the formatted time both use the severe alarm timestamp.
			eventObject.put("relativeAlarmTime", getNiceDate(history.getSevereAlarmTimestamp(),
					"struts.date.format.past"));
			eventObject.put("formattedAlarmTime", getDate(getOffsetDate(history.getSevereAlarmTimestamp()), null));

			// The fixed time is stored as a string, so DateUtil parses it before the offset and
			// formatting are applied. It is added only when it is present.
			if (history.getFixedTime() != null) {
				Date fixedDate = DateUtil.toDate(history.getFixedTime());
				eventObject.put("formattedFixedTime", getDate(getOffsetDate(fixedDate), null));
			}

			String notes = history.getNotes();
			if (notes == null) {
				notes = getTxt("events.text.noNotes");
			}
			// The fallback "no notes" text also passes through the wiki filter.
			eventObject.put("notes", new HtmlWikiFilter(getApplicationService()).filter(notes));

			// Advice has a special string value for generic.text.noneSpecified.
			String advice = new HtmlWikiFilter(getApplicationService()).filter(history.getAdvice());
			if (getStr().nullOrEmpty(advice)) {
				eventObject.put("advice", getTxt("generic.text.noneSpecified"));
			} else {
				eventObject.put("advice", advice.trim());
			}

			String command = new HtmlWikiFilter(getApplicationService()).filter(history.getCommand());
			// A command of exactly "N/A" is treated the same as a missing or empty one.
			if (getStr().nullOrEmpty(command) || command.equals("N/A")) {
				eventObject.put("command", getTxt("generic.text.noneSpecified"));
			} else {
				eventObject.put("command", command.trim());
			}

			eventObject.put("rule", history.getMonitor());
			// Only the severe level name is upper-cased. The current level name is sent as stored.
			eventObject.put("severeAlarmLevelName", history.getSevereAlarmLevel().getLevelName().toUpperCase());
			eventObject.put("currentAlarmLevelName", history.getCurrentAlarmLevel().getLevelName());
			eventObject.put("serverName", history.getServerObj().getServerName());
			eventObject.put("expression", history.getMonitorExpression());
			eventObject.put("realExpression", history.getExpression());
			eventObject.put("fixedBy", history.getFixedBy());
			eventObject.put("status", Str.capitalizeFirst(history.getStatus()));

			ServerEntry serverEntry = history.getServerObj();
			// Takes the first monitor detail for this server and rule. The names of the
			// notification targets come from its schedule.
			MonitorDetail monitorDetail = getApplicationService().listMonitorDetails(serverEntry,
					history.getMonitor())[0];

			JSONArray notifyTargets = new JSONArray();

			for (EmailTarget notifyTarget : monitorDetail.getSchedule().getNotifyTargets()) {
				notifyTargets.put(notifyTarget.getName());
			}

			eventObject.put("notifyTargets", notifyTargets);

			jsonContainer.put("event", eventObject);

			JSONObject ruleObject = new JSONObject();

			Monitor rule = history.getMonitorObj();

			// Description has a special string value for generic.text.noneSpecified.
			String description = new HtmlWikiFilter(getApplicationService()).filter(rule.getDescription());
			if (getStr().nullOrEmpty(description)) {
				ruleObject.put("description", getTxt("generic.text.noneSpecified"));
			} else {
				ruleObject.put("description", description.trim());
			}

			// Info has a special string value for generic.text.noneSpecified.
			String info = new HtmlWikiFilter(getApplicationService()).filter(rule.getInfo());
			if (getStr().nullOrEmpty(info)) {
				ruleObject.put("info", getTxt("generic.text.noneSpecified"));
			} else {
				ruleObject.put("info", info.trim());
			}

			// Interval.stripSeconds shortens the rule's default frequency before it is sent.
			String frequency = Interval.stripSeconds(rule.getDefaultFrequency());
			ruleObject.put("frequency", frequency);

			ruleObject.put("categoryName", rule.getCategory().getName());

			ruleObject.put("certified", rule.isCertified());
			ruleObject.put("version", rule.getVersion());

			// Levels without a threshold on the rule get the rule.text.noThreshold text.
			JSONObject thresholdsObject = new JSONObject();

			// Real thresholds are put in first, keyed by alarm level name. This lets the has check
			// below find the levels that have no threshold, and only those get the noThreshold
			// text.
			for (Threshold threshold : rule.getThresholdsList()) {
				thresholdsObject.put(threshold.getAlarmLevel().getLevelName(), threshold.getValue());
			}

			for (String threshold : THRESHOLD_LIST) {
				if (!thresholdsObject.has(threshold)) {
					thresholdsObject.put(threshold, getTxt("rule.text.noThreshold"));
				}
			}

			ruleObject.put("thresholds", thresholdsObject);

			jsonContainer.put("rule", ruleObject);

			// The current time is added here the same way batch adds it.
			jsonContainer.put("closeTimestamp", getDate(getNow(), null));

			jsonContainer.put("ret", true);

		} catch (Exception e) {
			addJsonError(e);
		}

		return getResult();
	}

}
