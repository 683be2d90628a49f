/*
 * Checks Interval's text forms, its day mode and its comparisons. Text is hours:minutes:seconds
 * with hours above 24 allowed, and display() adds milliseconds in a form the String constructor
 * reads back.
 */
package com.mysql.util;

import java.util.Date;

import com.mysql.merlin.exception.MerlinIntervalException;

import junit.framework.TestCase;

public class IntervalTest extends TestCase {

    public void testTextForms() {
        Interval interval = new Interval("25:02:03");
        // 25:02:03 is ((25*60+2)*60+3) = 90123 seconds, 90123000 ms; hours are not wrapped at 24.
        assertEquals(((25 * 60 + 2) * 60 + 3) * 1000L, interval.toMilliseconds());
        assertEquals("25:02:03", interval.toString());
        // display() adds milliseconds, and what it writes parses back (stored by TaskEntryOperations)
        Interval withMillis = new Interval(new Date(0), new Date(2050));
        assertEquals("00:00:02.050", withMillis.display());
        assertEquals(withMillis, new Interval(withMillis.display()));
        // The display string drops the seconds.
        assertEquals("25:02", interval.toDisplayString());
        // The two-string form takes hours and minutes.
        assertEquals(new Interval("12:30:00"), new Interval("12", "30"));
    }

    public void testBadTextThrows() {
        try {
            new Interval("12 hours");
            fail();
        } catch (MerlinIntervalException expected) {
        }
    }

    public void testDaysAndHours() {
        Interval interval = new Interval("49:30:00");
        assertEquals(49, interval.getHours());
        assertEquals(30, interval.getMinutes());
        interval.setExtendedMode(true);
        // In extended mode 49 hours become 2 days and 1 hour; without it getHours returns all 49.
        assertEquals(2, interval.getDays());
        assertEquals(1, interval.getHours());
    }

    public void testCompareAndHelpers() {
        assertTrue(Interval.ONE_MINUTE_INTERVAL.isLessThan(Interval.FIVE_MINUTES_INTERVAL));
        // Equal intervals are not greater than each other.
        assertFalse(Interval.ONE_MINUTE_INTERVAL.isGreaterThan(new Interval("00:01:00")));
        assertEquals("05", Interval.padZero(5));
        assertEquals("2007-07-03 11:11", Interval.stripSeconds("2007-07-03 11:11:11"));
    }
}
