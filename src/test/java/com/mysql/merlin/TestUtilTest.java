/*
 * Checks TestUtil's assertion helpers by calling each with passing values, then with failing
 * values inside try/catch, confirming an AssertionFailedError was raised and that its message
 * carries the inputs. The two collection tests share checkAssertCollectionsEqual, which runs the
 * same steps on an ArrayList against a LinkedList without sorting, and on an ArrayList against a
 * HashSet with sorting on.
 */
package com.mysql.merlin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

public class TestUtilTest extends TestCase {

	public void testAssertDifferenceLessThan() {
		TestUtil.assertDifferenceLessThan(8, 100, 99);
		TestUtil.assertDifferenceLessThan(8, 99, 100);
		// Catching into a variable and asserting it is non-null confirms the call failed; a call
		// that passed would leave it null.
		AssertionFailedError expected = null;
		try {
			TestUtil.assertDifferenceLessThan(8, 9, 100);
		} catch (final AssertionFailedError e) {
			expected = e;
		}
		assertNotNull(expected);
		// The failure message here is 8>91. abs(9-100), so each input appears in it.
		assertTrue(expected.getMessage().indexOf("8") >= 0);
		assertTrue(expected.getMessage().indexOf("9") >= 0);
		assertTrue(expected.getMessage().indexOf("100") >= 0);
	}

	public void testAssertDifferenceGreaterThan() {
		TestUtil.assertDifferenceGreaterThan(60, 8, 99);
		TestUtil.assertDifferenceGreaterThan(60, 99, 8);
		AssertionFailedError expected = null;
		try {
			// 9 and 7 differ by 2, which is not above 60; the message is 60<2. abs(9-7).
			TestUtil.assertDifferenceGreaterThan(60, 9, 7);
		} catch (final AssertionFailedError e) {
			expected = e;
		}
		assertNotNull(expected);
		assertTrue(expected.getMessage().indexOf("60") >= 0);
		assertTrue(expected.getMessage().indexOf("9") >= 0);
		assertTrue(expected.getMessage().indexOf("7") >= 0);
	}

	public void testAssertArraysEqual() {
		TestUtil.assertArraysEqual(null, null);
		Object[] left = new String[] { "foo" };
		Object[] right = new String[] { "foo" };
		TestUtil.assertArraysEqual(left, right);
		// Arrays holding null elements still compare equal, since assertEquals treats two nulls as
		// equal.
		left = new String[] { null };
		right = new String[] { null };
		TestUtil.assertArraysEqual(left, right);
		// Now a null element faces foo at the same index, so the element loop fails.
		right = new String[] { "foo" };
		AssertionFailedError expected = null;
		try {
			TestUtil.assertArraysEqual(left, right);
		} catch (final AssertionFailedError e) {
			expected = e;
		}
		assertNotNull(expected);
		// Same length, differing only at the last index, so the failure comes from the element
		// loop rather than the length check.
		left = new String[] { "a", "b", "c" };
		right = new String[] { "a", "b", "x" };
		expected = null;
		try {
			TestUtil.assertArraysEqual(left, right);
		} catch (final AssertionFailedError e) {
			expected = e;
		}
		assertNotNull(expected);
		final String msg = expected.getMessage();
		assertTrue(msg, msg.indexOf("element 2") >= 0);
		// That text is JUnit's assertEquals format for expected c and actual x.
		assertTrue(msg, msg.indexOf("expected:<c> but was:<x>") >= 0);
		assertTrue(msg, msg.indexOf("[a, b, c]") >= 0);
		// Unequal lengths fail at the length check before any element is compared.
		left = new String[] { "foo" };
		right = new String[] { "foo", null };
		expected = null;
		try {
			TestUtil.assertArraysEqual(left, right);
		} catch (final AssertionFailedError e) {
			expected = e;
		}
		assertNotNull(expected);
	}

	public void testAssertCollectionsEqual() {
		final List<String> left = new ArrayList<String>();
		final List<String> right = new LinkedList<String>();
		final boolean sort = false;
		checkAssertCollectionsEqual(left, right, sort);
	}

	public void testAssertCollectionsEqualSort() {
		final List<String> left = new ArrayList<String>();
		final Set<String> right = new HashSet<String>();
		// HashSet iteration order is unspecified, so this case is compared only with sorting on.
		final boolean sort = true;
		checkAssertCollectionsEqual(left, right, sort);
	}

	public void checkAssertCollectionsEqual(Collection<String> left, Collection<String> right, boolean sort) {
		TestUtil.assertCollectionsEqual(null, null);
		AssertionFailedError expected = null;
		try {
			// One null side fails even when the other collection is empty.
			TestUtil.assertCollectionsEqual(left, null);
		} catch (final AssertionFailedError e) {
			expected = e;
		}
		assertNotNull(expected);
		left.add("a");
		left.add("b");
		left.add("c");
		right.add("a");
		right.add("b");
		right.add("c");
		// Without sorting, both overloads are exercised, since the two-argument one also compares
		// unsorted.
		if (sort) {
			TestUtil.assertCollectionsEqual(left, right, sort);
		} else {
			TestUtil.assertCollectionsEqual(left, right);
			TestUtil.assertCollectionsEqual(left, right, sort);
		}
		// Replacing c with x: sorted or in list order, right becomes [a, b, x], so the mismatch
		// lands at element 2 with c expected and x found.
		right.remove("c");
		right.add("x");
		expected = null;
		try {
			TestUtil.assertCollectionsEqual(left, right, sort);
		} catch (final AssertionFailedError e) {
			expected = e;
		}
		assertNotNull(expected);
		final String msg = expected.getMessage();
		assertTrue(msg, msg.indexOf("element 2") >= 0);
		assertTrue(msg, msg.indexOf("expected:<c> but was:<x>") >= 0);
		assertTrue(msg, msg.indexOf("[a, b, c]") >= 0);
	}

	public void testAssertContainsIgnoreCase() {
		TestUtil.assertContainsIgnoreCase("foo bar baz", "BAR");
		AssertionFailedError expected = null;
		try {
			// BAD is absent from the text, and the message must quote both strings.
			TestUtil.assertContainsIgnoreCase("foo bar baz", "BAD");
		} catch (final AssertionFailedError e) {
			expected = e;
		}
		assertNotNull(expected);
		final String msg = expected.getMessage();
		assertTrue(msg, msg.indexOf("BAD") >= 0);
		assertTrue(msg, msg.indexOf("foo") >= 0);
	}

	public void testAssertContains() {
		final List<String> list = new ArrayList<String>();
		list.add("foo");
		TestUtil.assertContains(list, "foo");
		AssertionFailedError expected = null;
		try {
			TestUtil.assertContains(list, "bar");
		} catch (final AssertionFailedError e) {
			expected = e;
		}
		assertNotNull(expected);
		final String msg = expected.getMessage();
		assertTrue(msg, msg.indexOf("foo") >= 0);
		assertTrue(msg, msg.indexOf("bar") >= 0);
	}
}
