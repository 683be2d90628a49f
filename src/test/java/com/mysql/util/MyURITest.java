/*
 * Checks that MyURI splits merlin: text into its parts and rejects text with another scheme.
 */
package com.mysql.util;

import com.mysql.merlin.exception.MerlinURIException;

import junit.framework.TestCase;

public class MyURITest extends TestCase {

    /**
     * The old agent-task target, as collect.dao.Item.toURI writes it.
     */
    public void testParts() {
        // After the merlin: prefix, each getter returns one piece: mysql, srv1, status, inst2, and
        // Uptime taken from the attrib query.
        MyURI uri = new MyURI("merlin:mysql://srv1/status/inst2?attrib=Uptime");
        assertEquals("mysql", uri.getNamespace());
        assertEquals("srv1", uri.getServerName());
        assertEquals("status", uri.getAttribSource());
        assertEquals("inst2", uri.getAttribInstance());
        assertEquals("Uptime", uri.getAttribName());
        uri = new MyURI("merlin:os://srv1");
        assertEquals("srv1", uri.getServerName());
        assertNull(uri.getAttribSource());
        assertNull(uri.getAttribName());
    }

    public void testBadText() {
        try {
            // Text with an http scheme must make the constructor throw MerlinURIException; fail()
            // runs only if construction succeeds.
            new MyURI("http://srv1/");
            fail();
        } catch (MerlinURIException expected) {
        }
    }
}
