package com.mysql.util;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as text. The program's own form is UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; forms without a
 * zone are read in the server's default zone.
 */
public class DateUtil {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static final String GMT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

    private static final String EURO = "yyyy-MM-dd";

    /** The forms toDate reads: these in UTC, the local ones in the default zone. */
    private static final String[] UTC_FORMATS = { ISO, "yyyy-MM-dd'T'HH:mm:ss'Z'" };

    private static final String[] LOCAL_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss" };

    private static DateFormat format(String pattern, TimeZone zone) {
        // SimpleDateFormat is not thread safe, so each call gets its own.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        format.setTimeZone(zone);
        return format;
    }

    private static Date parse(String text, String pattern, TimeZone zone) {
        ParsePosition pos = new ParsePosition(0);
        Date date = format(pattern, zone).parse(text, pos);
        // the whole text must be used
        return (pos.getIndex() == text.length()) ? date : null;
    }

    public static String toString(Date date) {
        return format(ISO, UTC).format(date);
    }

    /**
     * Reads the ISO forms with and without milliseconds and zone, and "yyyy-MM-dd HH:mm:ss".
     * Returns null for null or any other text.
     */
    public static Date toDate(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        for (String pattern : UTC_FORMATS) {
            Date date = parse(text, pattern, UTC);
            if (date != null) return date;
        }
        for (String pattern : LOCAL_FORMATS) {
            Date date = parse(text, pattern, TimeZone.getDefault());
            if (date != null) return date;
        }
        return null;
    }

    /**
     * As toDate, but text that does not parse throws IllegalArgumentException.
     */
    public static Date toDateNotNull(String text) {
        Date date = toDate(text);
        if (date == null) {
            throw new IllegalArgumentException("Not a date: " + text);
        }
        return date;
    }

    /**
     * True for a real calendar day written "yyyy-MM-dd".
     */
    public static boolean isValidEuroDate(String text) {
        return text != null && text.matches("\\d{4}-\\d{1,2}-\\d{1,2}") && getEuroDate(text) != null;
    }

    /**
     * Midnight at the start of a "yyyy-MM-dd" day, or null.
     */
    public static Date getEuroDate(String text) {
        return parse(text, EURO, TimeZone.getDefault());
    }

    /**
     * Today at 00:00:00.000 in the default zone.
     */
    public static Calendar getMidnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The HTTP header form, "Sun, 06 Nov 1994 08:49:37 GMT".
     */
    public static String toGMTString(Date date) {
        return format(GMT, UTC).format(date);
    }

    public static Date fromGMTString(String text) {
        return parse(text, GMT, UTC);
    }

    public static Date truncateMillis(Date date) {
        return new Date(date.getTime() - (date.getTime() % 1000));
    }
}
