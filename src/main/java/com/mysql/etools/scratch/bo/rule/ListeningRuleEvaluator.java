/*
 * Evaluates one rule schedule as data arrives. For each variable binding it registers a listener
 * on the bound instance and attribute, and every saved datum is stored under its variable name.
 * When every variable has a datum, their timestamps agree within a tolerance, the server is not
 * blacked out and the schedule interval has passed, the values are turned into expression strings.
 * Counters become deltas against the previous evaluation's values. The thresholds are then tried
 * through the parser, and the resulting level goes to the schedule. After each evaluation the
 * current values are copied to the previous ones and reset to null.
 */
package com.mysql.etools.scratch.bo.rule;

import com.mysql.etools.scratch.bo.Manager;
import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.AttributeListener;
import com.mysql.etools.scratch.pom.AttributeValue;
import com.mysql.etools.scratch.pom.DcSchedule;
import com.mysql.etools.scratch.pom.DoubleCounter;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.LongCounter;
import com.mysql.etools.scratch.pom.VariableBinding;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.monitors.AbstractExpressionParser;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class listen to the specific objects it needs to compute a rule and evaluates
 * the rule when all the pieces are available. Note all the pieces need to be where the
 * variable bindings for rule specify. If instances should be blacklised, using a listener
 * mechanism makes it impossible to miss values. The latest values are guaranteed to be captured.
 */
class ListeningRuleEvaluator {
  /**
   * Used by datumValueToString so that String values reach the parser as quoted literals and a
   * null becomes an empty quoted literal.
   */
  private final static String QUOTE = "\"";
  private final static String EMPTY_QUOTES = "\"\"";
  private final static Integer ZERO = 0; 
  private final Manager manager;
  private Schedule schedule;
  /**
   * Keyed by variable name; a null value means no datum has arrived since the last evaluation, and
   * consistent refuses to evaluate while any entry is null.
   */
  private final Map<String, AttributeValue> currentValues = new HashMap<String, AttributeValue>();
  /**
   * Values as they stood at the last evaluation, read by toDelta to turn counters into
   * differences.
   */
  private final Map<String, AttributeValue> previousValues = new HashMap<String, AttributeValue>();
  /**
   * Reused across evaluations; scanThresholds also writes each threshold's variable into it, and
   * the same map goes to the schedule as the result variables.
   */
  private final Map<String, String> expressionValues = new HashMap<String, String>();
  /**
   * Timestamp of the datum that triggered the last evaluation; it starts at 0, so the first
   * throttle check passes.
   */
  private long evalTimeMsec;
  private final AbstractExpressionParser parser;

  ListeningRuleEvaluator( Manager manager, Schedule schedule, AbstractExpressionParser parser ) {
    this.manager = manager;
    this.parser = parser;
    this.schedule = schedule;
    // The listener field is an instance initializer, so it is already set when this registers it.
    setVariableBindings();
  }

  private void setVariableBindings() {
    currentValues.clear();
    previousValues.clear();
    Collection<VariableBinding> vbs = schedule.getVariableBindings();
    for( VariableBinding vb: vbs ) {
      String name = vb.getVariable().getName();
      // Registers each variable as a key with no datum yet, so evaluation waits until every
      // variable has reported.
      currentValues.put( name, null );
      DcSchedule dcs = vb.getDcSchedule();
      InventoryObject instance = dcs.getInstance();
      instance.addAttributeListener( dcs.getAttribute(), listener );
    }
    // The null entries make toDelta take its first-time branch and yield zero for counters.
    previousValues.putAll( currentValues ); // This forces the prev to appear when there was no prev
  }

  private String getVariableName( InventoryObject instance, Attribute attr ) {
    Collection<VariableBinding> vbs = schedule.getVariableBindings();
    for( VariableBinding vb: vbs ) {
      String variable = vb.getVariable().getName();
      DcSchedule dcs = vb.getDcSchedule();
      // The first binding whose instance id matches and whose attribute name matches, ignoring
      // case, supplies the variable name.
      if( isScheduleFor( dcs, instance, attr ) ) {
        return variable;
      }
    }
    // Thrown when a datum matches no binding; it propagates out of the listener's saved call.
    throw new RuntimeException( "how did we get a collection that we didn't expect?" );
  }

  private boolean isScheduleFor( DcSchedule dcs, InventoryObject instance, Attribute attr ) {
    return dcs.getInstance().getId() == instance.getId() &&
           dcs.getAttribute().getName().equalsIgnoreCase( attr.getName() );
  }

  private void updateVariables( InventoryObject instance, AttributeValue attributeValue ) {
    Attribute attr = attributeValue.getAttribute();
    String name = getVariableName( instance, attr );
    // A later datum for the same variable overwrites an earlier one, so only the latest value is
    // evaluated.
    currentValues.put( name, attributeValue );
  }

