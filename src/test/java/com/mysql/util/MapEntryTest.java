/*
 * Checks that a MapEntry is interchangeable with a HashMap entry holding the same key and value.
 */
package com.mysql.util;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class MapEntryTest extends TestCase {

    public void testEqualsAMapsEntry() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("one", 1);
        Map.Entry<String, Integer> entry = new MapEntry<String, Integer>("one", 1);
        assertEquals(map.entrySet().iterator().next(), entry);
        // Matching hashCode as well keeps the two usable together in hashed sets.
        assertEquals(map.entrySet().iterator().next().hashCode(), entry.hashCode());
    }
}
