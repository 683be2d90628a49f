/*
 * Holds one rule, copied from a Monitor definition. The constructor and updateFrom copy the
 * descriptive fields, move the rule into the category named by the monitor, and rebuild its
 * variables. Frequency and thresholds are copied from the monitor only until setDefaultFrequency
 * marks the rule dirty. Ids come from a static counter.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.bo.ExpressionVariable;
import com.mysql.etools.scratch.bo.rule.Rule;
import com.mysql.etools.scratch.bo.rule.RuleThreshold;
import com.mysql.merlin.server.monitors.dao.Collect;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.Threshold;
import com.mysql.merlin.util.common.CollectionUtils;
import com.mysql.util.Interval;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

class MemoryRule implements Rule {
    /**
     * Shared by every MemoryRule in the JVM, so ids keep rising across separate MemoryPersistence
     * stores.
     */
    private static int nextId = 1;
    private final int id = nextId++;
    private UUID uuid;
    private boolean certified;
    private String version;
    private String name;
    private String expression;
    private String description;
    private String advice;
    private String command;
    private String info;
    private String copyright;
    private MemoryRuleCategory category;
    private Interval defaultFrequency;
    private Set<ExpressionVariable> variables;
    private Set<RuleThreshold> thresholds;
    private final MemoryPersistence db;
    /**
     * Only setDefaultFrequency sets this; while it is true, updateFrom keeps the local frequency
     * and thresholds.
     */
    private boolean dirty;

    MemoryRule(Monitor monitor, MemoryPersistence db) {
        this.db = db;
        updateFrom(monitor);
        // The first copy from the monitor does not count as a local change, so a new rule starts
        // clean.
        dirty = false;
    }
    public void updateFrom(Monitor monitor) {
        uuid = monitor.getUuid();
        certified = monitor.isCertified();
        version = monitor.getVersion();
        name = monitor.getName();
        expression = monitor.getExpression();
        description = monitor.getDescription();
        advice = monitor.getAdvice();
        command = monitor.getCommand();
        info = monitor.getInfo();
        copyright = monitor.getCopyright();
        // The rule leaves its old category before joining the new one, so it sits in exactly one;
        // on the first call category is still null.
        if (category != null)
            category.rules.remove(this);
        // Requires the monitor to have a category; a null one throws NullPointerException here.
        category = db.ensureRuleCategory(monitor.getCategory().getName());
        category.rules.add(this);
        // Variables are rebuilt on every update, whatever dirty is.
        translateCollectables(monitor);
        // once the frequency has been set locally, keep frequency and thresholds
        if (!dirty) {
            defaultFrequency = new Interval(monitor.getDefaultFrequency());
            translateThresholds(monitor);
        }
    }


    /**
     * Replaces the whole set, so edits made through setters on earlier MemoryThreshold objects are
     * lost when this runs.
     */
    private void translateThresholds(Monitor monitor) {
        thresholds = new HashSet();
        Threshold[] thresholdList = monitor.getThresholdsList();
        for (Threshold threshold : thresholdList) {
            RuleThreshold memoryThreshold = new MemoryThreshold(threshold);
            thresholds.add(memoryThreshold);
        }
    }

    private void translateCollectables(Monitor monitor) {
        variables = new HashSet();
        Collect[] collectList = monitor.getCollectList();
        for (Collect collect : collectList) {
            // Each Collect becomes its own variable object holding a reference to this store.
            variables.add(new MemoryExpressionVariable(collect, db));
        }
    }


    public Interval getDefaultFrequency() {
        return defaultFrequency;
    }

    public void setDefaultFrequency(Interval freq) {
        dirty = true;
        defaultFrequency = freq;
    }

    public String getAdvice() {
        return advice;
    }

    public MemoryRuleCategory getCategory() {
        return category;
    }

    public Collection<ExpressionVariable> getVariables() {
        return Collections.unmodifiableCollection(variables);
    }

    public String getCommand() {
        return command;
    }

    public String getCopyright() {
        return isCertified() ? copyright : "";
    }

    public String getDescription() {
        return description;
    }

    public String getExpression() {
        return expression;
    }

    public int getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public String getName() {
        return name;
    }

    public Collection<RuleThreshold> getThresholds() {
        return CollectionUtils.unmodifiableSuperCollection(RuleThreshold.class, thresholds);
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getVersion() {
        return version;
    }

    public boolean isCertified() {
        return certified;
    }

    public void setAdvice(String adv) {
        advice = adv;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setExpression(String exp) {
        expression = exp;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
