/*
 * Checks that ByteBuffer joins byte arrays and a stream's contents in order without closing the
 * stream.
 */
package com.mysql.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import junit.framework.TestCase;

public class ByteBufferTest extends TestCase {

    public void testAppendKeepsOrderAndLeavesStreamOpen() {
        final boolean[] closed = { false };
        ByteArrayInputStream in = new ByteArrayInputStream(new byte[10000]) {
            // The override records whether append closes the stream.
            public void close() throws IOException {
                closed[0] = true;
            }
        };
        ByteBuffer buffer = new ByteBuffer();
        buffer.append(new byte[] { 1, 2 });
        buffer.append(in);
        buffer.append(new byte[] { 3 });
        byte[] bytes = buffer.getBytes();
        // 2 bytes, 10000 from the stream and 1 more give 10003.
        assertEquals(10003, bytes.length);
        assertEquals(2, bytes[1]);
        // The last appended byte lands at index 2 + 10000 = 10002.
        assertEquals(3, bytes[10002]);
        assertFalse(closed[0]);
    }
}
