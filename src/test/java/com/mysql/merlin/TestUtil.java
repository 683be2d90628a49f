/*
 * Shared helpers for tests. They build the test Settings and database connection details from a
 * config file under the test data directory, and install and remove a ServiceMgrServices as the
 * ApplicationFactory instance. They also supply assertions that give readable failure messages.
 * setupForTesting must run before tearDownForTesting or setLogLevelsNone, since both fetch the
 * running services back from ApplicationFactory and cast them. testSettings refuses configurations
 * that name the production database or let Connector/MXJ shut down automatically. The collection
 * assertions convert to arrays and funnel into assertArraysEqual, which compares element by
 * element.
 */
package com.mysql.merlin;

import com.mysql.etools.ApplicationFactory;
import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.merlin.server.ServiceMgr;
import com.mysql.merlin.server.ServiceMgrServices;
import com.mysql.merlin.server.Settings;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.util.Equals;
import com.mysql.util.Files;
import com.mysql.util.jdbctemplate.ConnectionInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import junit.framework.Assert;

public class TestUtil
{
	/**
	 * Set up the ApplicationFactory for testing.
	 * 
	 * @param dropTables
	 *            passed on to the ServiceMgr
	 */
	public static void setupForTesting(boolean dropTables) {
		// testSettings throws before any ServiceMgr is built if the config is unfit for testing,
		// so a bad config never reaches the factory.
		Settings s = testSettings();
		ApplicationFactory.setInstance(
				new ServiceMgrServices(new ServiceMgr(s, false, dropTables)));
	}

	/**
	 * Use with {@link #setupForTesting(boolean)}.
	 */
	public static void tearDownForTesting() {
		// Log levels are lowered while the services are still registered; setInstance(null) comes
		// last because both earlier steps look the services up through ApplicationFactory.
		setLogLevelsNone();
		getServiceMgrServices().stop();
		ApplicationFactory.setInstance(null);
	}

	public static void setLogLevelsNone() {
		// Each returned exception is printed instead of rethrown, so one failing logger does not
		// stop teardown.
		List<Exception> results = (getServiceMgrServices().setLogLevels(LogLevel.NONE));
		for (Exception e : results) {
			e.printStackTrace();
		}
	}

	private static ServiceMgrServices getServiceMgrServices()
	{
		// A null from the factory casts to null, so callers then fail with NullPointerException on
		// their first call; any other service type fails the cast.
		return (ServiceMgrServices)ApplicationFactory.getApplicationService();
	}

    public static Settings testSettings()
    {
		Settings s  = new Settings(testConfigFile(), testLogDir());
		// Guards against running tests, which can drop tables, on the database named merlin; a
		// different mysql.db name such as merlin_test in config.properties passes.
		if (s.getDatabase().equals("merlin")) {
			throw new RuntimeException(testConfigFile() + "\n"
					+ "Database name set to default production database." + "\n"
					+ "Maybe set mysql.db=merlin_test");
		}
		// Rejects only the pairing of Connector/MXJ with automatic shutdown; turning off either
		// setting passes this check.
		if (s.useConnectorMXJ() && s.closeConnectorMXJ()) {
			throw new RuntimeException(testConfigFile() + "\n"
					+ "Tests set to use Connector/MXJ and "
					+ "automatic shutdown selected." + "\n"
					+ "Maybe set close_mysql_on_shutdown=false or" + "\n"
					+ "Maybe set use_connector_mxj=false");
		}

		return s;
	}

	public static ConnectionInfo newConnectionInfoForTest() {
		Settings settings = testSettings();
		return newConnectionInfo(settings);
	}

	public static ConnectionInfo newConnectionInfo(Settings settings) {
		String jdbcConnectString = settings.jdbcConnectString();
		String userid = settings.getUserId();
		String passwd = settings.getPasswd();
		return new ConnectionInfo(jdbcConnectString, userid, passwd);
	}

	/**
	 * Absolute difference: 9 and 100 give -91, negated to 91. If left - right overflows a long the
	 * result wraps, and Long.MIN_VALUE stays negative after negation.
	 */
	private static long difference(long left, long right) {
		long difference = left - right;
		if (difference < 0) {
			difference *= -1;
		}
		return difference;
	}

	/**
	 * Passes only when limit is strictly greater. With limit = 8, the values 100 and 99 pass
	 * (difference 1) and 9 and 100 fail (difference 91).
	 */
	public static void assertDifferenceLessThan(long limit, long left, long right) {
		long difference = difference(left, right);
		String msg = limit + ">" + difference + ". abs(" + left + "-" + right + ")";
		Assert.assertTrue(msg, limit > difference);
	}

