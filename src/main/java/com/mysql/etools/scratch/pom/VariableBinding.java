package com.mysql.etools.scratch.pom;

import com.mysql.etools.scratch.bo.ExpressionVariable;

/**
 * Associates an ExpressionVariable with a DcSchedule.
 *
 * This allows a separation between an Expression and actual data collection,
 * along with a separation between an Expression and SimpleEvaluator.
 *
 * Users are hooking signals to expressions.  users are not hooking a DC feed
 * to an Expression or SimpleEvaluator.
 *
 * TODO this should be an interface
 * TODO this should have a single ctor which creates a DcSchedule
 */
public class VariableBinding {
    /**
     * Set only in the constructors; there are no setters.
     */
    private ExpressionVariable variable;
    private DcSchedule dcSchedule;

    public VariableBinding(ExpressionVariable variable, DcSchedule dcSchedule) {
        this.variable = variable;
        this.dcSchedule = dcSchedule;
    }

    /**
     * Leaves both fields null, so both getters return null. Being private, it is reachable only
     * from this class or by reflection.
     */
    private VariableBinding () {
        variable = null;
        dcSchedule = null;
    }

    public DcSchedule getDcSchedule() {
        return dcSchedule;
    }

    public ExpressionVariable getVariable() {
        return variable;
    }
}
