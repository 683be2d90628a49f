/*
 * Checks how SQLRuntimeException reports the vendor error code, spots duplicate keys and builds
 * its message.
 */
package com.mysql.util.jdbctemplate;

import java.sql.SQLException;

import junit.framework.TestCase;

public class SQLRuntimeExceptionTest extends TestCase {

    public void testErrorCodeComesFromWrappedSQLException() {
        SQLException dup = new SQLException("Duplicate entry", "23000", 1062);
        // The SQLException sits one level down, inside a RuntimeException, so getErrorCode must
        // reach 1062 through the cause chain.
        SQLRuntimeException e = new SQLRuntimeException(new RuntimeException(dup), "INSERT", null);
        assertEquals(1062, e.getErrorCode());
        assertTrue(e.isDuplicateKey());
        assertFalse(new SQLRuntimeException(new SQLException("gone", "08S01", 1053)).isDuplicateKey());
        // With no SQLException underneath, the expected code is 0.
        assertEquals(0, new RowNotFoundException("SELECT 1").getErrorCode());
    }

    public void testMessageNamesQueryAndParams() {
        String msg = new SQLRuntimeException("Row not found", "SELECT a FROM t WHERE b = ?",
                new Object[] { "x7" }).getMessage();
        // The given text leads the message, and the query and parameter value appear later in it.
        assertTrue(msg, msg.startsWith("Row not found"));
        assertTrue(msg, msg.indexOf("SELECT a FROM t WHERE b = ?") > 0 && msg.indexOf("x7") > 0);
    }
}
