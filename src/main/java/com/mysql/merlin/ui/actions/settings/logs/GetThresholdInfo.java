/*
 * Echoes a log name and its threshold level, converted from an integer by LogLevel.valueOf, back
 * as JSON.
 */
package com.mysql.merlin.ui.actions.settings.logs;

import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.ui.actions.BaseJSONAction;

public class GetThresholdInfo extends BaseJSONAction {
	
	private String logName;
	private LogLevel level;
	
	private static final long serialVersionUID = 1L;

	public String execute() {

		try {			
			jsonContainer.put("name", logName);
			// If setThreshold was never called, level is null, this call throws, and the request
			// gets a JSON error after name was already put.
			jsonContainer.put("threshold", level.name());
		} catch (Exception e) {
			addJsonError(e);
		}
		return getResult();
	}

	public void setName(String name) {
		this.logName = name;
	}

	public void setThreshold(Integer threshold) {
		this.level = LogLevel.valueOf(threshold);
	}
}
