/*
 * Renders a monitoring graph to a PNG file under the web application's graphs folder and publishes
 * its relative URL in imgUrl. The entry points execute, thumb and full each fill the request
 * fields from one source: session filters, user properties or request setters. Each then calls
 * getGraph with its own defaults. getGraph chooses between an interval and a date range, settles
 * the size, and builds a cache file name from all of these. It renders only when that file is
 * missing or more than five minutes old. Request setters must run before the entry point, because
 * getGraph reads the fields they fill.
 */
package com.mysql.merlin.ui.actions.monitor;

import com.mysql.merlin.server.graph.Design;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.merlin.ui.actions.monitor.graphs.Graphs;
import com.mysql.merlin.ui.helper.Misc;
import com.mysql.util.DateUtil;
import com.mysql.util.Interval;

import java.io.File;
import java.net.URLEncoder;
import java.util.Date;

import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.apache.struts2.util.ServletContextAware;

/**
 * Struts action; the framework injects the servlet context through ServletContextAware before the
 * action method runs.
 */
public class Graph extends BaseAction implements ServletContextAware {

    private static final long serialVersionUID = 1L;

    /**
     * Used only to resolve the real path of the web root; if it is null, getGraph fails inside its
     * try block and shows the fallback image.
     */
    protected ServletContext servletContext;
    protected String imgUrl;

    public static final int MINIMUM_HEIGHT = 100;
    public static final int MINIMUM_WIDTH = 300;
    public static final int DEFAULT_HEIGHT = 300;
    public static final String DEFAULT_HEIGHT_KEY = "graph.height.default";
    public static final int DEFAULT_WIDTH = 800;
    public static final String DEFAULT_WIDTH_KEY = "graph.width.default";
    public static final int DEFAULT_LINE_WIDTH = 1;
    public static final String DEFAULT_INTERVAL_HOURS = "12";
    public static final String DEFAULT_INTERVAL_HOURS_KEY = "graph.interval.hours.default";
    public static final String DEFAULT_INTERVAL_MINUTES = "00";
    public static final String DEFAULT_INTERVAL_MINUTES_KEY = "graph.interval.minutes.default";
    /**
     * Built from the strings "12" and "00"; execute falls back to this when no usable interval or
     * dates are given.
     */
    public static final Interval DEFAULT_INTERVAL = new Interval(DEFAULT_INTERVAL_HOURS, DEFAULT_INTERVAL_MINUTES);
    /**
     * These are instance fields, not constants; execute passes the legend, range label and dots
     * values as getGraph defaults, but passes false for the title.
     */
    public boolean DEFAULT_SHOW_LEGEND = true;
    public boolean DEFAULT_SHOW_RANGE_LABEL = true;
    public boolean DEFAULT_SHOW_TITLE = true;
    public boolean DEFAULT_SHOW_DOTS = false;

    public static final String DASHBOARD_DEFAULT_INTERVAL_HOURS = "01";
    public static final String DASHBOARD_DEFAULT_INTERVAL_HOURS_KEY = "graph.dashboard.interval.hours.default";
    public static final String DASHBOARD_DEFAULT_INTERVAL_MINUTES = "00";
    public static final String DASHBOARD_DEFAULT_INTERVAL_MINUTES_KEY = "graph.dashboard.interval.minutes.default";
    /**
     * Built from "01" and "00"; thumb and full both fall back to this interval.
     */
    public static final Interval DASHBOARD_DEFAULT_INTERVAL = new Interval(DASHBOARD_DEFAULT_INTERVAL_HOURS,
            DASHBOARD_DEFAULT_INTERVAL_MINUTES);

    /**
     * Size limits and defaults used only by full().
     */
    public static final int FULL_MINIMUM_HEIGHT = 100;
    public static final int FULL_MINIMUM_WIDTH = 300;
    public static final int FULL_DEFAULT_HEIGHT = 210;
    public static final String FULL_DEFAULT_HEIGHT_KEY = "graph.full.height.default";
    public static final int FULL_DEFAULT_WIDTH = 530;
    public static final String FULL_DEFAULT_WIDTH_KEY = "graph.full.width.default";
    public static final int FULL_DEFAULT_LINE_WIDTH = 1;
    public boolean FULL_DEFAULT_SHOW_LEGEND = true;
    public boolean FULL_DEFAULT_SHOW_RANGE_LABEL = true;
    public boolean FULL_DEFAULT_SHOW_TITLE = true;
    public boolean FULL_DEFAULT_SHOW_DOTS = false;

