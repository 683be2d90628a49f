/*
 * Exercises FilterLog through the action proxy. It checks the reset path, validation errors for an
 * unknown action and bad dates, storing of filter values, swapping of reversed dates and the
 * pushing back of user input. Filters are read back with getFilter under ShowLog's class name, and
 * its third argument is returned when a filter is absent.
 */
package com.mysql.merlin.ui.actions.settings.logs;

import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class FilterLogTest extends ActionBaseTestCase {

	private FilterLog action;
	
	protected void setUp() throws Exception {
		super.setUp();
		action = createAction(FilterLog.class, "", "FilterLog");
	}
	
	public void testResetFilter() throws Exception {
		action.setLogName("dummy");
		// Preset filters let the test see that reset removes them and keeps only logName, taken
		// from the action's own value.
		action.setFilter(ShowLog.class.getName(), "logName", "advisors");
		action.setFilter(ShowLog.class.getName(), "filterLogLevel", "1");
		action.setFilter(ShowLog.class.getName(), "fromDate", "1.1.1");
		// setReset selects the reset branch of execute, which returns success without any
		// validation.
		action.setReset("blah");
		assertEquals("success", proxy.execute());
		assertEquals("dummy", action.getFilter(ShowLog.class.getName(), "logName", "nothing"));
		assertEquals("nothing", action.getFilter(ShowLog.class.getName(), "filterLogLevel", "nothing"));
		assertEquals("nothing", action.getFilter(ShowLog.class.getName(), "fromDate", "nothing"));
	}
	
	public void testInvalidAction() throws Exception {
		// save is neither reset nor update, so execute reports the invalid filter error and
		// returns input.
		action.setSave("blah");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("settings.logs.error.invalidFilter");
	}
	
	public void testInvalidFromDate() throws Exception {
		// The assertion names the rejected date as the message argument, matching getTxt's second
		// parameter.
		action.setFromDate("30.2007");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("settings.logs.error.badFromDate", "30.2007");
	}
	
	public void testInvalidToDate() throws Exception {
		action.setToDate("30.2.1290");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("settings.logs.error.badToDate", "30.2.1290");
	}
	
	public void testNoChanges() throws Exception {
		action.setUpdate("doit");
		assertEquals("success", proxy.execute());
		// With nothing set, every filter stays absent and getFilter returns the default foo.
		assertEquals("foo", action.getFilter(ShowLog.class.getName(), "logName", "foo"));
		assertEquals("foo", action.getFilter(ShowLog.class.getName(), "fromDate", "foo"));
		assertEquals("foo", action.getFilter(ShowLog.class.getName(), "toDate", "foo"));
		assertEquals("foo", action.getFilter(ShowLog.class.getName(), "limit", "foo"));
		assertEquals("foo", action.getFilter(ShowLog.class.getName(), "name", "foo"));
		assertEquals("foo", action.getFilter(ShowLog.class.getName(), "filterLogLevel", "foo"));
	}
	
	public void testSetFilterValues() throws Exception {
		action.setUpdate("doit");
		action.setLogName("advisors");
		action.setLogLevel("debug");
		action.setFromDate("2007-01-01");
		action.setLimit(100);
		action.setToDate("2007-07-16");
		action.setFilterName("bar");
		// The from date is before the to date, so all values are stored unchanged.
		assertEquals("success", proxy.execute());
		assertEquals("advisors", action.getFilter(ShowLog.class.getName(), "logName", "foo"));
		assertEquals("2007-01-01", action.getFilter(ShowLog.class.getName(), "fromDate", "foo"));
		assertEquals("2007-07-16", action.getFilter(ShowLog.class.getName(), "toDate", "foo"));
		// limit is kept as the Integer set here, not converted to text.
		assertEquals(100, action.getFilter(ShowLog.class.getName(), "limit", "foo"));
		assertEquals("bar", action.getFilter(ShowLog.class.getName(), "name", "foo"));
		assertEquals("debug", action.getFilter(ShowLog.class.getName(), "filterLogLevel", "foo"));
	}

	public void testRevertedDates() throws Exception {
		action.setUpdate("doit");
		action.setLogName("advisors");
		action.setLogLevel("debug");
		action.setToDate("2001-01-10");
		action.setLimit(100);
		action.setFromDate("2006-01-16");
		action.setFilterName("bar");
		// from 2006-01-16 is after to 2001-01-10, so the stored dates come back swapped.
		assertEquals("success", proxy.execute());
		assertEquals("advisors", action.getFilter(ShowLog.class.getName(), "logName", "foo"));
		assertEquals("2001-01-10", action.getFilter(ShowLog.class.getName(), "fromDate", "foo"));
		assertEquals("2006-01-16", action.getFilter(ShowLog.class.getName(), "toDate", "foo"));
		assertEquals(100, action.getFilter(ShowLog.class.getName(), "limit", "foo"));
		assertEquals("bar", action.getFilter(ShowLog.class.getName(), "name", "foo"));
		assertEquals("debug", action.getFilter(ShowLog.class.getName(), "filterLogLevel", "foo"));
	}
	
	public void testPersistentUserInput() throws Exception {
		action.setSave("doit");
		action.setLogName("MySQL");
		action.setLogLevel(LogLevel.WARNING.name());
		action.setFromDate("2007-01-01");
		action.setLimit(-42);
		action.setToDate("2007-07-16");
		action.setFilterName("foo");
		// save triggers the invalid filter error, so the values are pushed back as user input
		// rather than stored as filters.
		assertEquals("input", proxy.execute());
		
		ShowLog showLogAction = createAction(ShowLog.class, "", "ShowLog");
		assertEquals("success", proxy.execute());
		
		// ShowLog picks up the pushed-back input, including the negative limit and the level given
		// by its enum name.
		assertEquals("MySQL", showLogAction.getLogName());
		assertEquals("2007-01-01", showLogAction.getFromDate());
		assertEquals("2007-07-16", showLogAction.getToDate());
		assertEquals(new Integer(-42), showLogAction.getLimit());
		assertEquals("foo", showLogAction.getFilterName());
		assertEquals(LogLevel.WARNING, showLogAction.getFilterLogLevel());
	}
}
