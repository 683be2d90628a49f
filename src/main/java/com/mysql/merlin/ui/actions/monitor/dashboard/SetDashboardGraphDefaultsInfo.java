/*
 * Reports the user's current graph defaults as JSON for the settings popup. Each of the six values
 * is read from its user property and replaced by the matching Graph constant when absent. The
 * property keys are the same ones SetDashboardGraphDefaults writes. The reply holds an interval
 * object with hours and minutes, the full and thumbnail sizes, and ret set to true.
 */
package com.mysql.merlin.ui.actions.monitor.dashboard;

import com.mysql.merlin.ui.actions.BaseJSONAction;
import com.mysql.merlin.ui.actions.monitor.Graph;

import org.json.JSONObject;

public class SetDashboardGraphDefaultsInfo extends BaseJSONAction {

    private static final long serialVersionUID = 1L;

    private String hours;
    private String minutes;
    private int width;
    private int height;
    private int thumbWidth;
    private int thumbHeight;

    public String execute() {
        try {
            final String userHours = getApplicationService().getUserPropertyAsString(getUser(), "graph.dashboard.interval.hours.default");
            // Hours and minutes are read as text, matching how SetDashboardGraphDefaults saves
            // them, while the sizes are read as integers.
            hours = userHours != null ? userHours : Graph.DASHBOARD_DEFAULT_INTERVAL_HOURS;
            final String userMinutes = getApplicationService().getUserPropertyAsString(getUser(), "graph.dashboard.interval.minutes.default");
            minutes = userMinutes != null ? userMinutes : Graph.DASHBOARD_DEFAULT_INTERVAL_MINUTES;
            final Integer userWidth = getApplicationService().getUserPropertyAsInt(getUser(), "graph.full.width.default");
            width = userWidth != null ? userWidth : Graph.FULL_DEFAULT_WIDTH;
            final Integer userHeight = getApplicationService().getUserPropertyAsInt(getUser(), "graph.full.height.default");
            height = userHeight != null ? userHeight : Graph.FULL_DEFAULT_HEIGHT;
            final Integer userThumbWidth = getApplicationService().getUserPropertyAsInt(getUser(), "graph.thumb.width.default");
            thumbWidth = userThumbWidth != null ? userThumbWidth : Graph.THUMB_DEFAULT_WIDTH;
            final Integer userThumbHeight = getApplicationService().getUserPropertyAsInt(getUser(), "graph.thumb.height.default");
            thumbHeight = userThumbHeight != null ? userThumbHeight : Graph.THUMB_DEFAULT_HEIGHT;

            final JSONObject intervalObject = new JSONObject();
            // The interval object is added before it is filled; org.json keeps the reference, so
            // the later puts still appear in the reply.
            jsonContainer.put("interval", intervalObject);
            intervalObject.put("hours", hours);
            intervalObject.put("minutes", minutes);

            jsonContainer.put("width", width);
            jsonContainer.put("height", height);

            jsonContainer.put("thumbWidth", thumbWidth);
            jsonContainer.put("thumbHeight", thumbHeight);
            // ret is set only after every value has been read and added; an exception skips it and
            // adds a JSON error instead.
            jsonContainer.put("ret", true);
        } catch (Exception e) {
            addJsonError(e);
        }
        return getResult();
    }

}
