/*
 * Carries chart settings: the servers to draw, image size, legend, range label, title, dot and
 * line-width flags, and a start and end date. Settings not passed to a constructor keep their
 * field defaults (500 by 200, legend, range label and title shown, no dots, line width 1). No
 * setters exist, and the server collection is stored as passed rather than copied.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.util.Interval;

import java.util.Collection;
import java.util.Date;

/**
 * Options for rendering graphs of a set of servers over a time range.
 */
public class RenderOptions {

    private final Collection<Server> servers;

    private int       width             = 500;

    private int       height            = 200;

    private boolean   useAsImageDimensions = false;

    private boolean   showLegend        = true;

    private boolean   showRangeLabel    = true;

    private boolean   showTitle         = true;

    private boolean   showDots          = false;

    private int       lineWidth         = 1;

    private final Date start;

    private final Date end;

    /**
     * Reads the clock once, so end is now and start lies exactly the interval's length earlier; a
     * one-hour interval gives start equal to now minus 3,600,000 ms.
     */
    RenderOptions(Collection<Server> servers, Interval interval) {
        this.servers = servers;
        long now = System.currentTimeMillis();
        this.start = new Date(now - interval.toMilliseconds());
        this.end = new Date(now);
    }

    /**
     * Takes the dates as given, with no check that start precedes end.
     */
    RenderOptions(Collection<Server> servers, Date start, Date end) {
        this.servers = servers;
        this.start = start;
        this.end = end;
    }

    /**
     * Sets every option explicitly, so none of the field defaults apply.
     */
    RenderOptions(Collection<Server> servers, int width, int height, boolean useAsImageDimensions, boolean showLegend, boolean showRangeLabel, boolean showTitle, boolean showDots, int lineWidth, Date start, Date end) {
        this.servers = servers;
        this.width = width;
        this.height = height;
        this.useAsImageDimensions = useAsImageDimensions;
        this.showLegend = showLegend;
        this.showRangeLabel = showRangeLabel;
        this.showTitle = showTitle;
        this.showDots = showDots;
        this.lineWidth = lineWidth;
        this.start = start;
        this.end = end;
    }

    Date getEnd() {
        return this.end;
    }

    int getHeight() {
        return this.height;
    }

    int getLineWidth() {
        return this.lineWidth;
    }

    Collection<Server> getServers() {
        return this.servers;
    }

    boolean showDots() {
        return this.showDots;
    }

    boolean showLegend() {
        return this.showLegend;
    }

    boolean showRangeLabel() {
        return this.showRangeLabel;
    }

    boolean showTitle() {
        return this.showTitle;
    }

    Date getStart() {
        return this.start;
    }

    boolean useAsImageDimensions() {
        return this.useAsImageDimensions;
    }

    int getWidth() {
        return this.width;
    }
}
