/*
 * Validates a requested time range and interval for the full-size graph, then returns the
 * FullGraph.action URI that draws it. All checks add JSON errors rather than stopping, and the URI
 * is built only when none were recorded. Each optional group of parameters, meaning from, to and
 * interval, is appended only when all of its fields are present.
 */
package com.mysql.merlin.ui.actions.monitor.dashboard;

import com.mysql.merlin.ui.actions.BaseJSONAction;
import com.mysql.util.DateUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class UpdateFullGraph extends BaseJSONAction {

    private static final long serialVersionUID = 1L;

    private String fromDate;
    private String fromHours;
    private String fromMinutes;
    private String toDate;
    private String toHours;
    private String toMinutes;
    private String intervalHours;
    private String intervalMinutes;
    private String graphType;
    private String graphName;

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setFromHours(String fromHours) {
        this.fromHours = fromHours;
    }

    public void setFromMinutes(String fromMinutes) {
        this.fromMinutes = fromMinutes;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setToHours(String toHours) {
        this.toHours = toHours;
    }

    public void setToMinutes(String toMinutes) {
        this.toMinutes = toMinutes;
    }

    public void setIntervalHours(String intervalHours) {
        this.intervalHours = intervalHours;
    }

    public void setIntervalMinutes(String intervalMinutes) {
        this.intervalMinutes = intervalMinutes;
    }

    public void setGraphType(String graphType) {
        this.graphType = graphType;
    }

    public void setGraphName(String graphName) {
        this.graphName = graphName;
    }

    public String execute() {
        try {

            // The zero-interval check applies only when both interval fields are sent and both are
            // exactly "00"; an omitted interval is not checked.
            if (intervalHours != null && intervalMinutes != null && intervalHours.equals("00") && intervalMinutes.equals("00")) {
                addJsonError( getTxt("dashboard.popup.fullGraph.error.zeroInterval" ));
            }
            
            boolean validToDate = false;
            // A date is validated only when it is sent. The valid flags let the duration check
            // below run only on two dates that passed.
            if (toDate != null) {
                if (!DateUtil.isValidEuroDate(toDate)) {
                    addJsonError( getTxt("dashboard.popup.fullGraph.error.badToDate", toDate));
                } else {
                    validToDate = true;
                }
            }
            
            boolean validFromDate = false;
            if (fromDate != null) {
                if (!DateUtil.isValidEuroDate(fromDate)) {
                    addJsonError( getTxt("dashboard.popup.fullGraph.error.badFromDate", fromDate));
                } else {
                    validFromDate = true;
                }
            }

            // A zero-length range is reported only when both dates are valid and the to hour and
            // minute are present and equal to the from values. A from hour that is missing never
            // equals a present to hour, so that case passes this check.
            if (validToDate && validFromDate && toHours != null && toMinutes != null && toDate.equals(fromDate) && toHours.equals(fromHours)&& toMinutes.equals(fromMinutes)) {
                addJsonError( getTxt("dashboard.popup.fullGraph.error.zeroDuration" ));
            }
            
            // Earlier errors suppress the graph object entirely, so the client receives either
            // errors or a URI, never both.
            if (!hasJsonErrors()) {
                final JSONObject graphObject = new JSONObject();
                jsonContainer.put("graph", graphObject);

                String imgUrl = request.getContextPath() + "/FullGraph.action?graphName=" + URLEncoder.encode(graphName, "UTF-8");
                // A partial from or to group is dropped rather than reported. For example, with
                // only interval "01" and "30" sent for "Hit Ratios", the URI ends in
                // graphName=Hit+Ratios&intervalHours=01&intervalMinutes=30.
                if (fromDate != null && fromHours != null && fromMinutes != null) {
                    imgUrl += "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8");
                    imgUrl += "&fromHours=" + URLEncoder.encode(fromHours, "UTF-8");
                    imgUrl += "&fromMinutes=" + URLEncoder.encode(fromMinutes, "UTF-8");
                }
                if (toDate != null && toHours != null && toMinutes != null) {
                    imgUrl += "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
                    imgUrl += "&toHours=" + URLEncoder.encode(toHours, "UTF-8");
                    imgUrl += "&toMinutes=" + URLEncoder.encode(toMinutes, "UTF-8");
                }
                if (intervalHours != null && intervalMinutes != null) {
                    imgUrl += "&intervalHours=" + URLEncoder.encode(intervalHours, "UTF-8");
                    imgUrl += "&intervalMinutes=" + URLEncoder.encode(intervalMinutes, "UTF-8");
                }
                graphObject.put("Uri", imgUrl);
            }
        } catch (Exception e) {
            setException(e);
            addJsonError(e);
        }
        return getResult();
    }

}
