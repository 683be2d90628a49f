/*
 * Checks that the log and monitor data lifespans each lie between 0 and 52 inclusive, then stores
 * them as integer server properties. On a bad value it echoes the submitted values back and
 * returns INPUT.
 */
package com.mysql.merlin.ui.actions.settings.global;

import com.mysql.merlin.ui.actions.BaseAction;

/**
 * The <code>SavePurgeSettings</code> is taking care of validating and saving
 * purge settings for logs and monitor data
 */
public class SavePurgeSettings extends BaseAction {

	private static final long serialVersionUID = 1L;

	private Integer logsLifeSpan;
	private Integer dataLifeSpan;

	private void pushBackUserInput() {
		addActionUserInput("logsLifeSpan", logsLifeSpan);
		addActionUserInput("dataLifeSpan", dataLifeSpan);
	}

	@Override
	public String execute() {
		try {
			// Both bounds are inclusive, so 52 passes while 53 or -1 fails; both fields are
			// checked, so the user sees every bad value at once.
			if (logsLifeSpan < 0 || logsLifeSpan > 52) {
				addActionError(getTxt("settings.global.error.purgeInvalidLogLifeSpan"));
			}
			if (dataLifeSpan < 0 || dataLifeSpan > 52) {
				addActionError(getTxt("settings.global.error.purgeInvalidDataLifeSpan"));
			}
			if (hasErrors()) {
				pushBackUserInput();
				return INPUT;
			}
			// Reached only with both values in range; intValue stores plain ints rather than the
			// boxed fields.
			getApplicationService().setServerProperty("logs.lifespan", logsLifeSpan.intValue());
			getApplicationService().setServerProperty("data.lifespan", dataLifeSpan.intValue());
			addActionMessage(getTxt("settings.global.purge.notice.saved"));
			return SUCCESS;
		} catch (Exception e) {
			setException(e);
			return ERROR;
		}
	}

	/**
	 * @param dataLifeSpan
	 *            the dataLifeSpan to set
	 */
	public void setDataLifeSpan(Integer dataLifeSpan) {
		this.dataLifeSpan = dataLifeSpan;
	}

	/**
	 * @param logsLifeSpan
	 *            the logsLifeSpan to set
	 */
	public void setLogsLifeSpan(Integer logsLifeSpan) {
		this.logsLifeSpan = logsLifeSpan;
	}
}