    /**
     * Size limits and defaults used only by thumb().
     */
    public static final int THUMB_MINIMUM_HEIGHT = 75;
    public static final int THUMB_MINIMUM_WIDTH = 200;
    public static final int THUMB_DEFAULT_HEIGHT = 100;
    public static final String THUMB_DEFAULT_HEIGHT_KEY = "graph.thumb.height.default";
    public static final int THUMB_DEFAULT_WIDTH = 200;
    public static final String THUMB_DEFAULT_WIDTH_KEY = "graph.thumb.width.default";
    public static final int THUMB_DEFAULT_LINE_WIDTH = 1;
    public boolean THUMB_DEFAULT_SHOW_LEGEND = false;
    public boolean THUMB_DEFAULT_SHOW_RANGE_LABEL = false;
    public boolean THUMB_DEFAULT_SHOW_TITLE = false;
    public boolean THUMB_DEFAULT_SHOW_DOTS = false;

    private String graphName;
    /**
     * A null here means "not supplied", and getGraph then applies the mode's default; once a
     * setter runs, the value is non-null.
     */
    private Integer height;
    private Integer width;
    /**
     * Assigned only inside getGraph, from the hour and minute strings or from a default.
     */
    private Interval interval;
    private String intervalHours;
    private String intervalMinutes;

    private Date startDate;
    private String startDateDate;
    private String startDateHours;
    private String startDateMinutes;

    private Date endDate;
    private String endDateDate;
    private String endDateHours;
    private String endDateMinutes;

    private Integer lineWidth;

    private Boolean showLegend;
    private Boolean showRangeLabel;
    private Boolean showTitle;
    private Boolean showDots;

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setGraphName(String graphName) {
        this.graphName = graphName;
    }

    /**
     * Clamps to the general minimum for every mode, so 50 becomes 100; getGraph then clamps again
     * against the minimum of the chosen mode.
     */
    public void setHeight(int height) {
        this.height = (height > MINIMUM_HEIGHT ? height : MINIMUM_HEIGHT);
    }

    public void setWidth(int width) {
        this.width = (width > MINIMUM_WIDTH ? width : MINIMUM_WIDTH);
    }

    public void setIntervalHours(String hours) {
        this.intervalHours = hours;
    }

    public void setIntervalMinutes(String minutes) {
        this.intervalMinutes = minutes;
    }

    /**
     * The request names from and to map to the start and end date fields.
     */
    public void setFromDate(String fromDate) {
        this.startDateDate = fromDate;
    }

    public void setFromHours(String fromHours) {
        this.startDateHours = fromHours;
    }

    public void setFromMinutes(String fromMinutes) {
        this.startDateMinutes = fromMinutes;
    }

    public void setToDate(String toDate) {
        this.endDateDate = toDate;
    }

    public void setToHours(String toHours) {
        this.endDateHours = toHours;
    }

    public void setToMinutes(String toMinutes) {
        this.endDateMinutes = toMinutes;
    }

    /**
     * Returns null unless the date passes the euro-date check and both time parts are present; it
     * joins them as "<date> HH:MM:00", so hours "08" and minutes "30" give "<date> 08:30:00".
     * Parse errors are swallowed and also give null.
     */
    protected Date toDate(String dateString, String hours, String minutes) {
        if (dateString != null && DateUtil.isValidEuroDate(dateString)) {
            if (hours != null && minutes != null) {
                try {
                    return DateUtil.toDate(dateString + " " + hours + ":" + minutes + ":00");
                } catch (Exception e) {
                    // parse exception, so don't use it
                }
            }
        }
        return null;
    }

