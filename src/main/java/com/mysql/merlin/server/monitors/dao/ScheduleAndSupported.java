/*
 * Pairs a Schedule with its MonitorSupported value so that an update can return both as one
 * serializable result; both are set once in the constructor and only read afterwards.
 */
package com.mysql.merlin.server.monitors.dao;

import java.io.Serializable;

public class ScheduleAndSupported implements Serializable {
  
  private static final long serialVersionUID = 1L;
  private Schedule schedule;
  private MonitorSupported monitorSupported;

  public ScheduleAndSupported(Schedule schedule, MonitorSupported monitorSupported) {
    this.schedule = schedule;
    this.monitorSupported = monitorSupported;
  }

  public Schedule getSchedule() {
    return schedule;
  }

  public MonitorSupported getMonitorSupported() {
    return monitorSupported;
  }
}
