/*
 * StreamReaderTest checks that asString returns the whole stream content intact, both when the
 * buffer is larger than the content and when it is smaller.
 */
package com.mysql.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import junit.framework.TestCase;

public class StreamReaderTest extends TestCase {
	
	public void testRead() {
		checkRead("foo", 10);
	}
	
	public void testSmallFame() throws Exception {
		// buffer is smaller than the content
		checkRead("FooBarBazWizBang", 3); 
	}
	
	private void checkRead(String content, int bufSize) {
		InputStream is = new ByteArrayInputStream(content.getBytes());
		assertEquals(content, new StreamReader(bufSize).asString(is));
	}


}
