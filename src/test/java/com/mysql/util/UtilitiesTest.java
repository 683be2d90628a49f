/*
 * UtilitiesTest checks that every Utilities converter returns null for null or the wrong type. It
 * also checks that matching types come back unchanged or widened, that arrays convert element by
 * element, and that set lookup needs an exact whole-string match.
 */
package com.mysql.util;

import junit.framework.TestCase;

public class UtilitiesTest extends TestCase {
    /**
     * Used as the delta in floating-point assertEquals; the Float is unboxed and widened to
     * double.
     */
    public final Float EPSILON = new Float(0.000001);

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    public void testGetStringValue() {
        assertEquals(null, Utilities.getStringValue(null));
        assertEquals("1", Utilities.getStringValue(Integer.valueOf(1)));
        assertEquals("", Utilities.getStringValue(""));
        assertEquals("Hello World", Utilities.getStringValue("Hello World"));
    }

    public void testGetBooleanValue() {
        assertEquals(null, Utilities.getBooleanValue(null));
        // An Integer 1 is not converted to true: the type must be exactly Boolean.
        assertEquals(null, Utilities.getBooleanValue(Integer.valueOf(1)));
        assertEquals(null, Utilities.getBooleanValue(new Float(0.123)));
        assertEquals(null, Utilities.getBooleanValue("123"));
        assertEquals(Boolean.valueOf(true), Utilities.getBooleanValue(Boolean.valueOf(true)));
        assertEquals(Boolean.valueOf(true), Utilities.getBooleanValue(new Boolean(true)));
        assertEquals(Boolean.valueOf(false), Utilities.getBooleanValue(new Boolean(false)));
    }

    public void testGetIntValue() {
        assertEquals(null, Utilities.getIntegerValue(null));
        assertEquals(null, Utilities.getIntegerValue(""));
        assertEquals(null, Utilities.getIntegerValue(Boolean.valueOf(true)));
        assertEquals(Integer.valueOf(100), Utilities.getIntegerValue(Integer.valueOf(100)));
        assertEquals(Integer.valueOf(123456), Utilities.getIntegerValue(new Integer(123456)));
        assertEquals(null, Utilities.getIntegerValue(Double.valueOf(0.123)));
        assertEquals(null, Utilities.getIntegerValue(new Float(0.123)));
    }

    public void testGetDoubleValue() {
        assertEquals(null, Utilities.getDoubleValue(null));
        assertEquals(null, Utilities.getDoubleValue(""));
        assertEquals(null, Utilities.getDoubleValue(Boolean.valueOf(true)));
        // An Integer is not widened to Double; only Double and Float are accepted.
        assertEquals(null, Utilities.getDoubleValue(Integer.valueOf(100)));
        assertEquals(100.0, Utilities.getDoubleValue(Double.valueOf(100.0)), EPSILON);
        assertEquals(null, Utilities.getDoubleValue(new Integer(123456)));
        assertEquals(0.123, Utilities.getDoubleValue(Double.valueOf(0.123)), EPSILON);
        // 0.123f widened to double is about 0.12300000339, within EPSILON of 0.123, so the delta
        // lets the Float case pass.
        assertEquals(0.123, Utilities.getDoubleValue(new Float(0.123)), EPSILON);
    }

    public void testIntegerArrayToStringArray() {
        // An empty array gives an empty result, not null.
        Integer[] source = new Integer[0];
        String target[] = Utilities.integerArrayToStringArray(source);
        assertEquals(0, target.length);

        // Test 10 iterations
        source = new Integer[10];
        for (int i = 0; i < 10; ++i) {
            source[i] = 10 * i;
        }

        target = Utilities.integerArrayToStringArray(source);
        assertEquals(10, target.length);
        for (int i = 0; i < 10; ++i) {
            assertTrue(target[i].equalsIgnoreCase(Integer.toString(10 * i)));
        }
    }

    public void testStringInSet() {

        // Invalid Parameters
        assertEquals(false, Utilities.stringInSet(null, null, false));
        // A null toBeTested is rejected before validValues is looked at.
        assertEquals(false, Utilities.stringInSet(null, new String[] { "" }, false));
        assertEquals(false, Utilities.stringInSet("foo", null, false));

        // case-sensitivity tests
        assertEquals(true, Utilities.stringInSet("foo", new String[] { "foo" }, false));
        assertEquals(false, Utilities.stringInSet("foo", new String[] { "Foo" }, true));
        // Case-sensitive mode still succeeds because one entry matches exactly.
        assertEquals(true, Utilities.stringInSet("foo", new String[] { "foo", "Foo" }, true));

        // Partial matches
        assertEquals(false, Utilities.stringInSet("foo", new String[] { "foolish", "bar" }, false));
        assertEquals(true, Utilities.stringInSet("sed", new String[] { "foo", "bar", "sed", "oger" }, false));
    }
}
