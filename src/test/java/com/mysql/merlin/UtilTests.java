/*
 * Groups the listed test classes from the com.mysql.util, cipher, nls, server and exception
 * packages into one JUnit 3 suite named Utilities test cases; suite() adds a child suite per class
 * in array order.
 */
package com.mysql.merlin;

import com.mysql.etools.exception.ExceptionCodeTest;
import com.mysql.merlin.nls.NLSTest;
import com.mysql.merlin.server.ScheduledThreadPoolExecutorTest;
import com.mysql.merlin.server.ScheduledThreadPoolTest;
import com.mysql.merlin.util.cipher.AlgorithmTest;
import com.mysql.merlin.util.cipher.CipherEncrypterTest;
import com.mysql.merlin.util.cipher.EncryptTest;
import com.mysql.merlin.util.cipher.MD5Test;
import com.mysql.util.ByteBufferTest;
import com.mysql.util.DateUtilTest;
import com.mysql.util.EqualsTest;
import com.mysql.util.FilesTest;
import com.mysql.util.HandTraceTest;
import com.mysql.util.HashCodeTest;
import com.mysql.util.IntervalTest;
import com.mysql.util.ListToStringTest;
import com.mysql.util.MapEntryTest;
import com.mysql.util.SerializedXMLTest;
import com.mysql.util.StrTest;
import com.mysql.util.StreamReaderTest;
import com.mysql.util.VersionTest;
import com.mysql.util.zip.ZipUtilTest;

import junit.framework.Test;
import junit.framework.TestSuite;

public class UtilTests {

	/**
	 * Blank lines separate groups by package; the order of entries is the order the suites run in.
	 */
	public static final Class<?>[] classes = {
		ByteBufferTest.class,
		DateUtilTest.class,
		EqualsTest.class,
		FilesTest.class,
		HandTraceTest.class,
		HashCodeTest.class,
		ZipUtilTest.class,
		IntervalTest.class,
		ListToStringTest.class,
		MapEntryTest.class,
		SerializedXMLTest.class,
		StreamReaderTest.class,
		StrTest.class,

		AlgorithmTest.class,
		CipherEncrypterTest.class,
		EncryptTest.class,
		MD5Test.class,

		NLSTest.class,
		ScheduledThreadPoolExecutorTest.class,
		ScheduledThreadPoolTest.class,

		VersionTest.class,
		ExceptionCodeTest.class
    };

	public static Test suite() {
		TestSuite suite = new TestSuite("Utilities test cases");
		// Each listed class is added once per listing; a class not in the array is not run by this
		// suite.
		for (int i = 0; i < classes.length; i++) {
			suite.addTestSuite(classes[i]);
		}
		return suite;
	}
}
