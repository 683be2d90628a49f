/*
 * Base for expression evaluators: it holds the Str helper used for placeholder substitution and
 * declares the numeric, boolean and double evaluation methods that subclasses implement.
 */
package com.mysql.merlin.server.monitors;

import com.mysql.util.Str;

import java.util.Map;

public abstract class AbstractExpressionParser {
    protected final Str str;
    public AbstractExpressionParser(final Str str) {
        this.str = str;
    }

    /**
     * Delegates entirely to Str.substitute. AdvisorJob uses the result only for log and failure
     * messages, not for evaluation.
     */
    public String substitute(String expression, final Map<String, String> vars) {
        return str.substitute(expression, vars);
    }

    public abstract double getValue(String name, String rawExpression, Map<String, String> props);

    public abstract boolean evaluateBooleanExpression(String name, String rawExpression, Map<String, String> props);

    public abstract Double evaluateDoubleExpression(String name, String rawExpression, Map<String, String> props);
}
