/*
 * Answers a JSON request for one schedule. It loads the schedule and its rule, and puts three
 * objects into jsonContainer: "schedule" with server, frequency and notify targets, "rule" with
 * descriptive fields and thresholds, and "lastEvent". The latest alert time for that server and
 * rule comes from a filtered history query. Any exception is recorded as a JSON error, and
 * getResult() is returned in every case, so a partly filled container can be sent.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.etools.util.HtmlWikiFilter;
import com.mysql.merlin.server.db.PagingSelector;
import com.mysql.merlin.server.db.QueryFilter;
import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.merlin.server.db.SortColumn;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.monitors.dao.History;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.Schedule;
import com.mysql.merlin.server.monitors.dao.Threshold;
import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.merlin.ui.actions.BaseJSONAction;
import com.mysql.merlin.ui.actions.monitor.events.Events;
import com.mysql.util.Interval;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleInfo extends BaseJSONAction {
	private static final long serialVersionUID = 1L;
	private int scheduleId;

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String execute() {
		try {
			Schedule schedule = getApplicationService().getSchedule(scheduleId);
			// Looks the rule up again by name and takes the first match. If nothing matches, the
			// [0] access throws and the request ends with a JSON error.
			Monitor rule = getApplicationService().listMonitors(null, schedule.getMonitor().getName(), null)[0];

			JSONObject scheduleObject = new JSONObject();
			// Nested objects are attached before they are filled; org.json stores the reference,
			// so later puts still show up in the output.
			jsonContainer.put("schedule", scheduleObject);
			scheduleObject.put("snmpEnabled", schedule.getSnmpEnabled());
			scheduleObject.put("serverName", schedule.getServer().getServerName());
			scheduleObject.put("serverId", schedule.getServer().getServerId());
			Interval frequency = schedule.getFrequency();
			scheduleObject.put("frequencyString", frequency.toDisplayString());
			JSONObject frequencyObject = new JSONObject();
			scheduleObject.put("frequency", frequencyObject);
			frequencyObject.put("hours", Interval.padZero(frequency.getHours()));
			frequencyObject.put("minutes", Interval.padZero(frequency.getMinutes()));

			JSONArray notifyTargetsObject = new JSONArray();
			scheduleObject.put("notifyTargets", notifyTargetsObject);
			EmailTarget[] notifyTargets = schedule.getNotifyTargets();
			// An empty target array becomes a single NONE_OPTION entry, so the client always gets
			// at least one value; the ids themselves are sent as strings.
			if (notifyTargets.length >= 1) {
				for (EmailTarget notifyTarget : notifyTargets) {
					notifyTargetsObject.put(Integer.toString(notifyTarget.getId()));
				}
			} else {
				notifyTargetsObject.put(NONE_OPTION);
			}

			JSONObject ruleObject = new JSONObject();
			jsonContainer.put("rule", ruleObject);
			ruleObject.put("name", rule.getName());
			ruleObject.put("id", rule.getId());
			ruleObject.put("version", rule.getVersion());
			ruleObject.put("categoryName", rule.getCategory().getName());

			// The description is run through HtmlWikiFilter and trimmed. If nothing is left, the
			// localized "none specified" text is sent in its place; info below follows the same
			// rule.
			String description = new HtmlWikiFilter(getApplicationService()).filter(rule.getDescription()).trim();
			if (description.equals("")) {
				ruleObject.put("description", getTxt("generic.text.noneSpecified"));
			} else {
				ruleObject.put("description", description);
			}

			String info = new HtmlWikiFilter(getApplicationService()).filter(rule.getInfo()).trim();
			if (info.equals("")) {
				ruleObject.put("info", getTxt("generic.text.noneSpecified"));
			} else {
				ruleObject.put("info", info);
			}

			ruleObject.put("expression", rule.getExpression());
			ruleObject.put("certified", rule.isCertified());

			JSONObject thresholdsObject = new JSONObject();
			ruleObject.put("thresholds", thresholdsObject);
			// Keyed by alarm level name; if two thresholds share a level, the later one overwrites
			// the earlier.
			for (Threshold threshold : rule.getThresholdsList()) {
				thresholdsObject.put(threshold.getAlarmLevel().getLevelName(), threshold.getValue());
			}

			// Each level named in THRESHOLD_LIST that the rule lacks gets the localized "no
			// threshold" text, so the client can expect a key for every listed level.
			for (String threshold : THRESHOLD_LIST) {
				if (!thresholdsObject.has(threshold)) {
					thresholdsObject.put(threshold, getTxt("schedule.text.noThreshold"));
				}
			}
			JSONObject lastEventObject = new JSONObject();
			jsonContainer.put("lastEvent", lastEventObject);

			QueryFilters filters = new QueryFilters();
			// The server id for the filter comes from a fresh lookup for the current user by the
			// schedule's server name.
			ServerEntry serverEntry = getApplicationService().getServer(getUser(), schedule.getServer().getServerName());
			filters.addQueryFilter(new QueryFilter("inv_servers.server_id", "IN", new String[] {
				Integer.toString(serverEntry.getServerId())
			}));
			filters.addQueryFilter(new QueryFilter("severe_alarm_level", "IN", Events.ALERTSLEVELS));
			filters
					.addQueryFilter(new QueryFilter("monitors.monitor_id", "=",
							new String[] { Integer.toString(rule.getMonitorId()) }));

			List<SortColumn> sortColumnList = new ArrayList<SortColumn>();
			// The code reads events[0] as the last event, so this sort column and flag decide
			// which event is reported.
			sortColumnList.add(new SortColumn("severe_alarm_time", true));
			SortColumn[] sortColumns = sortColumnList.toArray(new SortColumn[sortColumnList.size()]);

			PagingSelector pagingInfo = new PagingSelector(sortColumns, 0, 0);
			History[] events = getApplicationService().listHistory(null, null, filters, pagingInfo).getHistoryList();

			// With no matching events, lastEvent stays an empty JSON object.
			if (events.length > 0) {
				History lastEvent = events[0];

				lastEventObject.put("alarmTime", getDate(getOffsetDate(lastEvent.getSevereAlarmTimestamp()), null));
			}
		} catch (Exception e) {
			setException(e);
			addJsonError(e);
		}
		return getResult();
	}
}
