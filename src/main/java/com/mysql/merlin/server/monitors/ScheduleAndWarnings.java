package com.mysql.merlin.server.monitors;

import com.mysql.merlin.server.monitors.dao.Schedule;

/**
 * Data object that returns a Schedule and any Exceptions that may have occurred
 * during an attempt to either schedule or reschedule.
 */
public class ScheduleAndWarnings {
	public Schedule schedule;
	public Exception[] exceptions;

	public ScheduleAndWarnings(Schedule schedule, Exception[] exceptions) {
		this.schedule = schedule;
		this.exceptions = exceptions;
	}
}
