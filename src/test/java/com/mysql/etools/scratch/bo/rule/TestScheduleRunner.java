/*
 * Test runner that builds Schedule objects without evaluating them and lets tests push results
 * through the package-private evaluated method. cancel, shutdown and the collection form of run
 * throw NotImplementedException.
 */
package com.mysql.etools.scratch.bo.rule;

import com.mysql.etools.scratch.bo.Manager;
import com.mysql.etools.scratch.bo.Server;
import com.mysql.etools.scratch.pom.RuleSchedule;
import com.mysql.merlin.exception.NotImplementedException;

import java.util.Collection;
import java.util.Map;

/**
 * Does *not* actually run any rules; just converts pojo to bo.
 */
public class TestScheduleRunner implements ScheduleRunner {

    private final Manager manager;

    public TestScheduleRunner(Manager manager) {
        this.manager =  manager;
    }

    public void cancel(Schedule rs) {
        throw new NotImplementedException(rs);
    }

    public Collection<Schedule> run(Collection<RuleSchedule> rs) {
        throw new NotImplementedException(rs);
    }

    /**
     * Looks up the server by the schedule's instance id, as the polling runner does, but starts
     * nothing.
     */
    public Schedule run(RuleSchedule rs) {
        Server server = manager.getServer(rs.getInstance().getId());
        return new Schedule(server, rs);
    }

    public void shutdown() {
        throw new NotImplementedException();
    }

    public void evaluated(Schedule s, AlarmLevel level, Map<String, String> props) {
        s.evaluated(level, props);
    }

}
