/*
 * Checks DateUtil's text forms: UTC ISO strings round-trip, strings without a zone are read as
 * local time, bad text gives null or an exception, and the HTTP-style GMT form round-trips.
 */
package com.mysql.util;

import java.util.Calendar;
import java.util.Date;

import junit.framework.TestCase;

public class DateUtilTest extends TestCase {

    public void testUtcRoundTrip() {
        Date date = DateUtil.toDate("2006-02-14T12:00:01.000Z");
        // 2006-02-14 12:00:01 UTC is 1139918401000 ms since the epoch.
        assertEquals(1139918401000L, date.getTime());
        assertEquals("2006-02-14T12:00:01.000Z", DateUtil.toString(date));
        // The form without milliseconds parses to the same instant.
        assertEquals(date, DateUtil.toDate("2006-02-14T12:00:01Z"));
    }

    public void testLocalForms() {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the milliseconds, so the expected time differs only in the set fields,
        // taken in the local zone.
        cal.clear();
        cal.set(2007, Calendar.APRIL, 1, 13, 2, 3);
        assertEquals(cal.getTime(), DateUtil.toDate("2007-04-01T13:02:03"));
        assertEquals(cal.getTime(), DateUtil.toDate("2007-04-01 13:02:03"));
    }

    public void testBadText() {
        // Month 13 gives null rather than rolling over into the next year.
        assertNull(DateUtil.toDate("2007-13-45 00:00:00"));
        assertNull(DateUtil.toDate("yesterday"));
        try {
            // The NotNull variant throws IllegalArgumentException where toDate would return null.
            DateUtil.toDateNotNull("yesterday");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    public void testEuroDate() {
        assertTrue(DateUtil.isValidEuroDate("2007-01-01"));
        assertFalse(DateUtil.isValidEuroDate("30.2007"));
        // A well-formed but impossible day is rejected too.
        assertFalse(DateUtil.isValidEuroDate("2007-02-30"));
    }

    public void testGMTString() {
        Date date = new Date(1139918401000L);
        assertEquals("Tue, 14 Feb 2006 12:00:01 GMT", DateUtil.toGMTString(date));
        assertEquals(date, DateUtil.fromGMTString(DateUtil.toGMTString(date)));
    }
}
