/*
 * Starts a polling evaluator for each rule schedule. It resolves the server from the schedule's
 * instance id, wraps both in a Schedule, hands a PollingRuleEvaluator to the resource container's
 * thread pool and keeps the evaluator in the running set.
 */
package com.mysql.etools.scratch.bo.rule;

import com.mysql.etools.scratch.bo.Manager;
import com.mysql.etools.scratch.bo.Server;
import com.mysql.etools.scratch.pom.RuleSchedule;
import com.mysql.merlin.exception.NotImplementedException;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.monitors.AbstractExpressionParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PollingScheduleRunner implements ScheduleRunner {

    private final Manager manager;

    private final ResourceContainer rc;
    private final AbstractExpressionParser parser;
    /**
     * Evaluators started by this runner. The evaluator does not override equals, so each entry is
     * kept by identity.
     */
    private final Set<PollingRuleEvaluator> running = new HashSet<PollingRuleEvaluator>();

    public PollingScheduleRunner(Manager manager, ResourceContainer rc, AbstractExpressionParser parser) {
        this.manager = manager;
        this.rc = rc;
        this.parser = parser;
    }

    public void cancel(Schedule schedule) {
        throw new NotImplementedException(schedule);
    }

    /**
     * Returns Schedules in the same order as the input, one per RuleSchedule.
     */
    public Collection<Schedule> run(Collection<RuleSchedule> schedules) {
        List<Schedule> res = new ArrayList<Schedule>();
        for (RuleSchedule rs : schedules) {
            res.add(run(rs));
        }
        return res;
    }

    public Schedule run(RuleSchedule rs) {
        Server server = manager.getServer(rs.getInstance().getId());
        Schedule schedule = new Schedule(server, rs);
        PollingRuleEvaluator pre = new PollingRuleEvaluator(schedule, parser);
        pre.addToThreadPool(rc.threadPool());
        running.add(pre);
        return schedule;
    }

    public void shutdown() {
        throw new NotImplementedException();
    }

}
