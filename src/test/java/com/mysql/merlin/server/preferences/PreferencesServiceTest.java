package com.mysql.merlin.server.preferences;

import com.mysql.merlin.TestUtil;
import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.merlin.server.preferences.dao.Property;
import com.mysql.merlin.ui.helper.TimeZoneUtils;

public class PreferencesServiceTest extends MerlinServiceTestCase {

    /**
     * Checks that a property can be set and gotten with no tampering.
     * 
     * @param propName
     *            the name of the property
     * @param expected
     *            the expected value
     */
    private void checkPropertyRoundTrip(String propName, String expected) {
        // This goes through the service so encryption and time zone validation apply. The
        // assertion requires the value to come back unchanged.
        mgr.setUserProperty(admin, propName, expected);
        Property userProperty = mgr.getUserProperty(admin, propName);
        assertEquals(expected, userProperty.getPropValue());
    }

    /**
     * Tests that valid time zones are stored and an invalid one is rejected.
     */
    public void testSetUserTimeZone() {
        String propName = "user.timezone";

        // check a good one that's unset
        checkPropertyRoundTrip(propName, "UTC");
        // check a good one that's set.
        checkPropertyRoundTrip(propName, "GMT");
        // check a good one that's set differently
        checkPropertyRoundTrip(propName, "CET");
        // check a bad one
        Exception expected = null;
        // An unknown ID resolves to GMT inside TimeZone.getTimeZone, which validateTimezone
        // rejects.
        String tz = "XYZ";
        try {
            checkPropertyRoundTrip(propName, tz);
            fail("setUserProperty " + propName + " " + tz + " should have failed and did not.");
        } catch (Exception e) {
            expected = e;
        }
        assertNotNull(expected);
        TestUtil.assertContainsIgnoreCase(expected.getMessage(), tz);

        // round-trip every time zone ID the GUI offers
        String[] zoneIds = TimeZoneUtils.getTimeZoneIds();
        // Every ID offered to users must pass validation and round-trip unchanged.
        for (String zone : zoneIds) {
            checkPropertyRoundTrip(propName, zone);
        }
    }

}
