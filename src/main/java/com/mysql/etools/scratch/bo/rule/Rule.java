/*
 * Describes a monitoring rule: an expression over named variables, the thresholds that map its
 * result to alarm levels, and metadata that an imported Monitor definition can refresh.
 */
package com.mysql.etools.scratch.bo.rule;

import com.mysql.etools.scratch.bo.ExpressionVariable;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.util.Interval;

import java.util.Collection;
import java.util.UUID;

public interface Rule {

    public int getId();

    public String getName();

    /**
     * Key of the rule cache in RuleManager, matched against an imported definition's UUID.
     */
    public UUID getUuid();

    public RuleCategory getCategory();

    /**
     * The polling evaluator tries these in collection order; the first whose expression evaluates
     * to 1.0 sets the alarm level.
     */
    public Collection<RuleThreshold> getThresholds();

    public Collection<ExpressionVariable> getVariables();

    public boolean isCertified();

    public String getCopyright();

    public String getVersion();

    public String getExpression();

    public String getDescription();

    public String getAdvice();

    public String getCommand();

    public String getInfo();

    public Interval getDefaultFrequency();

    public void updateFrom(Monitor def);

    public void setExpression(String expression);

    public void setDescription(String description);

    public void setAdvice(String advice);

    public void setCommand(String command);

    public void setInfo(String info);

    public void setDefaultFrequency(Interval frequency);

}
