/*
 * Bundles a rule, the server it runs against, email targets, a check interval and an SNMP flag
 * into one object that a persistence layer can turn into a rule schedule. bindCollections turns
 * the rule's variables into data-collection bindings for this server at the stored interval.
 * Server.schedule builds one with no targets and SNMP off.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.bo.rule.Rule;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.VariableBinding;
import com.mysql.util.Interval;

import java.util.Collection;

/**
 * This class represents the mapping between a server instance and a rule.
 */
public class RuleScheduleBuilder {
    private Rule rule;
    private Server server;
    private EmailTarget targets[];
    private Interval interval;
    private boolean snmpEnabled;

    public RuleScheduleBuilder(Rule rule, Server server, EmailTarget[] targets, Interval interval, boolean snmpEnabled) {
        this.rule = rule;
        this.server = server;
        this.targets = targets;
        this.interval = interval;
        this.snmpEnabled = snmpEnabled;
    }

    /**
     * Builds a new VariableBinder from the current server and interval on every call, so setter
     * calls made earlier change which collections are ensured. Passing false binds every variable,
     * even when its instance does not support the attribute.
     */
    public Collection<VariableBinding> bindCollections() {
        Collection<ExpressionVariable> variables = rule.getVariables();
        VariableBinder vb = new VariableBinder(server,interval);
        return vb.bindCollections(variables,false);
    }

    public Interval getInterval() {
        return interval;
    }

    public void setInterval(Interval interval) {
        this.interval = interval;
    }

    public Rule getRule() {
        return rule;
    }

    public void setRule(Rule rule) {
        this.rule = rule;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public boolean isSnmpEnabled() {
        return snmpEnabled;
    }

    public void setSnmpEnabled(boolean snmpEnabled) {
        this.snmpEnabled = snmpEnabled;
    }

    public EmailTarget[] getTargets() {
        return targets;
    }

    public void setTargets(EmailTarget[] targets) {
        this.targets = targets;
    }

    /**
     * Delegates to the server, so a server must have been set.
     */
    public InventoryObject getInstance() {
        return server.getInstance();
    }
}
