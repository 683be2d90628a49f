/*
 * Tests ClearLogs against the test service: clearing an unknown log yields a JSON error, clearing
 * one log empties it, and an unset name empties every log.
 */
package com.mysql.merlin.ui.actions.settings.logs;

import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class ClearLogsTest extends ActionBaseTestCase {

	private ClearLogs action;

	protected void setUp() throws Exception {
		super.setUp();
		action = createAction(ClearLogs.class, "", "ClearLogs");
		// Clearing with a null name empties all logs, so each test starts with no entries.
		service.clearLog(null);
	}

	public void testInvalidLog() throws Exception {
		service.log("Misc", LogLevel.ERROR, "Dummy Error");
		assertEquals(1, service.logSize("Misc"));
		
		action.setName("blah");
		assertFalse("No error expected", action.hasErrors());
		// The result is still json even though clearing fails; the failure shows up only as a JSON
		// error message.
		assertEquals("json", proxy.execute());
		assertHasJsonError("Invalid log name: blah");
	}

	public void testValidLog() throws Exception {
		service.log("Misc", LogLevel.ERROR, "Dummy Error");
		assertEquals(1, service.logSize("Misc"));

		action.setName("Misc");
		assertEquals("json", proxy.execute());
		assertFalse("No error expected", action.hasErrors());
		
		assertEquals(0, service.logSize("Misc"));
	}

	public void testAllLogs() throws Exception {
		service.log("Misc", LogLevel.ERROR, "Dummy Entry 1");
		assertEquals(1, service.logSize(null));
		service.log("Misc", LogLevel.ERROR, "Dummy Entry 2");
		service.log("Advisors", LogLevel.ERROR, "Dummy Entry 3");
		service.log("DataCollection", LogLevel.INFO, "Dummy Entry 4");
		service.log("Security", LogLevel.DEBUG, "Dummy Entry 5");
		assertEquals(5, service.logSize(null));

		// No setName call here, so name is null and the entries in all four logs are removed.
		assertEquals("json", proxy.execute());
		assertFalse("No error expected", action.hasErrors());

		assertEquals(0, service.logSize("Misc"));
		assertEquals(0, service.logSize(null));
	}
}
