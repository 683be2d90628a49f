/*
 * Shows how Equals is used: a class keeps an Equals built over itself and sends equals() through
 * eq, which calls the eval override only for matching objects. Also checks the static array and
 * case-insensitive helpers.
 */
package com.mysql.util;

import junit.framework.TestCase;

public class EqualsTest extends TestCase {

    private static class Named {
        final String name;
        Named(String name) {
            this.name = name;
        }
        private final Equals equals = new Equals(this) {
            protected boolean eval(Object other) {
                return nullSafeEquals(name, ((Named) other).name);
            }
        };
        public boolean equals(Object o) {
            return equals.eq(o);
        }
    }

    public void testEqNeverPassesNullOrOtherClassToEval() {
        Named a = new Named("a");
        assertTrue(a.equals(new Named("a")));
        assertFalse(a.equals(new Named("b")));
        assertFalse(a.equals(null));
        assertFalse(a.equals("a"));
        // Two null names count as equal through nullSafeEquals.
        assertTrue(new Named(null).equals(new Named(null)));
    }

    public void testArraysEqual() {
        assertTrue(Equals.arraysEqual(new String[] {"x", null}, new String[] {"x", null}));
        assertFalse(Equals.arraysEqual(new String[] {"x"}, new String[] {"x", "y"}));
        // A null array never equals an empty one.
        assertFalse(Equals.arraysEqual(null, new String[0]));
        assertTrue(Equals.nullSafeEqualsIgnoreCase("ABC", "abc"));
    }
}
