/*
 * Holds the settings for rendering one chart image: the Design, the servers, the time window and
 * the display options. The public constructor chains to the private one, which copies the options
 * and resolves width and height against the design. It then fixes the window either from the two
 * given dates or from the interval ending now. The design and the dates are transient, so only the
 * servers, the interval, the sizes and the flags are serialized.
 */
package com.mysql.merlin.server.graph;

import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.util.Interval;

import java.io.Serializable;
import java.util.Date;

/**
 * This is a basic class that defines a graph and contains properties of a
 * rendered Graph image such as dimensions, time range and display options.
 * 
 */
public class Graph implements Serializable
{
    private static final long serialVersionUID = 1L;
    private ServerEntry[] servers;
    private Interval interval;
    /**
     * -1 means not set; initWidthHeight replaces any value of 0 or less with the design's size.
     */
    private int width = -1;
    private int height = -1;
    private boolean useAsImageDimensions = false;
    private boolean showLegend = true;
    private boolean showRangeLabel = true;
    private boolean showTitle = true;
    private boolean showDots = false;
    private int lineWidth = 1; // pixels
    private transient Design design;
    private transient Date start, end;

    private Graph(final Design design, final ServerEntry[] servers, final int width, final int height,
                  final int lineWidth, final boolean showLegend, final boolean showRangeLabel,
                  final boolean showTitle, final boolean showDots, final boolean useAsImageDimensions)
    {
        this.design = design;
        this.servers = servers;
        this.width = width;
        this.height = height;
        this.lineWidth = lineWidth;
        this.showLegend = showLegend;
        this.showRangeLabel = showRangeLabel;
        this.showTitle = showTitle;
        this.showDots = showDots;
        this.useAsImageDimensions = useAsImageDimensions;
        // Needs a non-null design, since any width or height that is not positive is read from it.
        initWidthHeight();
    }

    public Graph(final Design design, final ServerEntry[] servers, final Date startDate, final Date endDate,
                 final Interval interval, final int width, final int height, final int lineWidth,
                 final boolean showLegend, final boolean showRangeLabel, final boolean showTitle,
                 final boolean showDots, final boolean useAsImageDimensions)
    {
        this(design, servers, width, height, lineWidth, showLegend, showRangeLabel, showTitle, showDots,
             useAsImageDimensions);
        this.interval = interval; // if the interval is known, store it
        // Both dates are required; if either one is null, both are recomputed from the interval.
        if (startDate != null && endDate != null)
        {
            this.start = startDate;
            this.end = endDate;
        }
        else
        {
            // otherwise use the current time
            final long now = System.currentTimeMillis();
            // With a one-hour interval and the current time T, start is T minus 3600000 ms and end
            // is T; interval must be non-null on this path.
            this.start = new Date(now - interval.toMilliseconds());
            this.end = new Date(now);
        }
    }

    private void initWidthHeight()
    {
        // For a width of -1 and a design width of 640, the graph width becomes 640.
        this.width = this.width <= 0 ? this.design.getWidth() : this.width;
        this.height = this.height <= 0 ? this.design.getHeight() : this.height;
    }

    public Date getBeginTime()
    {
        // Returns the same start date as getStart.
        return this.start;
    }

    public Design getDesign()
    {
        return this.design;
    }

    public Date getEndTime()
    {
        return this.end;
    }

    public int getHeight()
    {
        return this.height;
    }

    public boolean useImageDimensions()
    {
        return useAsImageDimensions;
    }

    public int getLineWidth()
    {
        return this.lineWidth;
    }

    public ServerEntry[] getServers()
    {
        return this.servers;
    }

    public boolean showLegend()
    {
        return this.showLegend;
    }

    public boolean showRangeLabel()
    {
        return this.showRangeLabel;
    }

    public boolean showTitle()
    {
        return this.showTitle;
    }

    public boolean showDots()
    {
        return this.showDots;
    }

    public Date getStart()
    {
        return this.start;
    }

    public int getWidth()
    {
        return this.width;
    }

    public Interval getInterval()
    {
        return this.interval;
    }

}
