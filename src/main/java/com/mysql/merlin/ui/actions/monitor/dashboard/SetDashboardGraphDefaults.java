/*
 * Validates and stores the user's default graph settings: dashboard interval, full graph size and
 * thumbnail size. Each check adds its own JSON error instead of stopping, so one request reports
 * every bad field at once. The six user properties are written only when no error was recorded.
 * Dashboard later reads the thumbnail pair back, and SetDashboardGraphDefaultsInfo reads all six.
 */
package com.mysql.merlin.ui.actions.monitor.dashboard;

import com.mysql.merlin.ui.actions.BaseJSONAction;
import com.mysql.merlin.ui.actions.monitor.Graph;

public class SetDashboardGraphDefaults extends BaseJSONAction {

    private static final long serialVersionUID = 1L;

    private String hours;
    private String minutes;
    private String width;
    private int widthValue;
    private String height;
    private int heightValue;
    private String thumbWidth;
    private int thumbWidthValue;
    private String thumbHeight;
    private int thumbHeightValue;

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public void setWidth(String width) {
        // Trimmed here so the value that is parsed is also the exact text stored, for example "
        // 640 " is checked and saved as "640".
        this.width = width.trim();
    }

    public void setHeight(String height) {
        this.height = height.trim();
    }

    public void setThumbWidth(String thumbWidth) {
        this.thumbWidth = thumbWidth.trim();
    }

    public void setThumbHeight(String thumbHeight) {
        this.thumbHeight = thumbHeight.trim();
    }

    public String execute() {
        try {

            // Compares text, not numbers, so the interval is rejected only when both fields are
            // exactly "00".
            if (hours.equals("00") && minutes.equals("00")) {
                addJsonError( getTxt("dashboard.popup.graphDefaults.error.zeroInterval") );
            }


            // A non-numeric value reports the "bad" message, while a number below the Graph
            // minimum reports the "min" message; one field never produces both.
            try {
                widthValue = Integer.parseInt(width);
                if (widthValue < Graph.FULL_MINIMUM_WIDTH) {
                    addJsonError( getTxt("dashboard.popup.graphDefaults.error.minWidth", Graph.FULL_MINIMUM_WIDTH) );
                }
            } catch (NumberFormatException e) {
                addJsonError( getTxt("dashboard.popup.graphDefaults.error.badWidth", width) );
            }

            try {
                heightValue = Integer.parseInt(height);
                if (heightValue < Graph.FULL_MINIMUM_HEIGHT) {
                    addJsonError( getTxt("dashboard.popup.graphDefaults.error.minHeight", Graph.FULL_MINIMUM_HEIGHT) );
                }
            } catch (NumberFormatException e) {
                addJsonError( getTxt("dashboard.popup.graphDefaults.error.badHeight", height) );
            }

            try {
                thumbWidthValue = Integer.parseInt(thumbWidth);
                if (thumbWidthValue < Graph.THUMB_MINIMUM_WIDTH) {
                    addJsonError( getTxt("dashboard.popup.graphDefaults.error.minThumbWidth", Graph.THUMB_MINIMUM_WIDTH) );
                }
            } catch (NumberFormatException e) {
                addJsonError( getTxt("dashboard.popup.graphDefaults.error.badThumbWidth", thumbWidth) );
            }

            try {
                thumbHeightValue = Integer.parseInt(thumbHeight);
                if (thumbHeightValue < Graph.THUMB_MINIMUM_HEIGHT) {
                    addJsonError( getTxt("dashboard.popup.graphDefaults.error.minThumbHeight", Graph.THUMB_MINIMUM_HEIGHT) );
                }
            } catch (NumberFormatException e) {
                addJsonError( getTxt("dashboard.popup.graphDefaults.error.badThumbHeight", thumbHeight) );
            }

            // The original trimmed strings are saved, not the parsed int fields, which are used
            // only for the minimum checks.
            if (!hasJsonErrors()) {
                getApplicationService().setUserProperty(getUser(), "graph.dashboard.interval.hours.default", hours);
                getApplicationService().setUserProperty(getUser(), "graph.dashboard.interval.minutes.default", minutes);
                getApplicationService().setUserProperty(getUser(), "graph.full.width.default", width);
                getApplicationService().setUserProperty(getUser(), "graph.full.height.default", height);
                getApplicationService().setUserProperty(getUser(), "graph.thumb.width.default", thumbWidth);
                getApplicationService().setUserProperty(getUser(), "graph.thumb.height.default", thumbHeight);
            }
        } catch (Exception e) {
            // Any unexpected failure, such as a missing field, becomes a JSON error, and nothing
            // more is written from that point on.
            addJsonError(e);
        }
        return getResult();
    }

}
