/*
 * Copies one Threshold from a monitor definition, turning its alarm level into an AlarmLevel by
 * name and keeping its value and variable name. Level and value can be edited later, but the
 * variable name stays fixed.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.bo.rule.AlarmLevel;
import com.mysql.etools.scratch.bo.rule.RuleThreshold;
import com.mysql.merlin.server.monitors.dao.Threshold;

class MemoryThreshold implements RuleThreshold {
    private AlarmLevel alarmLevel;
    private String value;
    private final String variable;

    MemoryThreshold(Threshold threshold) {
        // Requires the threshold to have an alarm level; a null one throws NullPointerException.
        String levelName = threshold.getAlarmLevel().getLevelName();
        alarmLevel = AlarmLevel.forName(levelName);
        value = threshold.getValue();
        variable = threshold.getVariableName();
    }

    public AlarmLevel getAlarmLevel() {
        return alarmLevel;
    }

    public String getValue() {
        return value;
    }

    public String getVariableName() {
        return variable;
    }

    public void setAlarmLevel(AlarmLevel level) {
        alarmLevel = level;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
