package com.mysql.merlin.server.monitors.ui;

import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.Schedule;

/**
 * A monitor as shown for one server, with the schedule it runs on there; the schedule stays null
 * when the monitor is not scheduled on that server.
 */
public class MonitorDetail {
	private final Monitor monitor;
	private Schedule schedule;

	public MonitorDetail(Monitor monitor) {
		this.monitor = monitor;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}
}
