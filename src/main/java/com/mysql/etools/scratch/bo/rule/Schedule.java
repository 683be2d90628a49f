/*
 * Business view of a persisted rule schedule bound to its server. It gives evaluators the rule,
 * frequency, enabled flag and variable bindings, and it folds each evaluation result into the
 * schedule's alarm.
 */
package com.mysql.etools.scratch.bo.rule;

import com.mysql.etools.scratch.bo.Cacheable;
import com.mysql.etools.scratch.bo.Server;
import com.mysql.etools.scratch.pom.RuleAlarm;
import com.mysql.etools.scratch.pom.RuleSchedule;
import com.mysql.etools.scratch.pom.VariableBinding;
import com.mysql.util.Interval;

import java.util.Collection;
import java.util.Map;

public class Schedule implements Cacheable {

    private final RuleSchedule schedule;
    private final Server server;

    Schedule(Server server, RuleSchedule ruleSchedule) {
        this.server = server;
        this.schedule = ruleSchedule;
    }

    RuleAlarm getAlarm() {
        return schedule.getAlarm();
    }

    Server getServer() {
        return server;
    }

    @Override
    public String toString() {
        return schedule.getRule().getName() + " on " + server.getName();
    }

    public int getId() {
        return schedule.getId();
    }

    /**
     * Uses the RuleSchedule's own text, while toString names the rule and the server.
     */
    public String getName() {
        return schedule.toString();
    }

    public Rule getRule() {
        return schedule.getRule();
    }

    public Interval getFrequency() {
        return schedule.getEvalFrequency();
    }

    public boolean isEnabled() {
        return schedule.getEnabled();
    }

    Collection<VariableBinding> getVariableBindings() {
        return schedule.getVariableBindings();
    }

    public AlarmLevel getSevereAlarmLevel() {
        return schedule.getAlarm().getSevereResult().getLevel();
    }

    public AlarmLevel getCurrentAlarmLevel() {
        return schedule.getAlarm().getLastResult().getLevel();
    }

    /**
     * Compares the new level with the severest level seen, to flag a new worst result, and with
     * the last result. The alarm is written only when the level changes, so a pass with the same
     * level as the last one leaves the alarm untouched.
     */
    void evaluated(AlarmLevel level, Map<String, String> variables) {
        boolean isMoreSevere = false;
        AlarmLevel severestLevel = getSevereAlarmLevel();
        if (level.isMoreSevereThan(severestLevel)) {
            isMoreSevere = true;
            if (level.isMoreSevereThan(AlarmLevel.SUCCESS) && Boolean.getBoolean("TODO")) {
                System.out.println(schedule + " TODO:  NOTIFY " + severestLevel
                        + " ==> " + level);
            }
        }

        AlarmLevel currentLevel = getCurrentAlarmLevel();
        if (level != currentLevel) {
            schedule.getAlarm().setResult(isMoreSevere, level, variables);
            if (Boolean.getBoolean("TODO")) {
                // TODO -- only generate SNMP traps:
                // - if this is the severest alarm among all threads
                // - if the alarm spec dictates it

                System.out.println(schedule + " TODO:  SNMP NOTIFY "
                        + currentLevel + " ==> " + level);
            }
        }
    }
}
