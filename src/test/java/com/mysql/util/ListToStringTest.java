/*
 * Checks ListToString's prefix, separator and suffix joining over lists and arrays, and its
 * fallback for other values.
 */
package com.mysql.util;

import java.util.Arrays;

import junit.framework.TestCase;

public class ListToStringTest extends TestCase {

    public void testArraysAndCollections() {
        ListToString row = new ListToString("<tr><td>", "</td><td>", "</td></tr>");
        // Mixed element types are written through their string forms.
        assertEquals("<tr><td>a</td><td>1</td></tr>", row.toString(Arrays.asList("a", 1)));
        ListToString csv = new ListToString("", ", ", "");
        // Null elements are written as "null".
        assertEquals("x, null", csv.toString(new String[] {"x", null}));
        // An empty array gives just prefix and suffix, here both empty.
        assertEquals("", csv.toString(new String[0]));
        // The default form uses brackets and ", ", and primitive arrays are handled too.
        assertEquals("[1, 2]", new ListToString().toString(new int[] {1, 2}));
    }

    public void testOtherObjects() {
        assertEquals("plain", new ListToString().toString("plain"));
        // A null value is written as "null".
        assertEquals("null", new ListToString().toString(null));
    }
}
