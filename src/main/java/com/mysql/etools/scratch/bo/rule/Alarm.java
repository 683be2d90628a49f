/*
 * Each alarm wraps an Evaluation built from its RuleAlarm's severe result, with a pass-through
 * string filter, and most getters delegate to that snapshot. The getters named Current read the
 * RuleAlarm's last result directly instead. setResult first updates the RuleAlarm and then
 * rebuilds the evaluation, so the substituted texts follow the new result.
 */
package com.mysql.etools.scratch.bo.rule;

import com.mysql.etools.scratch.bo.Server;
import com.mysql.etools.scratch.bo.User;
import com.mysql.etools.scratch.pom.RuleAlarm;
import com.mysql.etools.util.PassThruFilter;
import com.mysql.merlin.server.ResourceContainer;

import java.util.Date;
import java.util.Map;

public class Alarm   {
  /**
   * Not final because setResult replaces it after every new result.
   */
  private       Evaluation evaluation;
  private final ResourceContainer rc;

  public Alarm( ResourceContainer rc, Server server, RuleAlarm alarm ) {
    // The false flag selects the severe result rather than the last one.
    evaluation =  new Evaluation( rc, server, alarm, false, PassThruFilter.instance );
    this.rc = rc;
  }

  public void close( User who, String notes ) {
    getRuleAlarm().close( who, notes );
  }

  public void setResult( boolean alarm, AlarmLevel level, Map<String, String> vars ) {
    final RuleAlarm ra = getRuleAlarm();
    ra.setResult( alarm, level, vars );
    // Evaluation computes its substituted strings once, in its constructor, so without this
    // rebuild the expression, advice, command and info would stay stale.
    evaluation = new Evaluation( rc, getServer(), ra, false, PassThruFilter.instance );
  }

  private RuleAlarm getRuleAlarm() {
    return evaluation.getAlarm();
  }

  public Date getSevereAlarmTime() {
    return evaluation.getTimestamp();
  }

  public Date getCurrentAlarmTime() {
    // Reads the RuleAlarm's last result, while getSevereAlarmTime reads the severe result held by
    // the evaluation.
    return evaluation.getAlarm().getLastResult().getTime();
  }

  public User getFixedBy() {
    return evaluation.getAlarm().getFixer();
  }


  public int getId() {
    return evaluation.getAlarm().getId();
  }

  public AlarmLevel getSevereAlarmLevel() {
    return evaluation.getAlarmLevel();
  }

  public AlarmLevel getCurrentAlarmLevel() {
    return evaluation.getAlarm().getLastResult().getLevel();
  }

  public Date getFixedTime() {
    return evaluation.getAlarm().getFixedTime();
  }

  public boolean isOpen() {
    // An alarm counts as open exactly while its fixed time is null.
    return getFixedTime() == null;
  }

  public String getNotes() {
    return evaluation.getAlarm().getNotes();
  }

  public String getExpression() {
    return evaluation.getExpression();
  }

  public String getAdvice() {
    return evaluation.getAdvice();
  }

  public String getCommand() {
    return evaluation.getCommand();
  }

  public String getInfo() {
    return evaluation.getInfo();
  }

  public Rule getRule() {
    return evaluation.getRule();
  }

  public String getRuleExpression() {
    return evaluation.getRuleExpression();
  }

  public Server getServer() {
    return evaluation.getServer();
  }

}
