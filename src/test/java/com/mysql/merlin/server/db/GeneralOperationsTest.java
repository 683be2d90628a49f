/*
 * Integration tests that run DbOperations, paging, query filters and commit listeners against the
 * database prepared by OperationsTestCase. Each test builds its own foo and bar tables after setUp
 * drops any left over, loads rows, and checks the SQL that PagingSelector and QueryFilters
 * generate by running it. The shared rc container supplies the log, whose error count shows
 * failures that are logged rather than thrown.
 */
package com.mysql.merlin.server.db;

import com.mysql.util.DateUtil;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.DateMapper;
import com.mysql.util.jdbctemplate.IntMapper;
import com.mysql.util.jdbctemplate.JDBCTemplate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeneralOperationsTest extends OperationsTestCase {

    protected void setUp() {
	super.setUp();
	
	// bar goes first because testCreateTable gives it a foreign key on foo, which would stand in
	// the way of dropping foo.
	dbOps.dropTableIfExists("bar");
	dbOps.dropTableIfExists("foo");
    }
    
    private void assertNoLogErrors() {
	// The whole log is the failure message, so a failed check shows what was logged.
	assertEquals(log.toString(), 0, log.numErrors());
    }

    /**
     * Prints every declared field of obj twice: first as its lowercase name and current value,
     * then as an assignment from getSql with the lowercase name. setAccessible lets it read
     * private fields.
     */
    public static void printSqlStringArgs(Object obj) throws IllegalAccessException {
        Class<?> cl = obj.getClass();
        Field[] fields = cl.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);
            String line = field.getName().toLowerCase() + " = " + field.get(obj) + ";";
            System.out.println(line);
        }
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);
            String line = field.getName() + " = getSql(\"" + field.getName().toLowerCase() + "\");";
            System.out.println(line);
        }
    }
    
    public void testExecuteStatement() throws Exception {
	boolean result = dbOps.executeStatement("SELECT VERSION()");
	assertTrue(result);
    }
    
    /**
     * Success here is judged by the log's error count after each createTable. The foreign key call
     * at the end has no check of its own.
     */
    public void testCreateTable() {
	// create a couple of tables
	// small -- foo table
	final String FOO_TBL_NAME = "foo";
	final String BAR_TBL_NAME = "bar";
	String foo_column_info = "foo_id INTEGER NOT NULL AUTO_INCREMENT, foo_sdata VARCHAR(128) NOT NULL, foo_idata INTEGER NOT NULL, PRIMARY KEY(foo_id)";
	dbOps.createTable(FOO_TBL_NAME, foo_column_info);
	assertNoLogErrors();
	
	// created one table. Now, create a table which depends on its id and a FK relationship.
	String bar_column_info = "bar_id INTEGER NOT NULL AUTO_INCREMENT, bar_sdata VARCHAR(128) NOT NULL, bar_idata INTEGER NOT NULL, bar_foo_id INTEGER NOT NULL, PRIMARY KEY(bar_id)";
	dbOps.createTable(BAR_TBL_NAME, bar_column_info);
	assertNoLogErrors();
	
	// define a FK relationship
	String fkName = "fk_foo_bar";
	String fkColumn = "bar_foo_id";
	String pkColumn = "foo_id";
	boolean bDeleteCascade = true;
	// The key ties bar.bar_foo_id to foo.foo_id with cascading delete, which is why setUp must
	// drop bar before foo.
	dbOps.createForeignKey(fkName, BAR_TBL_NAME, fkColumn, FOO_TBL_NAME, pkColumn, bDeleteCascade);
    }
    
    public void testInClause() {
	List<String> vals = new ArrayList<String>();
	// questionMarks(0) yields "NULL", so an empty list still gives valid SQL, IN(NULL), which
	// matches no row.
	String result = "IN(" + GeneralOperations.questionMarks(vals.size()) + ")";
	assertEquals("IN(NULL)", result);
	
	vals.add("one");
	vals.add("two");
	vals.add("three");

	List<String> params = new ArrayList<String>();
	params.add("zero");
	result = "IN(" + GeneralOperations.questionMarks(vals.size()) + ")";
	// The list values go after an existing parameter, so three placeholders sit beside four
	// parameters; the marks count only the list.
	params.addAll(vals);
	
	assertEquals("IN(?,?,?)", result);
	assertEquals(4, params.size());
	
	assertTrue(params.contains("one"));
	assertTrue(params.contains("two"));
	assertTrue(params.contains("three"));
    }    
    
    public void testPaging() {
	final String foo_column_info = "foo_id INTEGER NOT NULL AUTO_INCREMENT, foo_sdata VARCHAR(128) NOT NULL, foo_idata INTEGER NOT NULL, PRIMARY KEY(foo_id)";
	dbOps.createTable("foo", foo_column_info);
	
	final int ROWS = 1000;
	
	VoidDatabaseAction loadAction = new VoidDatabaseAction() {
	    @Override
	    public void exec(JDBCTemplate jdbc) {
		final String sql = "INSERT INTO foo(foo_sdata, foo_idata) VALUES(?,?)";
		for (int i = 0; i < ROWS; i++) {
		    // foo_sdata cycles through "0", "1" and "2", and foo_idata cycles from 0 to 6.
		    Object [] params = new Object[] { "" + new Integer(i % 3), new Integer(i % 7) };
		    jdbc.execute(sql, params);
		}
	    }
	};
	dbOps.execute(loadAction);
	
	// read all the values in the table
	List<Integer> list1 = dbOps.execute(selectFoos(0, new PagingSelector()));
	// Rows with foo_idata = 0 are i = 0, 7, ..., 994, that is 994 / 7 + 1 = 143 rows.
	final int zeroRows = 143;
	assertEquals(zeroRows, list1.size());
	
	// page forward 4 pages
	final int pageSize = 10;
	// Offset 40 skips four pages of 10, so the page should equal entries 40 to 49 of list1.
	final int offSet = 40;
	PagingSelector pagingInfo = new PagingSelector(null, pageSize, offSet);
	List<Integer> list2 = dbOps.execute(selectFoos(0, pagingInfo));
	// is list1 big enough to hold this list?
	assertPageMatches(list1, pagingInfo, list2);
	
	// now, order the results and make sure the above still works.
	// descending, with foo_id settling the order of equal foo_sdata values
	SortColumn [] sortBy = { new SortColumn("foo_sdata", true), new SortColumn("foo_id") };
	// A page size of 0 means no LIMIT, so this returns all 143 rows in sorted order.
	pagingInfo = new PagingSelector(sortBy, 0, 0);
	List<Integer> list3 = dbOps.execute(selectFoos(0, pagingInfo));
	// Sorting keeps the row count; only the order may change.
	assertEquals(list1.size(), list3.size());
	// should NOT be the same
	assertNotEquals(list1.get(0), list3.get(0));
	
	// page forward 4 pages in this new sorted list...
	pagingInfo = new PagingSelector(sortBy, pageSize, offSet);
	List<Integer> list4 = dbOps.execute(selectFoos(0, pagingInfo));
	// is list3 big enough to hold this list?
	assertPageMatches(list3, pagingInfo, list4);
    }

    /**
     * Checks that the page has exactly pageSize rows and that row i equals wholeList at offset +
     * i. The whole list must hold at least offset + pageSize rows, here 143 against 50.
     */
    private void assertPageMatches(List<Integer> wholeList, PagingSelector pagingInfo, final List<Integer> pageList) {
	assertTrue(wholeList.size() >= pageList.size());
	assertEquals(pagingInfo.pageSize(), pageList.size());
	for (int i = 0; i < pagingInfo.pageSize(); i++) {
	    Object wholeListItem = wholeList.get(pagingInfo.offset() + i);
	    Object pageItem = pageList.get(i);
	    assertEquals(wholeListItem, pageItem);
	}
    }

    private DatabaseAction<List<Integer>> selectFoos(final int match, final PagingSelector paging) {
	return new DatabaseAction<List<Integer>>() {
	    public List<Integer> execute(JDBCTemplate jdbc) {
		// The PagingSelector's toString is appended right after the WHERE condition, adding ORDER
		// BY, LIMIT and OFFSET when they are set; match is the only bound parameter.
		String sql = "SELECT foo_id "
		    + "    FROM foo "
		    + "   WHERE foo_idata = ?"
		    + paging;
		Object[] params = new Object[] { new Integer(match) };
		return jdbc.executeQuery(sql, params, new IntMapper());
	    }
	};
    }
        
    public void testQueryFiltersToStatement() {
	QueryFilter[] qfs = new QueryFilter[2];
	qfs[0] = new QueryFilter("col1", "=", new String[]{"1"});
	qfs[1] = new QueryFilter("col2", "=", new String[]{"2"});
	QueryFilters qf = new QueryFilters(qfs);
	// toString shows the values in brackets and adds no parameters, unlike toStatement below.
	String qfString = qf.toString();
	String strExpected = " col1 = [1] AND col2 = [2]";
	assertEquals(strExpected, qfString);
	
	List<Object> params = new ArrayList<Object>();
	String qfStmt = qf.toStatement(rc, params);
	String stmtExpected = " col1 = ? AND col2 = ?";
	assertEquals(stmtExpected, qfStmt);
	// Each single-value filter adds one parameter; "1" and "2" stay strings because they are not
	// read as dates.
	assertEquals(2, params.size());
	assertEquals("1",params.get(0));
	assertEquals("2",params.get(1));
    }
    
    public void testQueryFiltersInClauseToStatement() {
	QueryFilter[] qfs = new QueryFilter[2];
	qfs[0] = new QueryFilter("col1", "IN", new String[]{"1", "2", "3"});
	qfs[1] = new QueryFilter("col2", "=", new String[]{"Foo"});
	QueryFilters qf = new QueryFilters(qfs);
	
	List<Object> params = new ArrayList<Object>();
	String qfStmt = qf.toStatement(rc, params);
	String stmtExpected = " col1 IN (?,?,?) AND col2 = ?";
	assertEquals(stmtExpected, qfStmt);
	// The IN filter's three values and the "=" filter's one are flattened into one list in filter
	// order, matching the four "?" marks.
	assertEquals(4, params.size());
	assertEquals("1",params.get(0));
	assertEquals("2",params.get(1));
	assertEquals("3",params.get(2));
	assertEquals("Foo",params.get(3));

	// A negating comparator with several values stays negated.
	qf = new QueryFilters(new QueryFilter[] { new QueryFilter("col1", "!=", new String[]{"1", "2"}) });
	assertEquals(" col1 NOT IN (?,?)", qf.toStatement(rc, new ArrayList<Object>()));
    }
    
    /**
     * Inserts 16 instants: 5 on 22 October UTC, 7 on the 23rd and 4 on the 24th. It then selects
     * the 23rd with two string filters, and exactly the 7 instants of the 23rd must come back. So
     * the filter strings that QueryFilter turns into dates and the stored timestamps must be read
     * in the same zone.
     */
    public void testDefaultTimeZone() {
	// create a test table
	final String foo_column_info = "foo_id INTEGER NOT NULL AUTO_INCREMENT, foo_date timestamp NOT NULL default '0000-00-00 00:00:00', PRIMARY KEY(foo_id)";
	dbOps.createTable("foo", foo_column_info);
	
	// fill it with dates constructed so the GMT time crosses a day boundary, but a local time zone does not.
	final String insertSql = "INSERT INTO foo VALUES(NULL,?)";
	final List<Date> the22 = new ArrayList<Date>();
	the22.add(DateUtil.toDate("2006-10-22T04:30:01.000Z"));
	the22.add(DateUtil.toDate("2006-10-22T12:30:02.000Z"));
	the22.add(DateUtil.toDate("2006-10-22T19:30:03.000Z"));
	the22.add(DateUtil.toDate("2006-10-22T22:30:04.000Z"));
	the22.add(DateUtil.toDate("2006-10-22T23:30:05.000Z"));
	
	final List<Date> the23 = new ArrayList<Date>();
	the23.add(DateUtil.toDate("2006-10-23T00:30:06.000Z"));
	the23.add(DateUtil.toDate("2006-10-23T23:30:07.000Z"));
	the23.add(DateUtil.toDate("2006-10-23T00:30:08.000Z"));
	the23.add(DateUtil.toDate("2006-10-23T04:30:09.000Z"));
	the23.add(DateUtil.toDate("2006-10-23T07:30:10.000Z"));
	the23.add(DateUtil.toDate("2006-10-23T17:30:11.000Z"));
	the23.add(DateUtil.toDate("2006-10-23T23:30:12.000Z"));
	
	final List<Date> the24 = new ArrayList<Date>();
	the24.add(DateUtil.toDate("2006-10-24T00:30:13.000Z"));
	the24.add(DateUtil.toDate("2006-10-24T03:30:14.000Z"));
	the24.add(DateUtil.toDate("2006-10-24T05:30:15.000Z"));
	the24.add(DateUtil.toDate("2006-10-24T23:30:16.000Z"));
	
	// now, insert them all
	final List<Date> all = new ArrayList<Date>();
	all.addAll(the22);
	all.addAll(the23);
	all.addAll(the24);
	for (int i = 0; i < all.size(); i++) {
	    // The dates go in as bound Date parameters, not as text.
	    dbOps.executeStatement(insertSql, new Object[] {all.get(i)});
	}
	
	// now, construct a series of QueryFilters to select only a specific day.
	QueryFilters filters = new QueryFilters(new QueryFilter[] {
	    new QueryFilter("foo_date", ">=", new String[] { "2006-10-23 00:00:00" }),
	    new QueryFilter("foo_date", "<=", new String[] { "2006-10-23 23:59:59" }),
	});
	
	// run that query.
	List<Object> params = new ArrayList<Object>();
	// toStatement fills params while it builds the SQL, so params must be read only after this
	// line; its order matches the placeholders.
	String sql = "SELECT foo_date FROM foo WHERE " + filters.toStatement(rc, params);
	List<Date> foundDates = dbOps.executeQuery(sql, params.toArray(), new DateMapper()); 
	
	// and check if the found dates are the same as the original set.
	StringBuffer buf = new StringBuffer();
	buf.append("\nexpected: \n");
	for (int i = 0; i < the23.size(); i++) {
	    buf.append(DateUtil.toString(the23.get(i)));
	    buf.append("\n");
	}
	
	buf.append("\n but was: \n");
	for (int i = 0; i < foundDates.size(); i++) {
	    buf.append(DateUtil.toString(foundDates.get(i)));
	    buf.append("\n");
	}
	
	buf.append("\n");
	
	final String msg = buf.toString();
	
	// The count is checked first, then each returned time must appear somewhere in the23.
	// Membership is checked rather than position because the query has no ORDER BY.
	assertEquals(msg, the23.size(), foundDates.size());
	
	for (int i = 0; i < foundDates.size(); i++) {
	    // compare the raw times rather than the returned date objects
	    long foundTime = foundDates.get(i).getTime();
	    boolean found = false;
	    for (int j = 0; !found && j < the23.size(); j++) {
		long the23time = the23.get(j).getTime();
		found = (the23time == foundTime);
	    }
	    assertTrue(msg, found);
	}
    }
    
    /**
     * The first action registers a listener after inserting, and it must see the listener run once
     * the transaction commits. The second registers before throwing, so the rollback must leave it
     * unrun, showing that registration alone fires nothing.
     */
    public void testCommitListener() {
	// create test table
	dbOps.createTable("dummy", "int_val INTEGER NOT NULL");
	// create a simple test action
	final class TestRunnable implements Runnable {
	    boolean didRun = false;
	    public void run() {
		didRun = true;
	    }
	}
	TestRunnable tr;
	VoidDatabaseAction action;

	// insert a row, which should fire the commit listener.
        tr = new TestRunnable();
	action = new VoidDatabaseAction() {
	    public void exec(JDBCTemplate jdbc) {
		final String sql = "INSERT INTO dummy VALUES (1)";
		jdbc.execute(sql);
		jdbc.onCommit(tr);
	    }
	};
	dbOps.execute(action);
	assertTrue(tr.didRun);
	
	// throw an exception, which should roll back the transaction (and not fire the commit listener)
	tr.didRun = false;
	action = new VoidDatabaseAction() {
	    public void exec(JDBCTemplate jdbc) {
		final String sql = "INSERT INTO dummy VALUES (2)";
		jdbc.onCommit(tr);
		jdbc.execute(sql);
		throw new RuntimeException("oh my goodness, something happened");
	    }
	};
	// The thrown exception is expected and swallowed; only the listener's flag is checked.
	try {
	    dbOps.execute(action);
	} catch (Exception ignore) {
	}
	assertFalse(tr.didRun);
    }
    
}