    /**
     * graphType is a short tag written into the cache file name; useAsImageDimensions is passed
     * through unchanged to the server graph object.
     */
    private String getGraph(
            String graphType,
            Interval defaultInterval,
            int defaultWidth,
            int defaultHeight,
            int minimumWidth,
            int minimumHeight,
            int defaultLineWidth,
            boolean defaultShowLegend,
            boolean defaultShowRangeLabel,
            boolean defaultShowTitle,
            boolean defaultShowDots,
            boolean useAsImageDimensions) {

        try {

            // interval or dates ? valid values ?
            if (intervalHours != null && intervalMinutes != null) {
                // When both interval strings are present the interval wins and the date fields are
                // never parsed; strings that do not parse fall back to the mode default.
                try {
                    interval = new Interval(intervalHours, intervalMinutes);
                } catch (Exception e) {
                    interval = defaultInterval;
                }

            } else {
                // Each date resolves to null on its own, so a graph may have only a start, only an
                // end, both, or neither.
                startDate = toDate(startDateDate, startDateHours, startDateMinutes);
                endDate = toDate(endDateDate, endDateHours, endDateMinutes);
            }
            // if no interval or dates, then use interval default

            if (interval == null && startDate == null && endDate == null) {
                interval = defaultInterval;
            } else if ((interval != null) && (interval.toMilliseconds() == 0)) {
                // A zero-length interval, such as hours "00" and minutes "00", is treated as
                // missing.
                interval = defaultInterval;
            }

            // Determine dimensions
            if (width == null) {
                width = defaultWidth;
            } else {
                // A width below the mode minimum is raised to it; for example, thumb raises 150 to
                // 200.
                if (width < minimumWidth) {
                    width = minimumWidth;
                }
            }

            if (height == null) {
                height = defaultHeight;
            } else {
                if (height < minimumHeight) {
                    height = minimumHeight;
                }
            }

            // No method in this class assigns lineWidth or the show flags, so the defaults passed
            // in always apply.
            if (lineWidth == null) {
                lineWidth = defaultLineWidth;
            }

            if (showLegend == null) {
                showLegend = defaultShowLegend;
            }

            if (showRangeLabel == null) {
                showRangeLabel = defaultShowRangeLabel;
            }

            if (showTitle == null) {
                showTitle = defaultShowTitle;
            }

            if (showDots == null) {
                showDots = defaultShowDots;
            }

            Design design = getApplicationService().getDesign(graphName);

            // The selected servers feed both the rendering and the server count in the file name.
            ServerEntry[] servers = getAllSelectedServers();

            String path = servletContext.getRealPath("/") + File.separatorChar + "web" + File.separatorChar + "graphs"
                    + File.separatorChar;

            // the file name encodes graph, type, selected server or group, time range and size
            String fileName = "";
            // Example: type "TMB", server 7, an interval of 1 hour 0 minutes and size 200x100 give
            // "<name>TTMBS7int10W200H100.png".
            fileName += Misc.normalizeFileName(graphName);
            fileName += "T" + graphType;
            Integer groupId = getSelectedGroupId();
            Integer serverId = getSelectedServerId();
            // A selected group takes precedence over a server; the member count N gives a
            // different file when the group's size changes.
            if (groupId != null) {
                fileName += "G" + groupId + "N" + servers.length;
            } else if (serverId != null) {
                fileName += "S" + serverId;
            } else {
                // With neither a group nor a server selected, the user's default group is used.
                fileName += "G" + getDefaultGroupId();
            }

            // add the dates or interval values to the filename
            if (startDate != null)
                fileName += "sta" + startDate.getTime();

            if (endDate != null)
                fileName += "end" + endDate.getTime();

            if (interval != null)
                fileName += "int" + String.valueOf(interval.getHours()) + String.valueOf(interval.getMinutes());

            fileName += "W" + width + "H" + height;
            fileName += ".png";
            // The encoded name serves both as the file name on disk and in imgUrl, so the two
            // always match.
            fileName = URLEncoder.encode(fileName, "UTF-8");

            File image = new File(path + fileName);
            // Five minutes is 300000 ms; a file older than that is re-rendered, and every request
            // that builds the same name shares the file.
            Long expireThreshold = getNow().getTime() - 5 * 60 * 1000;
            if (!image.exists() || image.lastModified() < expireThreshold) {

                com.mysql.merlin.server.graph.Graph graph = new com.mysql.merlin.server.graph.Graph(design, servers,
                        startDate, endDate, interval, width, height, lineWidth, showLegend, showRangeLabel, showTitle,
                        showDots, useAsImageDimensions);
                // Rendering runs on behalf of the current user, and the PNG bytes overwrite any
                // existing file.
                byte[] bytes = getApplicationService().renderGraphPng(getUser(), graph);
                FileUtils.writeByteArrayToFile(image, bytes);
            }

            this.imgUrl = "/web/graphs/" + fileName;

            return SUCCESS;
        } catch (Exception e) {
            // Any failure from setup onward is recorded and falls through to the placeholder
            // image, so getGraph returns SUCCESS either way.
            setException(e);
        }
        // we get here if there was an exception
        this.imgUrl = "/web/resources/images/graphNotAvail.gif";
        return SUCCESS;

    }

    /**
     * Always overwrites the interval and size with the user's dashboard and thumbnail properties,
     * so request values for these are ignored; dates apply only when a property comes back null.
     */
    public String thumb() {

        intervalHours = getApplicationService().getUserPropertyAsString(getUser(),
                Graph.DASHBOARD_DEFAULT_INTERVAL_HOURS_KEY);
        intervalMinutes = getApplicationService().getUserPropertyAsString(getUser(),
                Graph.DASHBOARD_DEFAULT_INTERVAL_MINUTES_KEY);
        width = getApplicationService().getUserPropertyAsInt(getUser(), Graph.THUMB_DEFAULT_WIDTH_KEY);
        height = getApplicationService().getUserPropertyAsInt(getUser(), Graph.THUMB_DEFAULT_HEIGHT_KEY);

        return getGraph("TMB", DASHBOARD_DEFAULT_INTERVAL, THUMB_DEFAULT_WIDTH, THUMB_DEFAULT_HEIGHT,
                THUMB_MINIMUM_WIDTH, THUMB_MINIMUM_HEIGHT, THUMB_DEFAULT_LINE_WIDTH, THUMB_DEFAULT_SHOW_LEGEND,
                THUMB_DEFAULT_SHOW_RANGE_LABEL, THUMB_DEFAULT_SHOW_TITLE, THUMB_DEFAULT_SHOW_DOTS, true);
    }

