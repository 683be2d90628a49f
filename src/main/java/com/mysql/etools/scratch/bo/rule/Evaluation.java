package com.mysql.etools.scratch.bo.rule;

import com.mysql.etools.scratch.bo.Server;
import com.mysql.etools.scratch.pom.RuleAlarm;
import com.mysql.etools.scratch.pom.RuleEvaluation;
import com.mysql.etools.util.StringFilter;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.util.Str;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents the latest evaluation of an Alarm, or the most severe evaluation of the Alarm,
 * depending on the useCurrent flag passed to the constructor.
 */
public class Evaluation {
  private final Str str;
  private final RuleAlarm alarm;
  private final RuleEvaluation evaluation;
  private final Server server;

  /* fields that depend on current_result as opposed to severe_result */
  private String description;
  private String advice;
  private String command;
  private String expression;
  private String info;
  private String copyright;

  /**
   * Create a new evaluation from the RuleAlarm's current result or the severe result
   * @param rc       the container used to get the Str
   * @param server The server to make substitutions on
   * @param alarm the parent Alarm
   * @param useCurrent if true use the current result , else the severe result
   * @param filter the filter to apply on user facing strings, such as server/user names
   */
  public Evaluation( ResourceContainer rc, Server server, RuleAlarm alarm, boolean useCurrent, StringFilter filter ) {
    this.str = rc.str();
    this.alarm = alarm;
    this.server = server;
    // Every derived value below comes from the result chosen here: level, timestamp and
    // substituted texts.
    this.evaluation = useCurrent ? alarm.getLastResult() : alarm.getSevereResult();
    setFieldsFromRule( filter );
  }

  /**
   * Package-private so that Alarm can reach the underlying RuleAlarm.
   */
  RuleAlarm getAlarm() {
    return alarm;
  }

  /**
   * The steps run in order: variables are substituted first, then %server.0 is replaced, and the
   * filter runs last. This way the filter also sees the inserted variable values and the server
   * name.
   */
  private void setFieldsFromRule( StringFilter filter ) {
    final Rule rule = alarm.getSchedule().getRule(); 
    final Map<String, String> vars = evaluation.getVariables();

    // Only the expression gets the raw variable values, with quotes left in place. It also skips
    // the server-name replacement and the filter.
    expression = str.substitute( rule.getExpression(), vars );

    final Map<String, String> dequotedVars = dequoteVariables( vars );

    description     = str.substitute( rule.getDescription(), dequotedVars );
    advice = str.substitute( rule.getAdvice(),      dequotedVars );
    command = str.substitute( rule.getCommand(),     dequotedVars );
    info = str.substitute( rule.getInfo(),        dequotedVars );

    description     = substituteServerName( description );
    advice = substituteServerName( advice );
    command = substituteServerName( command );
    info = substituteServerName( info );

    description     = filter.filter( description );
    advice = filter.filter( advice );
    command = filter.filter( command );
    info = filter.filter( info );
  }

  private Map<String, String> dequoteVariables( Map<String, String> vars ) {
    // Dequoting works on a copy, so the evaluation's own variable map keeps its quoted values.
    Map<String, String> deQuotedVars = new HashMap<String, String>( vars );
    for( Map.Entry<String, String> entry: deQuotedVars.entrySet() ) {
      String value = entry.getValue();
      value = str.dequote( value );
      entry.setValue( value );
    }
    return deQuotedVars;
  }

  private String substituteServerName( String msg ) {
    // Only the literal token "%server.0" is replaced.
    return str.replace( msg, "%server.0", getServer().getName() );
  }
  /**
   * @return the category of the rule
   */
  public RuleCategory getCategory() {
    return alarm.getSchedule().getRule().getCategory();
  }

  /**
   * @return true if there is a description
   */
  public boolean hasDescription() {
    return str.notNullOrEmpty( description );
  }

  /**
   * @return the description for the most severe result
   */
  public String getDescription() {
    return description;
  }

  /**
   * @return true if advice is available for the most severe result
   */
  public boolean hasAdvice() {
    return str.notNullOrEmpty( advice );
  }

  /**
   * @return advice for the most severe result
   */
  public String getAdvice() {
    return advice;
  }

  /**
   * @return the level of the  most severe result
   */
  public AlarmLevel getAlarmLevel() {
    return evaluation.getLevel();
  }

  /**
   * @return true if there is a command for the most severe result
   */
  public boolean hasCommand() {
    return str.notNullOrEmpty( command );
  }

  /**
   * @return the command associated with this severe result
   */
  public String getCommand() {
    return command;
  }


  /**
   * @return the rule
   */
  public Rule getRule() {
    return alarm.getSchedule().getRule();
  }

  /**
   * @return true if an substituted expression is available
   */
  public boolean hasExpression() {
    return str.notNullOrEmpty( expression );
  }

  /**
   * @return the substituted expression for this most severe result
   */
  public String getExpression() {
    return expression;
  }

  /**
   * @return true if there is a parasuted rule expression
   */
  public boolean hasMonitorExpression() {
    // Checks the unsubstituted rule expression, not the substituted one.
    return str.notNullOrEmpty( getRuleExpression() );
  }

  /**
   * @return the unsubstituted expression for this rule
   */
  public String getRuleExpression() {
    return getRule().getExpression();
  }


  /**
   * @return true if there is a info for the most severe result
   */
  public boolean hasInfo() {
    return str.notNullOrEmpty( info );
  }

  /**
   * @return the info for the most severe and latest result
   */
  public String getInfo() {
    return info;
  }

  /**
   * @return the time of the most severe and latest result
   */
  public Date getTimestamp() {
    return evaluation.getTime();
  }

  /**
   * @return true if there is a copyright
   */
  public boolean hasCopyright() {
    return str.notNullOrEmpty( copyright );
  }

  /**
   * @return the copyright for the alarm
   */
  public String getCopyright() {
    return copyright;
  }

  /**
   * @return the server that this alarm is about
   */
  public Server getServer() {
    return server;
  }
}
