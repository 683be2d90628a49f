/*
 * Keeps one alarm for an in-memory rule schedule: a history of evaluation results, the most recent
 * severe one, the joined email recipients, and who closed it, when and why. The constructor seeds
 * the history with an UNKNOWN result marked severe. setResult appends each later result and
 * replaces the severe one only when doAlarm is true. close records the fix and asks the schedule
 * to reset its results.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.bo.EmailTarget;
import com.mysql.etools.scratch.bo.User;
import com.mysql.etools.scratch.bo.rule.AlarmLevel;
import com.mysql.etools.scratch.pom.RuleAlarm;
import com.mysql.etools.scratch.pom.RuleSchedule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

class MemoryAlarm implements RuleAlarm {

    /**
     * Shared by every alarm; each constructor takes the current value and then increments it, so
     * ids run 1, 2, 3 in creation order.
     */
    private static int nextId = 1;
    private final int id;
    private final MemoryRuleSchedule schedule;
    private MemoryEvaluationResult severeResult;
    private List<MemoryEvaluationResult> history = new ArrayList<MemoryEvaluationResult>();
    private String emailTarget;
    private Date fixedTime;
    private User fixer;
    private String notes;


    MemoryAlarm(MemoryRuleSchedule schedule) {
        this.id = MemoryAlarm.nextId++;
        this.schedule = schedule;
        // Seeding the history keeps it non-empty, which getLastResult relies on.
        setResult(true, AlarmLevel.UNKNOWN, Collections.<String, String> emptyMap());
        Collection<EmailTarget> targets = schedule.getTargets();
        for (EmailTarget target : targets) {
            // Recipients are joined with a trailing separator: targets with recipients a and b
            // give "a; b; ". With no targets the field stays null.
            this.emailTarget = (this.emailTarget == null ? "" : this.emailTarget) + target.getRecipients() + "; ";
        }
    }

    public void close(User who, String closeNotes) {
        this.fixedTime = new Date();
        this.fixer = who;
        this.notes = closeNotes;
        this.schedule.resetResults();
    }

    public String getEmailTarget() {
        return emailTarget;
    }

    public Date getFixedTime() {
        return fixedTime;
    }

    public User getFixer() {
        return fixer;
    }

    public int getId() {
        return id;
    }

    public String getNotes() {
        return notes;
    }

    public RuleSchedule getSchedule() {
        return schedule;
    }

    public MemoryEvaluationResult getSevereResult() {
        return severeResult;
    }

    public MemoryEvaluationResult getLastResult() {
        // Returns the newest entry, because setResult appends at the end.
        return history.get(history.size() - 1);
    }

    public void setResult(boolean doAlarm, AlarmLevel level, Map<String, String> vars) {
        MemoryEvaluationResult result = new MemoryEvaluationResult(level, vars);
        this.history.add(result);
        if (doAlarm) {
            this.severeResult = result;
        }
    }
}
