/*
 * Evaluates monitor expressions with a single JEP instance that keeps both the parsed expression
 * and its variables between calls. Each call first loads the given variables, then reparses only
 * when the raw expression differs from the last one parsed, so one call can change the expression
 * used by later calls. getValue accepts only results of exactly 1.0 or 0.0.
 */
package com.mysql.merlin.server.monitors;

import com.mysql.util.Str;

import java.util.Map;

import org.nfunk.jep.JEP;

public class JepExpressionParser extends AbstractExpressionParser {

    private String expression;
    private JEP jep = new JEP();

    /**
     * Create a JEP expression evaluator for the given expression.
     *
     * @param keys variables that will be in expressions
     */
    public JepExpressionParser(final String expression, final String[] keys, final Str str) {
        super(str);
        // Declares each key with 0.0 before the first parse.
        for (int i = 0; i < keys.length; i++) {
            this.jep.addVariable(keys[i], 0.0);
        }
        this.jep.parseExpression(expression);

        this.expression = expression;
    }

    /**
     * Evaluates the stored expression rather than rawExpression, which only appears in the error
     * message. Any other result, such as 2.5, raises MonitorException carrying JEP's trimmed error
     * info.
     */
    @Override
    public double getValue(final String monitor, final String rawExpression, final Map<String, String> props) {
        final double out = evaluateDoubleExpression(monitor, this.expression, props);
        if (!(1.0 == out || 0.0 == out)) {
            final String err = this.jep.getErrorInfo().trim();
            throw new MonitorException(rawExpression + " => " + err);
        }
        return out;
    }

    @Override
    public boolean evaluateBooleanExpression(final String name, final String rawExpression, final Map<String, String> props) {
        final Double result = this.evaluateDoubleExpression(name, rawExpression, props);
        // NaN counts as false; any other nonzero value counts as true.
        if (Double.isNaN(result)) {
            return false;
        }
        return (result != 0);
    }

    @Override
    public Double evaluateDoubleExpression(final String name, final String rawExpression, final Map<String, String> props) {
        for (final Map.Entry<String, String> mapEntry : props.entrySet()) {
            final String key = mapEntry.getKey();
            final String value = mapEntry.getValue();
            // Numeric values are passed as numbers, anything else as strings. The shared JEP
            // instance keeps variables set by earlier calls.
            try {
                this.jep.addVariable(key, Double.parseDouble(value));
            }
            catch (RuntimeException e) {
                this.jep.addVariable(key, value);
            }
        }

        // Reparsing replaces the stored expression, which getValue uses afterwards.
        if (!this.expression.equals(rawExpression)) {
            this.expression = rawExpression;
            this.jep.parseExpression(rawExpression);
        }

        try {
            return this.jep.getValue();
        }
        catch (RuntimeException e) {
            // Wraps the failure with the name, the expression and the variables.
            throw new ExpressionException(name, rawExpression, props, e);
        }
    }
}
