/*
 * Starts listening evaluators for rule schedules. Each RuleSchedule is resolved to a Server
 * through the manager by its instance id and wrapped in a Schedule. A ListeningRuleEvaluator is
 * then created, and its constructor attaches the listeners itself. cancel and shutdown throw
 * NotImplementedException.
 */
package com.mysql.etools.scratch.bo.rule;

import com.mysql.etools.scratch.bo.Manager;
import com.mysql.etools.scratch.bo.Server;
import com.mysql.etools.scratch.pom.RuleSchedule;
import com.mysql.merlin.exception.NotImplementedException;
import com.mysql.merlin.server.monitors.AbstractExpressionParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListeningScheduleRunner implements ScheduleRunner {
  /**
   * Holds references to the created evaluators; ListeningRuleEvaluator does not override equals,
   * so each instance is a distinct entry.
   */
  private final Set<ListeningRuleEvaluator> running = new HashSet<ListeningRuleEvaluator>();
  private final Manager manager;
  private AbstractExpressionParser parser;

  public ListeningScheduleRunner( Manager manager, AbstractExpressionParser parser ) {
    this.manager = manager;
    this.parser = parser;
  }
  
  public void cancel( Schedule schedule ) {
    throw new NotImplementedException(schedule);
  }

  /**
   * Returns the schedules in input order, with one new evaluator for each input, duplicates
   * included.
   */
  public Collection<Schedule> run( Collection<RuleSchedule> schedules ) {
    List<Schedule> res = new ArrayList<Schedule>();
    for( RuleSchedule rs : schedules ) {
      res.add(run(rs));
    }
    return res;
  }
  
  public Schedule run( RuleSchedule rs ) {
    Server server = manager.getServer( rs.getInstance().getId() );
    Schedule schedule = new Schedule(server, rs);
    // Constructing the evaluator registers its listeners, so evaluation can begin as soon as bound
    // data is saved.
    running.add(new ListeningRuleEvaluator(manager, schedule, parser));
    return schedule;
  }
  
  public void shutdown() {
    throw new NotImplementedException();
  }
  
}
