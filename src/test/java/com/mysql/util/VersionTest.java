/*
 * VersionTest checks Version parsing, string form, numeric value and major/minor comparison. It
 * relies on -1 meaning an absent part.
 */
package com.mysql.util;

import junit.framework.TestCase;

public class VersionTest extends TestCase {

    public void testVersion() {
        Version v1 = new Version(1,2,3,4);
        // The parsed string and the four-int constructor must agree under equals.
        Version v2 = new Version("1.2.3.4");
        // sanity check
        assertEquals(v1, v2);
    }

    public void testToString() {
        Version v = new Version(1, -1, -1, -1);
        assertEquals("1", v.toString());

        v = new Version(1, 2, -1, -1);
        assertEquals("1.2", v.toString());

        v = new Version(1, 2, 3, -1);
        assertEquals("1.2.3", v.toString());

        v = new Version(1, 2, 3, 4);
        assertEquals("1.2.3.4", v.toString());

        // Zero counts as a present part; only negative values are left out.
        v = new Version(1, 0, -1, -1);
        assertEquals("1.0", v.toString());

        v = new Version(1, 2, 0, -1);
        assertEquals("1.2.0", v.toString());

        v = new Version(1, 2, 3, 0);
        assertEquals("1.2.3.0", v.toString());
    }

    public void testIntValue() {
        Version v = new Version(1, -1, -1, -1);
        assertEquals(10000, v.intValue());

        v = new Version(1, 1, -1, -1);
        assertEquals(10100, v.intValue());

        // The revision should be ignored in ordering
        v = new Version(1, 1, 1, 4444);
        assertEquals(10101, v.intValue());
    }


    public void testIsSameMajorMinor() {
        // 00 and 01 are octal int literals, equal to 0 and 1.
        Version v1 = new Version(1, 1, 00, 4444);
        Version v2 = new Version(1, 0, 01, 3333);
        // Minor 1 against minor 0 makes these differ; the build and revision are never compared.
        assertFalse(v1.isSameMajorMinor(v2));

        // all that matter is same major/minor
        Version v3 = new Version(1, 1, 9, 5555);
        assertTrue(v1.isSameMajorMinor(v3));
    }
}
