/*
 * Keeps one alarm raised by a rule schedule. Every evaluation outcome is recorded as a
 * HibEvaluationResult in an ordered history. The latest outcome is exposed as the last result, and
 * any outcome flagged as alarming also becomes the severe result. Changes made through setResult
 * and close are reported to the owning HibRuleSchedule through updateAlarm or alarmClosed. The
 * package-private getters and setters and the no-arg constructor give a persistence layer direct
 * field access, and setHistory also rebuilds the transient current result from a loaded history.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.bo.EmailTarget;
import com.mysql.etools.scratch.bo.User;
import com.mysql.etools.scratch.bo.rule.AlarmLevel;
import com.mysql.etools.scratch.pom.RuleAlarm;
import com.mysql.etools.scratch.pom.RuleEvaluation;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * @see RuleAlarm
 */
class HibAlarm implements RuleAlarm {
    
    private int id;
    private HibRuleSchedule schedule;
    private HibEvaluationResult severeResult;
    /**
     * Insertion-ordered, so iterating it yields results in the order setResultNoSave added them.
     */
    private Set<HibEvaluationResult> history = new LinkedHashSet<HibEvaluationResult>();
    /**
     * Not persisted; setHistory restores it from a loaded history, and setResultNoSave sets it for
     * a new result.
     */
    private transient HibEvaluationResult currentResult;
    private String emailTarget;
    private Long fixedTimeMs;
    private User fixer;
    private String notes;
    
    HibAlarm() { }//constructor
    
    HibAlarm(HibRuleSchedule schedule) {
        this.schedule = schedule;
        Map<String, String> map = Collections.emptyMap();
        // Seeds the history with an UNKNOWN result marked as alarming, so a new alarm starts with
        // both a last result and a severe result.
        setResultNoSave(true, AlarmLevel.UNKNOWN, map);
        Collection<EmailTarget> targets = schedule.getTargets();
        // Appends every target's recipients followed by "; ", so targets "a@x" and "b@y" give
        // "a@x; b@y; ". With no targets, emailTarget stays null.
        for (EmailTarget target : targets) {
            emailTarget = (emailTarget == null ? "" : emailTarget) + target.getRecipients() + "; ";
        }//for
    }//constructor
    
    /**
     * The close time, user and notes are stored before the schedule is told, so the schedule sees
     * a fully closed alarm.
     */
    public void close(User who, String closeNotes) {
        fixedTimeMs = System.currentTimeMillis();
        fixer = who;
        notes = closeNotes;
        schedule.alarmClosed();
    }//close
    
    public String getEmailTarget() { return this.emailTarget; }
    
    public Date getFixedTime() {
        return fixedTimeMs != null ? new Date(fixedTimeMs) : null;
    }//getFixedTime
    
    public User getFixer() {
        return this.fixer;
    }//getFixer
    
    public int getId() {
        return this.id;
    }//getId
    
    public RuleEvaluation getLastResult() {
        return currentResult;
    }//getLastResult

    public void setResult(boolean doAlarm, AlarmLevel level, Map<String, String> vars) {
        // Unlike the constructor, which only records the result, this also passes the alarm to the
        // schedule's updateAlarm.
        setResultNoSave(doAlarm, level, vars);
        schedule.updateAlarm(this);
    }//setResult
    
    private void setResultNoSave(boolean doAlarm, AlarmLevel level, Map<String, String> vars) {
        currentResult = new HibEvaluationResult(level, vars);
        history.add(currentResult);
        if (doAlarm) {
            severeResult = currentResult;
        }//if
    }//setResultNoSave
    
    public String getNotes() {
        return notes;
    }//getNotes
    
    public HibRuleSchedule getSchedule() {
        return schedule;
    }//getSchedule
    
    public HibEvaluationResult getSevereResult() {
        return severeResult;
    }//getSevereResult
    
    void setSevereResult(HibEvaluationResult result) {
        this.severeResult = result;
    }//setSevereResult
    
    Long getFixedTimeMs() {
        return fixedTimeMs;
    }//getFixedTimeMs
    
    void setFixedTimeMs(Long fixedTimeMs) {
        this.fixedTimeMs = fixedTimeMs;
    }//setFixedTimeMs
    
    void setEmailTarget(String emailTarget) {
        this.emailTarget = emailTarget;
    }//setEmailTarget
    
    void setFixer(User fixer) {
        this.fixer = fixer;
    }//setFixer
    
    void setId(int id) {
        this.id = id;
    }//setId
    
    void setNotes(String notes) {
        this.notes = notes;
    }//setNotes
    
    void setSchedule(HibRuleSchedule schedule) {
        this.schedule = schedule;
    }//setSchedule
    
    Set<HibEvaluationResult> getHistory() {
        return history;
    }//getHistory
    
    void setHistory(Set<HibEvaluationResult> history) {
        this.history = history;
        // Leaves currentResult as the last element the set's iterator returns. An empty set leaves
        // currentResult unchanged, which is null on an instance made with the no-arg constructor.
        for (HibEvaluationResult result : history) {
            this.currentResult = result;
        }//for
    }//setHistory
    
}//HibAlarm
