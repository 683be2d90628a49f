package com.mysql.merlin.util.cipher;

import junit.framework.TestCase;

public class MD5Test extends TestCase {

    /**
     * Lower-case hex, as the database's MD5() writes it, so a stored hash compares equal.
     */
    public void testHash() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.hash(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", MD5.hash("a"));
    }
}