	/**
	 * Passes only when limit is strictly less. With limit = 60, the values 8 and 99 pass
	 * (difference 91) and 9 and 7 fail (difference 2).
	 */
	public static void assertDifferenceGreaterThan(long limit, long left, long right) {
		long difference = difference(left, right);
		String msg = limit + "<" + difference + ". abs(" + left + "-" + right + ")";
		Assert.assertTrue(msg, limit < difference);
	}

	/**
	 * mkdirs creates the logs directory and any missing parents; its result is ignored, so an
	 * already existing directory is fine.
	 */
	private static File testLogDir() {
		final File logDir = new File(merlinTestDir(), "logs");
		logDir.mkdirs();
		return logDir;
	}

	private static File testConfigFile() {
		final File testFolder = merlinTestDir();
		return new File(testFolder, "/config.properties");
	}

	public static File merlinTestDir() {
		// A system property can point at another test data directory, but it is used only when
		// that directory exists; otherwise the default below applies.
		final java.lang.String prop = System.getProperty("com.mysql.merlin.server.MerlinServiceTestCase.merlinTestDir");
		if (prop != null) {
			final File envDir = new File(prop);
			if (envDir.exists()) return envDir;
		}
		// Default is test/data beside the directory that Files.fromResource resolves for the
		// resource root of MerlinServiceTestCase.
		final File base = Files.fromResource(MerlinServiceTestCase.class, "/");
		return new File(base, "/../test/data");
	}

	private static String msgString(Object[] left, Object[] right) {
		// Arrays become lists so the message shows contents such as [a, b, c]; a null array prints
		// as null.
		final List<Object> l = left == null ? null : Arrays.asList(left);
		final List<Object> r = right == null ? null : Arrays.asList(right);
		return l + " != " + r;
	}

	public static void assertCollectionsEqual(Collection<?> left, Collection<?> right) {
		TestUtil.assertArraysEqual(asArray(left, false), asArray(right, false));
	}

	public static void assertCollectionsEqual(Collection<?> left, Collection<?> right, boolean sort) {
		TestUtil.assertArraysEqual(asArray(left, sort), asArray(right, sort));
	}

	private static Object[] asArray(Collection<?> collection, boolean sort) {
		// Null passes through unchanged so assertArraysEqual can treat null against null as equal.
		if (collection == null) return null;
		final Object[] array = collection.toArray();
		// Sorting lets an order-free collection such as a HashSet compare with a list; elements
		// must be mutually Comparable, and a null element makes the sort throw.
		if (sort) Arrays.sort(array);
		return array;
	}

	public static void assertArraysEqual(Object[] left, Object[] right) {
		final String msg = msgString(left, right);
		// If either side is null, assertEquals passes only when both are null.
		if (left == null || right == null) {
			Assert.assertEquals(msg, left, right);
			return;
		}
		// Lengths are checked first, so the loop never reads past the end of right; [foo] against
		// [foo, null] fails here.
		Assert.assertEquals("lengths differ " + msg, left.length, right.length);
		for (int i = 0; i < left.length; i++) {
			// The message names the first differing index, e.g. element 2 for [a, b, c] against
			// [a, b, x].
			Assert.assertEquals("element " + i + ": " + msg, left[i], right[i]);
		}
	}

	public static void assertContainsIgnoreCase(String searchIn, String searchFor) {
		boolean contains = false;
		// The check sits in try with the failure in finally, so a null argument, whose toLowerCase
		// throws, ends as an assertion failure that replaces the NullPointerException.
		try {
			final String searchInLower = searchIn.toLowerCase();
			final String searchForLower = searchFor.toLowerCase();
			contains = searchInLower.indexOf(searchForLower) >= 0;
		} finally {
			if (!contains) {
				final String msg = "<" + searchFor + ">" + " not found in "	+ "<" + searchIn + ">";
				Assert.fail(msg);
			}
		}
	}

	public static void assertContains(Collection<?> searchIn,
		Object searchFor) {
		// Matching follows the collection's own contains, so equals decides for lists and the
		// set's own rules for sets.
		if (searchIn.contains(searchFor)) return;
		Assert.fail("<" + searchFor + "> not found in: <" + searchIn + ">");
	}

	public static void assertContainsIngnoreCase(Collection<String> searchIn,
		String searchFor) {
		for (final String item : searchIn) {
			// Stops at the first match; an empty collection always reaches the failure below.
			if (Equals.nullSafeEqualsIgnoreCase(item, searchFor)) return;
		}
		Assert.fail("<" + searchFor + "> not found in: <" + searchIn + ">");
	}
}
