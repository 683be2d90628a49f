/*
 * Deletes either each schedule in the submitted id array or, when that array is null or empty, the
 * single submitted schedule id, and replies with a localized notice. In the array path, a failing
 * lookup or delete ends the loop through the outer catch, so schedules deleted earlier stay
 * deleted. In the single path, a MonitorException from the lookup becomes a no-schedule-selected
 * error and the delete is skipped.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.MonitorException;
import com.mysql.merlin.server.monitors.dao.Schedule;
import com.mysql.merlin.ui.actions.BaseJSONAction;

public class DeleteSchedule extends BaseJSONAction {
	private static final long	serialVersionUID	= 1L;

	public DeleteSchedule() {
		super();
	}

	private int		scheduleId;
	private int[]	scheduleIds;

	public void setScheduleId( int scheduleId ) {
		this.scheduleId = scheduleId;
	}

	public void setScheduleIds( int[] scheduleIds ) {
		this.scheduleIds = scheduleIds;
	}

	public String execute() {
		try {
			if( scheduleIds != null && scheduleIds.length > 0 ) {
				for( int currentScheduleId : scheduleIds ) {
					Schedule schedule = getApplicationService().getSchedule( currentScheduleId );
					schedule.delete();
				}

				// Example: three ids give the plural notice with the count 3, and one id gives the
				// singular notice.
				if( scheduleIds != null && scheduleIds.length > 1 ) {
					addActionMessage( getTxt( "advisors.currentSchedule.notice.schedulesDeleted", scheduleIds.length ) );
				}
				else {
					addActionMessage( getTxt( "advisors.currentSchedule.notice.scheduleDeleted" ) );
				}
			}
			else {
				Schedule schedule = null;
				try {
					schedule = getApplicationService().getSchedule( scheduleId );
				}
				catch( MonitorException e ) {
					addJsonError( getTxt( "advisors.currentSchedule.info.noScheduleSelected" ) );
				}

				if( !hasErrors() ) {
					schedule.delete();
					addActionMessage( getTxt( "advisors.currentSchedule.notice.scheduleDeleted" ) );
				}
			}
		}
		catch( Exception e ) {
			setException( e );
			addJsonError( e );
		}
		return getResult();
	}

}
