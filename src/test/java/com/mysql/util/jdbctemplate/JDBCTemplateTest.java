/*
 * Tests query mapping and the long-transaction SQL dump against an in-memory connection whose rows
 * are keyed by the SQL text. setUp uses a query with one placeholder and one parameter, so the
 * template's parameter-count check passes.
 */
package com.mysql.util.jdbctemplate;

import java.util.List;

import junit.framework.TestCase;

public class JDBCTemplateTest extends TestCase {
	private TestLog log;
	private JDBCTemplate jdbcTemplate;
	private String sql;
	private Object[][] rows1;
	private Object[][] rows2;
	private Object[] params;
	private RowToObjectMapper<String> mapper;
	private TestConnection conn;
	
	protected void setUp() {
		sql = "SELECT foo, bar FROM baz WHERE bon = ?";
		rows1 = new Object[][]{{"foo1", "bar1"}, {"foo2", "bar2"}};
		rows2 = new Object[][]{{"foo3", "bar3"}, {"foo4", "bar4"}};
		conn = new TestConnection();
		log = new TestLog();
		params = new Object[] {"bogus"};
		mapper = new StringMapper();
	}
	
	public void testBasics() throws Exception {
		// With a 1000 ms threshold, commit logs nothing as long as the test runs in under one
		// second and no commit listeners are registered.
		jdbcTemplate = new JDBCTemplate(conn, false, false, 1000L);
		conn.setQueryResults(sql, rows1);
		List<String> results = jdbcTemplate.executeQuery(sql, params, mapper);
		assertEquals(2, results.size());
		assertEquals("foo1", results.get(0));
		assertEquals("foo2", results.get(1));
		// Replacing the registered rows shows that each query reads the connection's current
		// results, not the earlier ones.
		conn.setQueryResults(sql, rows2);
		results = jdbcTemplate.executeQuery(sql, params, mapper);
		assertEquals(2, results.size());
		assertEquals("foo3", results.get(0));
		assertEquals("foo4", results.get(1));
		jdbcTemplate.committed(log);
		assertEquals(0, log.size());
	}

	public void testDumpSqlIfTxnThresholdExceeded() throws Exception {
		jdbcTemplate = new JDBCTemplate(conn, false, false, 50L);
		conn.setQueryResults(sql, rows1);
		jdbcTemplate.executeQuery(sql, params, mapper);
		// Sleeping 100 ms makes the elapsed time exceed the 50 ms threshold, so commit dumps the
		// recorded SQL as a single info entry.
		Thread.sleep(100);
		jdbcTemplate.committed(log);
		assertEquals(1, log.size());
		String logStr = log.toString();
		assertTrue(logStr, logStr.startsWith("TRANSACTION LENGTH"));
		// The message carries the threshold in milliseconds exactly as it was passed to the
		// constructor.
		assertTrue(logStr, logStr.indexOf("EXCEEDES 50ms") >= 0);
	}

}