  private boolean timeToEval() {
    // While the server is blacked out, data is still stored but never evaluated.
    if( schedule.getServer().isBlackedOut() ) return false;
    final long scheduleInterval = schedule.getFrequency().toMilliseconds();
    final int ONE_SECOND = 1000;
    // For intervals of one second or less, every consistent set of values is evaluated. Otherwise,
    // with an interval of 60000 and a last evaluation at 100000, a clock reading of 150000 gives
    // 50000, which is below 60000, so there is no evaluation yet.
    if( scheduleInterval <=  ONE_SECOND ) { // No throttling
      return true;
    }
    return  ( System.currentTimeMillis() - evalTimeMsec ) >= scheduleInterval;
  }

  private void evaluate( long datumTimestamp ) {
    final Collection<VariableBinding> vbs = schedule.getVariableBindings();

    for( VariableBinding vb: vbs ) {
      String name = vb.getVariable().getName();
      Class<?> vt = vb.getDcSchedule().getAttribute().getValueType();
      // evaluate is called only after consistent has passed, so every entry here is non-null.
      Object value = currentValues.get( name ).getValue();

      if( vt == LongCounter.class || vt == DoubleCounter.class ) {
        value = toDelta( name, (Number) value );
      }

      expressionValues.put( name, datumValueToString( value ) );
    }
    scanThresholds( expressionValues );
    // Order matters: the previous values must be saved before the current ones are cleared,
    // otherwise the next deltas would have nothing to subtract from.
    evalTimeMsec = datumTimestamp;
    previousValues.putAll( currentValues );
    nullifyCurrentValues();
  }

  /**
   * Returns zero when there is no previous value, and the previous value when only the current one
   * is null. A Long pair is subtracted as long and anything else as double. A negative difference
   * is replaced by the current value, so previous 100 and current 40 give 40 rather than -60. The
   * missing-value case is passed to log unless the manager is tolerant.
   */
  private Number toDelta( String name, Number curr ) {
    Number prev;
    AttributeValue prevDatum = previousValues.get( name );
    if( prevDatum != null ) {
      prev = (Number) prevDatum.getValue();
    } else {
      prev = null;
    }

    Number delta;
    if( curr == null || prev == null ) {
      delta = prev == null ? ZERO /* First time data, general boot strapping */ : prev /* MySQL restarted and counter reset */ ;
      String msg = new Date() + " Previous: " + prev + " Current: " + curr + " Delta: " + delta + " For: " + name;
      if( ! manager.tolerantDataCollection() ) {
        log( LogLevel.WARNING, msg );
      }
    } else {
      if( curr instanceof Long && prev instanceof Long ) {
        delta = new Long( curr.longValue() - prev.longValue() );
      } else {
        delta = new Double( curr.doubleValue() - prev.doubleValue() );
      }
      if( delta.doubleValue() < 0 ) {  // MySQL server reset sometime since previous Datum collected
        delta = curr;
      }
    }

    return delta;
  }

  /**
   * Returns true unconditionally, so processDatum never stops at this check.
   */
  private boolean warmedUp() {
    return true;
  }

  /**
   * Each timestamp is compared with the first one seen in map order, not with its neighbour. With
   * a tolerance of 1000, timestamps 0, 900 and 1800 fail, because 1800 minus 0 exceeds 1000.
   */
  private boolean consistent() {
    if( currentValues.containsValue( null ) ) return false;
    long tollerance = dataCollectionTolerance();
    Date previousDcTime = null;
    Collection<AttributeValue> values = currentValues.values();
    for( AttributeValue datum: values ) {
      Date dcTime = datum.getTimeStamp();
      if( previousDcTime == null ) {
        previousDcTime = dcTime;
        continue;
      }
      long difference  = previousDcTime.getTime() - dcTime.getTime();
      difference = Math.abs( difference );
      if( difference > tollerance ) return false;
    }
    return true;
  }

  private long dataCollectionTolerance() {
    try {
      // The tolerance is in milliseconds and defaults to 1000; an unparsable value prints its
      // stack trace and falls back to 1000.
      String tollStr = System.getProperty( "MERLIN_MONITOR_DC_TOLERANCE_MILLIS", "1000" );
      return Long.parseLong( tollStr );
    } catch( NumberFormatException e ) {
      e.printStackTrace();
      return 1000;
    }
  }

  /**
   * Prints each variable's value and timestamp to standard output, or null when no datum is held.
   */
  void dumpCurrentValues() {
    System.out.println( "CURRENT " + this );
    Set<Map.Entry<String, AttributeValue>> entries = currentValues.entrySet();
    for( Map.Entry<String, AttributeValue> entry: entries ) {
      AttributeValue datum = entry.getValue();
      if( datum != null ) {
        System.out.println( "    " + entry.getKey() + "=" + datum.getValue() + " @ " + datum.getTimeStamp() );
      } else {
        System.out.println( "    " + entry.getKey() + "= null" );
      }
    }
  }

