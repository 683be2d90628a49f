/*
 * Contract for turning persisted RuleSchedule records into Schedule objects and starting their
 * evaluation, with cancel and shutdown.
 */
package com.mysql.etools.scratch.bo.rule;

import com.mysql.etools.scratch.pom.RuleSchedule;

import java.util.Collection;

public interface ScheduleRunner {

    public Collection<Schedule> run(Collection<RuleSchedule> schedules);

    public Schedule run(RuleSchedule rs);

    public void cancel(Schedule schedule);

    public void shutdown();

}
