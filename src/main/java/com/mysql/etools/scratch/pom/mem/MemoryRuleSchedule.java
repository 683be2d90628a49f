/*
 * Binds one rule to one inventory object, with a frequency, enabled and SNMP flags, email targets
 * and variable bindings, and owns the current alarm. On construction and on each resetResults it
 * creates a MemoryAlarm and registers it in the alarm map shared with MemoryPersistence, so
 * findAlarm can locate it by id. Ids come from a static counter.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.bo.EmailTarget;
import com.mysql.etools.scratch.bo.rule.Rule;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.RuleAlarm;
import com.mysql.etools.scratch.pom.RuleSchedule;
import com.mysql.etools.scratch.pom.VariableBinding;
import com.mysql.util.Interval;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

class MemoryRuleSchedule implements RuleSchedule {
    private static int nextId = 1;
    private final int id;
    private final Rule rule;
    private final InventoryObject instance;
    private Interval frequency;
    /**
     * Never null: the constructor and setTargets both turn a null argument into an empty array.
     */
    private EmailTarget[] emailTargets = new EmailTarget[0];
    private boolean enabled = true;
    private boolean snmpEnabled = false;
    private MemoryAlarm alarm;
    private final Collection<VariableBinding> variables;
    /**
     * The same map object as MemoryPersistence.alarms, handed in by scheduleRule.
     */
    private final Map<Integer,MemoryAlarm> persistenceAlarmCache;

    MemoryRuleSchedule(Rule rule, InventoryObject instance, Interval frequency, Collection<VariableBinding> variables, boolean snmpEnabled, EmailTarget[] targets, Map<Integer,MemoryAlarm> alarmCache) {
        this.id = nextId++;
        this.rule = rule;
        this.instance = instance;
        this.frequency = frequency;
        this.snmpEnabled = snmpEnabled;
        this.persistenceAlarmCache = alarmCache;
        if (targets != null)
            emailTargets = targets;
        this.variables = variables;
        // Runs after every field is assigned, because resetResults needs persistenceAlarmCache and
        // passes this schedule to the new alarm.
        resetResults();
    }
    public String toString() {
        return rule.getName()+"@"+instance.getName();
    }

    public Collection<VariableBinding> getVariableBindings() {
        return Collections.unmodifiableCollection(variables);
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * With no frequency of its own, the schedule follows the rule's current default, so later
     * changes to that default apply to it.
     */
    public Interval getEvalFrequency() {
        if (frequency == null)
            return rule.getDefaultFrequency();
        return frequency;
    }

    public int getId() {
        return id;
    }

    public Rule getRule() {
        return rule;
    }

    public InventoryObject getInstance() {
        return instance;
    }

    public boolean getSnmpEnabled() {
        return snmpEnabled;
    }

    public Collection<EmailTarget> getTargets() {
        return Collections.unmodifiableCollection(Arrays.asList(emailTargets));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSnmpEnabled(boolean enabled) {
        snmpEnabled = enabled;
    }

    /**
     * Passing null clears the targets instead of storing null.
     */
    public void setTargets(EmailTarget[] targets) {
        emailTargets = targets != null ? targets : new EmailTarget[0];
    }

    public void toggleEnabled() {
        enabled = !enabled;
    }

    public void setEvalFrequency(Interval freq) {
        frequency = freq;
    }

    public RuleAlarm getAlarm() {
        return alarm;
    }

    /**
     * Nothing here removes the earlier alarm from the shared map; only this schedule's current
     * alarm is replaced.
     */
    void resetResults() {
        alarm = new MemoryAlarm(this);
        persistenceAlarmCache.put(alarm.getId(), alarm);
    }
}
