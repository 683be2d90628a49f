/*
 * Clears a named log through the application service, or every log when the name is null, and
 * reports failures as a JSON error.
 */
package com.mysql.merlin.ui.actions.settings.logs;

import com.mysql.merlin.ui.actions.BaseJSONAction;

public class ClearLogs extends BaseJSONAction {
	private static final long serialVersionUID = 1L;
	
	private String name;
	
	public String execute() throws Exception {
		try { 
			getApplicationService().clearLog(name);
		} catch (Exception e) {
			addJsonError(e);
		}
		return getResult();
	}

	public void setName(String name) {
		this.name = name;
	}
}
