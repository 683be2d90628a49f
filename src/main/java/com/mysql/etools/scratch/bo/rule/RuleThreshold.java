/*
 * Pairs an alarm level with a value that the evaluator binds to its variable name before testing
 * the rule expression.
 */
package com.mysql.etools.scratch.bo.rule;

public interface RuleThreshold {

    public AlarmLevel getAlarmLevel();

    public void setAlarmLevel(AlarmLevel alarmLevel);

    public String getVariableName();

    public String getValue();

    public void setValue(String value);

}
