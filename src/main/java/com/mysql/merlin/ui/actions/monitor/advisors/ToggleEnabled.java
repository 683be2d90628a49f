/*
 * Changes whether schedules are enabled and answers in JSON. batch() sets every listed schedule to
 * the value of enable, which defaults to false; execute() flips a single schedule. Both record any
 * exception as a JSON error and return getResult().
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.Schedule;
import com.mysql.merlin.ui.actions.BaseJSONAction;

public class ToggleEnabled extends BaseJSONAction {
	private static final long serialVersionUID = 1L;
	private int scheduleId;
	private int[] scheduleIds;
	private boolean enable = false;

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public void setScheduleIds(int[] scheduleIds) {
		this.scheduleIds = scheduleIds;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String batch() {
		try {
			if ((scheduleIds != null) && (scheduleIds.length > 0)) {
				// An exception stops the loop, so earlier schedules keep their new state and later
				// ones are left unchanged.
				for (int currentScheduleId : scheduleIds) {
					Schedule schedule = getApplicationService().getSchedule(currentScheduleId);
					schedule.updateEnabled(enable);
				}
			}
			jsonContainer.put("enable", enable);
		} catch (Exception e) {
			setException(e);
			addJsonError(e);
		}
		return getResult();
	}

	public String execute() {
		try {
			Schedule schedule = getApplicationService().getSchedule(scheduleId);
			schedule.updateToggleEnabled();
		} catch (Exception e) {
			setException(e);
			addJsonError(e);
		}
		return getResult();
	}
}
