/*
 * Binds each rule expression variable to a data-collection schedule. It first finds the inventory
 * instance the variable refers to, relative to one server and its agent. It then asks the agent to
 * ensure that the variable's attribute is collected at a fixed frequency. The result is a
 * read-only collection of bindings, in variable order.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.DcSchedule;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.Type;
import com.mysql.etools.scratch.pom.VariableBinding;
import com.mysql.util.Interval;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

class VariableBinder {
    private final Server server;
    private final Interval frequency;

    public VariableBinder(Server server, Interval freq) {
        this.server = server;
        this.frequency = freq;
    }


    /**
     * When ignoreUnsupported is true, a variable whose instance does not support its attribute is
     * dropped; when false, it is still passed to the agent. Each binding pairs the variable with
     * the schedule the agent returns.
     */
    Collection<VariableBinding> bindCollections(Collection<ExpressionVariable> variables, boolean ignoreUnsupported) {
        Collection<VariableBinding> vbs = new LinkedList<VariableBinding>();
        DcSchedule dcs;
        Agent agent = server.getAgent();
        for (ExpressionVariable variable : variables) {
            InventoryObject instance = getVariableInstance(variable);
            Attribute attribute = variable.getAttribute();
            if (ignoreUnsupported && !instance.isSupported(attribute.getName()))
                continue;
            dcs = agent.ensureDataCollection(instance, attribute.getName(), frequency);
            vbs.add(new VariableBinding(variable, dcs));
        }
        return Collections.unmodifiableCollection(vbs);
    }

    /**
     * Attributes of the mysql server and agent types map straight to those instances. Any other
     * type is looked up as a named child of the agent's instance.
     */
    private InventoryObject getVariableInstance(ExpressionVariable variable) {
        Attribute attribute = variable.getAttribute();
        Type type = attribute.getType();
        InventoryObject instance;
        if (type.isEquivalentType("mysql", "server"))
            instance = server.getInstance();
        else if (type.isEquivalentType("mysql", "agent"))
            instance = server.getAgent().getInstance();
        else {
            String iName = variable.getInstanceName();
            // cpu instances are named "cpuN" in variables but "N" in the inventory
            if (type.isEquivalentType("os", "cpu") && iName.startsWith("cpu"))
                iName = iName.substring(3);
            instance = server.getAgent().getInstance().getChild(type, iName);
        }
        return instance;
    }
}