  /**
   * toString delegates to the evaluator, so the listener prints as the evaluator it serves.
   */
  private final AttributeListener listener = new AttributeListener() {
    @Override
    public void saved( InventoryObject instance, AttributeValue attributeValue ) {
      processDatum( instance, attributeValue );
    }
    @Override
    public String toString() {
      return ListeningRuleEvaluator.this.toString();
    }
  };

  private void processDatum( InventoryObject instance, AttributeValue attributeValue ) {
    // While the schedule is disabled, data is dropped without being stored.
    if( ! schedule.isEnabled() ) return;
    updateVariables( instance, attributeValue );
    if( ! warmedUp() ) return;
    if( timeToEval() && consistent() ) {
      // The datum's own timestamp becomes evalTimeMsec, which timeToEval later compares with the
      // system clock.
      evaluate( attributeValue.getTimeStamp().getTime() );
    }
  }

  private void evaluationComplete( AlarmLevel level, Map<String, String> props ) {
    // Boolean.getBoolean is true only when the system property is set to "true".
    if( Boolean.getBoolean( "TODO" ) ) {  // todo - replace with logging
      System.out.println( this + ": " + level );
    }
    schedule.evaluated( level, props );
  }

  private void cancel() {
  }

  /**
   * Only the values are cleared; the keys stay, so every variable must report again before the
   * next evaluation.
   */
  private void nullifyCurrentValues() {
    Set<Map.Entry<String, AttributeValue>> entries = currentValues.entrySet();
    for( Map.Entry<String, AttributeValue> entry: entries ) {
      entry.setValue( null );
    }
  }

  public synchronized void deleted( Schedule sched ) {
    // A schedule matches by id or by equality.
    if( schedule.getId() == sched.getId() || schedule.equals( sched ) ) {
      cancel();
    }
  }

  /**
   * Thresholds are tried in collection order. Each one first puts its value into vars under its
   * variable name, and then the bare expression is evaluated with those vars. A result of exactly
   * 1 takes that threshold's level and stops the loop, and if nothing matches the level stays
   * SUCCESS. An exception from one threshold is reported as FAILURE and the loop goes on. A
   * RuntimeException or Error outside the inner try is reported as FAILURE and rethrown.
   */
  private void scanThresholds( Map<String, String> vars ) {
    String bareExpression = schedule.getRule().getExpression();
    String expression = bareExpression;
    try {
      Collection<RuleThreshold> thresholds = schedule.getRule().getThresholds();
      AlarmLevel level = AlarmLevel.SUCCESS;
      for( RuleThreshold threshold: thresholds ) {
        String value = threshold.getValue();
        String name = threshold.getVariableName();
        vars.put( name, value );
        // The substituted text is used only in log and failure messages; getValue receives the
        // bare expression and the vars.
        expression = parser.substitute( bareExpression, vars );
        try {
          double out = parser.getValue( schedule.getRule().getName(), bareExpression, vars );
          log( LogLevel.DEBUG, bareExpression + " = " + expression + " = " + out );
          final boolean expressionIsTrue = 1 == out;
          if( expressionIsTrue ) {
            level = threshold.getAlarmLevel();
            break;
          }
        } catch( Exception e ) {
          monitorFailed( expression, e, vars );
        }
      }
      evaluationComplete( level, vars );
    } catch( RuntimeException e ) {
      monitorFailed( expression, e, vars );
      throw e;
    } catch( Error e ) {
      monitorFailed( expression, e, vars );
      throw e;
    }
  }

  private void log( LogLevel level, String msg ) {
    if( Boolean.getBoolean( "TODO" ) ) {
      System.err.println( level + ": " + msg );
    }
  }

  private void monitorFailed( String expression, Throwable t, Map<String, String> props ) {
    String reason = t.getMessage();
    // Falls back to toString when the throwable has no message.
    if( reason == null ) reason = t.toString();
    log( LogLevel.ERROR, schedule.getRule() + ": " + expression );
    log( LogLevel.ERROR, reason );
    evaluationComplete( AlarmLevel.FAILURE, props );
  }

  /**
   * A null becomes two quote characters, a String is wrapped in quotes and anything else uses
   * toString; for example 42L gives 42 and abc gives "abc".
   */
  private String datumValueToString( Object value ) {
    final String stringValue;
    if( value == null ) {
      stringValue = EMPTY_QUOTES;
    } else if( value instanceof String ) {
      stringValue = QUOTE + value.toString() + QUOTE;
    } else {
      stringValue = value.toString();
    }
    return stringValue;
  }

  @Override
  public String toString() {
    return "eval: " + schedule.toString();
  }
}