    /**
     * Fills interval defaults only when either date string is missing, so a complete from/to pair
     * keeps its dates; the title is forced off.
     */
    public String full() {
        if (startDateDate == null || endDateDate == null) {
            if (intervalHours == null) {
                intervalHours = getApplicationService().getUserPropertyAsString(getUser(),
                        Graph.DASHBOARD_DEFAULT_INTERVAL_HOURS_KEY);
            }
            if (intervalMinutes == null) {
                intervalMinutes = getApplicationService().getUserPropertyAsString(getUser(),
                        Graph.DASHBOARD_DEFAULT_INTERVAL_MINUTES_KEY);
            }
        }

        if (width == null) {
            width = getApplicationService().getUserPropertyAsInt(getUser(), Graph.FULL_DEFAULT_WIDTH_KEY);
        }

        if (height == null) {
            height = getApplicationService().getUserPropertyAsInt(getUser(), Graph.FULL_DEFAULT_HEIGHT_KEY);
        }

        return getGraph("FUL", DASHBOARD_DEFAULT_INTERVAL, FULL_DEFAULT_WIDTH, FULL_DEFAULT_HEIGHT, FULL_MINIMUM_WIDTH,
                FULL_MINIMUM_HEIGHT, FULL_DEFAULT_LINE_WIDTH, FULL_DEFAULT_SHOW_LEGEND, FULL_DEFAULT_SHOW_RANGE_LABEL,
                false, FULL_DEFAULT_SHOW_DOTS, false);
    }

    /**
     * Looks first in the session filters stored under the Graphs class name, then in the user
     * property when dbKey is non-null, then falls back to defaultValue.
     */
    private Object getGraphTabFilter(String sessionKey, Object defaultValue, String dbKey) {
        Object sessionValue = getFilter(Graphs.class.getName(), sessionKey, null);
        if (sessionValue == null && dbKey != null) {
            sessionValue = getApplicationService().getUserPropertyAsString(getUser(), dbKey);
        }
        if (sessionValue == null) {
            return defaultValue;
        } else {
            return sessionValue;
        }
    }

    /**
     * Integer.parseInt runs outside getGraph's catch, so a non-numeric stored width or height
     * throws from execute instead of showing the placeholder.
     */
    public String execute() {

        // width and height
        width = Integer.parseInt((String) getGraphTabFilter("width", Integer.toString(DEFAULT_WIDTH),
                DEFAULT_WIDTH_KEY));
        height = Integer.parseInt((String) getGraphTabFilter("height", Integer.toString(DEFAULT_HEIGHT),
                DEFAULT_HEIGHT_KEY));

        // check the rendering type
        String graphType = (String) getGraphTabFilter("timeDisplay", "interval", null);
        // The default "interval" selects the interval fields; any other value loads the six date
        // fields, each of which may be null.
        if (graphType.equals("interval")) {
            intervalHours = (String) getGraphTabFilter("intervalHours", DEFAULT_INTERVAL_HOURS,
                    DEFAULT_INTERVAL_HOURS_KEY);
            intervalMinutes = (String) getGraphTabFilter("intervalMinutes", DEFAULT_INTERVAL_MINUTES,
                    DEFAULT_INTERVAL_MINUTES_KEY);
        } else {
            startDateDate = (String) getGraphTabFilter("fromDate", null, null);
            startDateHours = (String) getGraphTabFilter("fromHours", null, null);
            startDateMinutes = (String) getGraphTabFilter("fromMinutes", null, null);
            endDateDate = (String) getGraphTabFilter("toDate", null, null);
            endDateHours = (String) getGraphTabFilter("toHours", null, null);
            endDateMinutes = (String) getGraphTabFilter("toMinutes", null, null);
        }

        return getGraph("DEF", DEFAULT_INTERVAL, DEFAULT_WIDTH, DEFAULT_HEIGHT, MINIMUM_WIDTH, MINIMUM_HEIGHT,
                DEFAULT_LINE_WIDTH, DEFAULT_SHOW_LEGEND, DEFAULT_SHOW_RANGE_LABEL, false, DEFAULT_SHOW_DOTS,
                false);
    }

}
