/*
 * Merges samples from a fixed number of series into three JFreeChart time series: average, minimum
 * and maximum. Callers feed points through addDataPoint, which also clears the cached results; the
 * first getter called after that rebuilds all three from scratch. While rebuilding, the dates are
 * walked in ascending order, and each series keeps its last value until it reports a new one.
 */
package com.mysql.merlin.server.graph;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;

/**
 * Take data points from several series and give back time series of the
 * average, min, and max values over all of them.
 * 
 */
// This class is only accessed within the package
class SeriesAverager {
    
    // cached result series, rebuilt after new data points arrive
    private TimeSeries average;
    private TimeSeries min;
    private TimeSeries max;

    // used to track statistical boundary changes
    private static class Point {
        final Date date;
        final double value;
        
        Point(final Date date, final double value) {
            this.date = date;
            this.value = value;
        }
    }
    
    // set up the working space for time series data
    private final List<Map<Date, Double>> seriesValues;
    private final String label;
    /**
     * TreeSet, so buildSeries visits dates in ascending order without duplicates.
     */
    private final SortedSet<Date> dates = new TreeSet<Date>();
    
    // last recorded extremes, also used to close the min and max series
    // at the last date
    private Point currentMax;
    /**
     * Start at the epoch with value -1; buildSeries also uses these to write the final point of
     * the min and max series.
     */
    private Point currentMin;
    
    // bounds of the time span
    private final Date start;
    private final Date end;
    private TimeZone timezone;
    
    /**
     * Creates one empty value map per series. Indexes passed to addDataPoint must be in the range
     * 0 to count-1.
     */
    public SeriesAverager(final String label, final int count, 
                          final Date start, final Date end,
                          TimeZone tz) {
        this.label = label;
        this.start = start;
        this.end = end;
        this.timezone = tz;
        seriesValues = new ArrayList<Map<Date, Double>>();
        for (int i = 0; i < count; i++) {
            seriesValues.add(new HashMap<Date, Double>());
        }
        currentMin = new Point(new Date(0L), -1D);
        currentMax = new Point(new Date(0L), -1D);
    }
    
    /**
     * An index outside the range 0 to count-1 throws IndexOutOfBoundsException. A second value for
     * the same series and date replaces the first.
     */
    void addDataPoint(final int series, final Date date, final double value) {
        dates.add(date);
        // record the value for the given series
        seriesValues.get(series).put(date, value);
        // invalidate any cached series data
        max = null;
        min = null;
        average = null;
    }
    
    /**
     * A non-null average means the cache is still valid, because addDataPoint clears all three
     * series together.
     */
    private void buildSeries() {
        if (average != null) {
            return;
        }
        // Not cleared between dates, so a series with no value at a date still takes part through
        // its last value. Example: series 0 has 4 at t1 and 6 at t2, series 1 has 2 at t1 only. At
        // t2 the average is (6+2)/2 = 4 and the minimum stays 2.
        final Point[] workingSet = new Point[seriesValues.size()];
        average = new TimeSeries("Average " + label, Second.class);
        min = new TimeSeries("Min " + label, Second.class);
        max = new TimeSeries("Max " + label, Second.class);
        // prime the series
        average.addOrUpdate(new Second(start, timezone), (Number) null);
        average.addOrUpdate(new Second(end, timezone), (Number) null);
        
        Date date = null;
        for (Date current : dates) {
            date = current;
            for (int sv = 0; sv < seriesValues.size(); sv++) {
                Map<Date, Double> m = seriesValues.get(sv);
                Double d = m.get(date);
                if (d != null) {
                    workingSet[sv] = new Point(date, d);
                }
            }
            addStatsForDate(date, workingSet);
        }
        // With at least one date, the current extremes are written again at the last date, so the
        // min and max lines reach the end of the data even when their value has not changed.
        if (date != null) {
            RegularTimePeriod rtp = new Second(date, timezone);
            min.addOrUpdate(rtp, currentMin.value);
            max.addOrUpdate(rtp, currentMax.value);
        }
    }
    
    /**
     * A new min or max point is added only when the chosen Point object differs from the last one
     * recorded. Reusing a carried-over Point adds nothing, which leaves a step in the min or max
     * line rather than a point at every date.
     */
    private void addStatsForDate(final Date date, final Point[] points) {
        Point max = null;
        Point min = null;
        double sum = 0;
        int count = 0;
        for (int i = 0; i < points.length; i++) {
            Point point = points[i];
            if (point != null) {
                max = latestMax(max, point);
                min = latestMin(min, point);
                sum += points[i].value;
                count++;
            }
        }
        // No series has reported yet, so nothing is added for this date.
        if (count == 0) {
            return;
        }
        final double avg = sum / count;
        // Second truncates to whole seconds, so two dates within the same second overwrite each
        // other through addOrUpdate.
        RegularTimePeriod rtp = new Second(date, timezone);
        average.addOrUpdate(rtp, avg);
        if (currentMax != max && max != null) {
            currentMax = max;
            SeriesAverager.this.max.addOrUpdate(rtp, max.value);
        }
        if (currentMin != min && min != null) {
            currentMin = min;
            SeriesAverager.this.min.addOrUpdate(rtp, min.value);
        }

    }
    
    /**
     * On equal values, the more recent point wins, so a tie still moves the recorded minimum to
     * the newer sample.
     */
    private Point latestMin(final Point a, final Point b) {
        Point lmin;
        if (a == null) {
            lmin = b;
        }
        else if (b == null) {
            lmin = a;
        }
        else {
            if (a.value < b.value) {
                lmin = a;
            }
            else if (a.value > b.value) {
                lmin = b;
            }
            else {
                lmin = latest(a, b);
            }
        }
        return lmin;
    }
    
    private Point latestMax(final Point a, final Point b) {
        Point lmax;
        if (a == null) {
            lmax = b;
        }
        else if (b == null) {
            lmax = a;
        }
        else {
            if (a.value > b.value) {
                lmax = a;
            }
            else if (a.value < b.value) {
                lmax = b;
            }
            else {
                lmax = latest(a, b);
            }
        }
        return lmax;
    }
    
    /**
     * When both dates are equal, b is returned.
     */
    Point latest(final Point a, final Point b) {
        Point l;
        if (a.date.after(b.date)) {
            l = a;
        }
        else {
            l = b;
        }
        return l;
    }
    
    TimeSeries getAverage() {
        buildSeries();
        return average;
    }
    
    TimeSeries getMin() {
        buildSeries();
        return min;
    }

    TimeSeries getMax() {
        buildSeries();
        return max;
    }

}
