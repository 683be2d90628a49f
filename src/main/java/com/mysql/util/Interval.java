package com.mysql.util;

import java.io.Serializable;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mysql.merlin.exception.MerlinIntervalException;

/**
 * A length of time in milliseconds. Its text form is "HH:MM:SS" (hours may exceed 24), as stored
 * in the database, in properties and in agent XML; display() adds milliseconds ("HH:MM:SS.mmm")
 * and both forms parse back.
 */
public class Interval implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static final Pattern FORMAT = Pattern.compile("(\\d+):(\\d+):(\\d+)(?:\\.(\\d{1,3}))?");

    public static final Interval ONE_MINUTE_INTERVAL = new Interval(MINUTE);
    public static final Interval FIVE_MINUTES_INTERVAL = new Interval(5 * MINUTE);
    public static final Interval DAY_INTERVAL = new Interval(DAY);

    private long millis;

    /**
     * In extended mode getHours() gives the hours left over after whole days (0-23); otherwise
     * it gives all the whole hours.
     */
    private boolean extendedMode = false;

    public Interval(long millis) {
        this.millis = millis;
    }

    public Interval(long start, long end) {
        this(end - start);
    }

    public Interval(Date from, Date to) {
        this(from.getTime(), to.getTime());
    }

    public Interval(String hours, String minutes) {
        this(Long.parseLong(hours.trim()) * HOUR + Long.parseLong(minutes.trim()) * MINUTE);
    }

    /**
     * Parses "HH:MM:SS" or "HH:MM:SS.mmm". A null or empty text is no time at all; any other text
     * throws MerlinIntervalException.
     */
    public Interval(String text) {
        if (text == null || text.trim().length() == 0) {
            return;
        }
        Matcher m = FORMAT.matcher(text.trim());
        if (!m.matches()) {
            throw new MerlinIntervalException(text);
        }
        millis = Long.parseLong(m.group(1)) * HOUR + Long.parseLong(m.group(2)) * MINUTE
                + Long.parseLong(m.group(3)) * SECOND;
        if (m.group(4) != null) {
            millis += Long.parseLong((m.group(4) + "00").substring(0, 3));
        }
    }

    public long toMilliseconds() {
        return millis;
    }

    public void setExtendedMode(boolean extendedMode) {
        this.extendedMode = extendedMode;
    }

    public long getDays() {
        return millis / DAY;
    }

    public long getHours() {
        long hours = millis / HOUR;
        return extendedMode ? hours % 24 : hours;
    }

    public long getMinutes() {
        return (millis / MINUTE) % 60;
    }

    public boolean isLessThan(Interval other) {
        return millis < other.millis;
    }

    public boolean isGreaterThan(Interval other) {
        return millis > other.millis;
    }

    /**
     * "HH:MM:SS.mmm"
     */
    public String display() {
        String ms = "00" + (millis % SECOND);
        return toString() + "." + ms.substring(ms.length() - 3);
    }

    /**
     * "HH:MM", the form the UI shows for frequencies.
     */
    public String toDisplayString() {
        return stripSeconds(toString());
    }

    /**
     * "HH:MM:SS"; milliseconds are dropped.
     */
    @Override
    public String toString() {
        return padZero(millis / HOUR) + ":" + padZero((millis / MINUTE) % 60) + ":"
                + padZero((millis / SECOND) % 60);
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Interval) && ((Interval) o).millis == millis;
    }

    @Override
    public int hashCode() {
        return (int) (millis ^ (millis >>> 32));
    }

    /**
     * At least two digits: 5 gives "05", 123 gives "123".
     */
    public static String padZero(long value) {
        return (value < 10 && value >= 0) ? "0" + value : String.valueOf(value);
    }

    /**
     * Drops a trailing ":SS": "11:12:11" gives "11:12", "2007-07-03 11:11:11" gives
     * "2007-07-03 11:11".
     */
    public static String stripSeconds(String time) {
        int colon = time.lastIndexOf(':');
        return colon < 0 ? time : time.substring(0, colon);
    }
}
