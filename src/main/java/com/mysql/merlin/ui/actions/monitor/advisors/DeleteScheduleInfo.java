/*
 * Builds the JSON for a delete-schedule confirmation. With a non-empty id array it echoes the ids
 * under scheduleIds. Otherwise it looks up the single schedule and puts its rule name and server
 * name in the schedule object. A MonitorException from that lookup becomes a no-schedule-selected
 * error, and other exceptions go to the outer catch.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.MonitorException;
import com.mysql.merlin.server.monitors.dao.Schedule;
import com.mysql.merlin.ui.actions.BaseJSONAction;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteScheduleInfo extends BaseJSONAction {
	private static final long	serialVersionUID	= 1L;

	public DeleteScheduleInfo() {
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
			JSONObject scheduleObject = new JSONObject();
			// The schedule object is added first, so the reply carries it even when it stays
			// empty, as in the array case or after an error.
			jsonContainer.put( "schedule", scheduleObject );
			if( scheduleIds != null && scheduleIds.length > 0 ) {
				JSONArray submittedScheduleIds = new JSONArray();
				jsonContainer.put( "scheduleIds", submittedScheduleIds );
				for( int tempScheduleId : scheduleIds ) {
					submittedScheduleIds.put( tempScheduleId );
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
					scheduleObject.put( "ruleName", schedule.getMonitor().getName() );
					scheduleObject.put( "serverName", schedule.getServer().getServerName() );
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
