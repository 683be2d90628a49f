package com.mysql.merlin.server.graph;

import org.nfunk.jep.JEP;

/**
 * 
 * A thin wrapper that implements IGraphExpressionParser on top of an
 * embedded org.nfunk.jep.JEP.
 *
 */
// package-access only
class SmartJepExpressionParser implements IGraphExpressionParser {

    private JEP jep;
    private String expression;

    /**
     * Must run before any other method; jep is null until then.
     */
    public void init() {
        jep = new JEP();
        jep.initFunTab();
        clear();
        // Names not added before parsing are accepted rather than reported as errors.
        jep.setAllowUndeclared(true);
    }

    public void clear() {
        // Drops every variable and keeps only the standard constants. The parsed expression
        // still refers to the old variables, so the next expression is parsed again.
        jep.initSymTab();
        jep.addStandardConstants();
        expression = null;
    }

    public void addVariable(String name, Object value) {
        jep.addVariable(name, value);
    }

    public double getValue() {
        return jep.getValue();
    }

    public boolean hasError() {
        return jep.hasError();
    }

    public void parseExpression(String exp) {
        // re-parse only if the expression changed or the last parse failed
        if (hasError() || !exp.equals(expression)) {
            expression = exp;
            jep.parseExpression(expression);
        }
    }

}
