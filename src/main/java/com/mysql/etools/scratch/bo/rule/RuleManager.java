/*
 * Keeps rules and running schedules and connects persistence to a ScheduleRunner. Rules are loaded
 * once into a map keyed by UUID and merged with imported Monitor definitions. Schedules come from
 * the database or from the Heat Chart category, are started through the runner and are cached for
 * lookup by id. Alarms read from persistence are paired with their server, and an alarm with no
 * fixed time is replaced by the live schedule's alarm.
 */
package com.mysql.etools.scratch.bo.rule;

import com.mysql.etools.scratch.bo.Cache;
import com.mysql.etools.scratch.bo.Manager;
import com.mysql.etools.scratch.bo.Server;
import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.RuleAlarm;
import com.mysql.etools.scratch.pom.RuleAlarms;
import com.mysql.etools.scratch.pom.RuleSchedule;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.monitors.AbstractExpressionParser;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.util.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RuleManager {

    /**
     * Filled lazily by loadRuleCache; importRule also adds newly created rules here.
     */
    private final Map<UUID, Rule> rules = new HashMap<UUID, Rule>();

    /**
     * Set at construction to a ListeningScheduleRunner built from the database's expression
     * parser. setScheduleRunner can replace it for later calls.
     */
    private ScheduleRunner runner;

    private final Cache<Schedule> schedules = new Cache<Schedule>();

    private final Persistence db;

    private final ResourceContainer rc;
    private final Manager manager;

    public RuleManager(Manager manager, ResourceContainer rc, Persistence db) {
        this.db = db;
        this.rc = rc;
        this.manager = manager;
        this.runner = getScheduleRunner();
    }

    public Schedule getSchedule(int id) {
        return this.schedules.get(id);
    }

    public void setScheduleRunner(ScheduleRunner runner) {
        this.runner = runner;
    }

    private ScheduleRunner getScheduleRunner() {
        AbstractExpressionParser parser = db.getExpressionParser(rc);
        return new ListeningScheduleRunner(manager, parser);
    }

    /**
     * Category names match without regard to case. Each rule is scheduled on the server, started
     * and cached. A RuntimeException for one rule is printed, and the remaining rules still run.
     */
    public void scheduleHeatChartRules(Server server) {
        Collection<RuleCategory> cats = db.getRuleCategories();
        for (RuleCategory category : cats) {
            if (category.getName().equalsIgnoreCase("Heat Chart")) {
                for (Rule rule : category.getRules()) {
                    try {
                        RuleSchedule rs = server.schedule(rule, null);
                        Schedule sch = this.runner.run(rs);
                        this.schedules.put(sch);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void loadRuleCache() {
        synchronized (rules) {
            // Any cached rule counts as loaded, so the database is read once; if it returns no
            // rules, the next call reads it again.
            if (rules.size() > 0) {
                return;
            }
            Collection<Rule> allRules = db.getRules();
            for (Rule rule : allRules) {
                this.rules.put(rule.getUuid(), rule);
            }
        }
    }

    public void loadAndRunSchedules() {
        ScheduleRunner runner = this.getScheduleRunner();
        Collection<Schedule> sch = this.runner.run(db.getRuleSchedules());
        this.schedules.putAll(sch);
    }

    public void importRules(List<Monitor> defs) {
        this.loadRuleCache();
        for (Monitor monitor : defs) {
            importRule(monitor);
        }
    }

    /**
     * An unknown UUID creates a persisted rule and caches it; a known UUID goes to the version
     * check below.
     */
    public void importRule(Monitor def) {
        this.loadRuleCache();
        Rule rule = rules.get(def.getUuid());
        if (rule == null) {
            rule = db.createRule(def);
            this.rules.put(rule.getUuid(), rule);
        } else {
            // Versions compare part by part, so 1.10 is newer than 1.9. Non-numeric text throws
            // NumberFormatException, and only a strictly newer version updates the rule.
            if (Version.compare(rule.getVersion(), def.getVersion()) < 0) {
                rule.updateFrom(def);
            }
        }
    }

    public Alarms getAlarms(AlarmFilter filter) {
        RuleAlarms ras = db.getAlarms(filter);

        Collection<Alarm> alarms = new ArrayList<Alarm>(ras.alarms.size());
        for (RuleAlarm alarm : ras.alarms) {
            // The alarm is replaced by the alarm of the cached schedule with the same id.
            // Schedule.evaluated writes its results into that alarm, so the returned alarm
            // reflects the latest evaluation.
            if (alarm.getFixedTime() == null) {
                Schedule s = getSchedule(alarm.getSchedule().getId());
                alarm = s.getAlarm();
            }
            Server server = getServerForAlarm(alarm);
            alarms.add(new Alarm(rc, server, alarm));
        }

        return new Alarms(ras.available, alarms);
    }

    private Server getServerForAlarm(RuleAlarm alarm) {
        int id = alarm.getSchedule().getInstance().getId();
        return manager.getServer(id);
    }

}
