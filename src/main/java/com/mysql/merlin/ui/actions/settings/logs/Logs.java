/*
 * Loads the log summary for the logs settings page and derives the newest modification time across
 * all logs and the total entry count. It also builds one select option per log level with its
 * localized label. The getters expose these results to the view after execute.
 */
package com.mysql.merlin.ui.actions.settings.logs;

import com.mysql.merlin.server.log.LogInfo;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.merlin.ui.helper.Option;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Logs extends BaseAction {

	private static final long serialVersionUID = 1L;

	private Date lastModified = null;
	/**
	 * Accumulated in execute and never reset, so a second execute on the same instance adds the
	 * counts again.
	 */
	private Integer totalCount = 0;

	private List<Option> logLevelOptions;
	private LogInfo[] logs;
	
	public String execute() throws Exception {

		try {
			logs = getApplicationService().getLogSummary().getLogs();

			for (LogInfo log: logs) {
			    Date logLastModified = log.getLastModified();
			    // Logs with no modification time are skipped, and lastModified stays null if none
			    // has one; for times 0, 12345 and 24690 ms the result is 24690.
			    if (logLastModified != null) {
			        if (lastModified == null)
			            lastModified = logLastModified;
			        else 
			            if (logLastModified.after(lastModified))
			                lastModified = log.getLastModified();
			    }
			
				totalCount += log.getEntries();
			}
			
			logLevelOptions = new ArrayList<Option>();
			LogLevel[] levels = LogLevel.values();
			// Options follow LogLevel.values() order, with the enum name as value and the
			// localized name as label.
			for (LogLevel level: levels) {
				Option option = new Option(level.name(), level.getLocalLevelName(getApplicationService().nls()));
				logLevelOptions.add(option);
			}
			
			return SUCCESS;
		} catch (Exception e) {
			setException(e);
			return ERROR;
		}
	}

	public List<Option> getLogLevelOptions() {
		return logLevelOptions;
	}
	
	public String getPlainTextLogLevel(LogLevel level) {
		return level.getLocalLevelName(getApplicationService().nls());
	}
	
	public Date getLastModified() {
	    return lastModified;
	}
	
	public LogInfo[] getLogs() {
		return logs;
	}
	
	public Integer getTotalCount() {
		return totalCount;
	}
}
