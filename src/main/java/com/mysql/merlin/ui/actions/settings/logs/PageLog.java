/*
 * Stores the requested page number as the page filter keyed by ShowLog's class name, where ShowLog
 * reads it.
 */
package com.mysql.merlin.ui.actions.settings.logs;

import com.mysql.merlin.ui.actions.BaseAction;

public class PageLog extends BaseAction {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays 0 if setPage is never called.
	 */
	private int page;

	public String execute() {
		try {
			setFilter(ShowLog.class.getName(), "page", page);
			return SUCCESS;
		} catch (Exception e) {
			setException(e);
			return ERROR;
		}
	}

	public void setPage(int page) {
		this.page = page;
	}
}
