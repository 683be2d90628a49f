/*
 * Runs Logs against the test service and checks the level options, the newest modification time,
 * the number of logs and the total entry count.
 */
package com.mysql.merlin.ui.actions.settings.logs;

import com.mysql.merlin.server.log.LogInfo;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.log.LogService;
import com.mysql.merlin.ui.actions.ActionBaseTestCase;
import com.mysql.merlin.ui.helper.Option;

import java.util.Date;
import java.util.List;

public class LogsTest extends ActionBaseTestCase {

	private Logs action;

	protected void setUp() throws Exception {
		super.setUp();
		action = createAction(Logs.class, "", "Logs");
	}

	public void testExecute() throws Exception {
		assertEquals("success", proxy.execute());
		
		List<Option> logLevelOptions = action.getLogLevelOptions();
		LogLevel[] levels = LogLevel.values();
		assertEquals(logLevelOptions.size(), levels.length);
		int i = 0;
		// Options must match LogLevel.values() position by position, so a reordering in Logs would
		// fail here.
		for (Option option: logLevelOptions) {
			assertEquals(levels[i].name(), option.getValue());
			assertEquals(levels[i].getLocalLevelName(service.nls()), option.getLabel());
			assertEquals(levels[i].getLocalLevelName(service.nls()), action.getPlainTextLogLevel(levels[i]));
			i++;
		}
		
		Date lastModified = action.getLastModified();
        // Expects the newest time to be (DEFAULT_LOG_LIST.length - 1) * 12345 ms after the epoch;
        // with three default logs that is 24690 ms.
        Date expectedDate = new Date((LogService.DEFAULT_LOG_LIST.length-1) * 12345);
		assertEquals(expectedDate, lastModified);
		
		LogInfo[] logInfo = action.getLogs();
		assertEquals(LogService.DEFAULT_LOG_LIST.length, logInfo.length); 
		
		Integer totalCount = action.getTotalCount();
		// Expects the default logs to hold no entries, so the sum is 0.
		assertEquals(new Integer(0), totalCount);
	}
}
