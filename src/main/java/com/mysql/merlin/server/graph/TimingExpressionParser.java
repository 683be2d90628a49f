/*
 * Decorator for an IGraphExpressionParser that times parsing and evaluation and prints each to
 * standard output. It copies every variable as a string, so the evaluation log can show the
 * expression with those values put in through the given Str. All other calls go straight to the
 * wrapped parser.
 */
package com.mysql.merlin.server.graph;

import com.mysql.util.Str;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Wraps an IGraphExpressionParser and prints how long parsing and
 * evaluation take, with the variables substituted into the expression
 * through the given Str.
 *
 */
// This is only used within the package
class TimingExpressionParser implements IGraphExpressionParser {

    private final Str str;
    private final IGraphExpressionParser parser;
    /**
     * Last expression passed to parseExpression, used only for the log line in getValue.
     */
    private String expression;
    /**
     * Its own copy of the variables, in string form, since the wrapped parser cannot be asked for
     * its values; a null value is kept as null.
     */
    private final Map<String, String> vars = new HashMap<String, String>();
    
    TimingExpressionParser(final IGraphExpressionParser parser,
            final Str str) {
        this.parser = parser;
        this.str = str;
    }
    
    public void addVariable(String name, Object value) {
        vars.put(name, (value == null) ? null : value.toString());
        parser.addVariable(name, value);
    }

    /**
     * Also empties the local copy, so later log lines show only variables added after this call.
     */
    public void clear() {
        vars.clear();
        parser.clear();
    }

    /**
     * Times only the wrapped evaluation, in milliseconds; building the log string is not counted.
     */
    public double getValue() {
        long start = System.currentTimeMillis();
        double value = parser.getValue();
        long finish = System.currentTimeMillis();
        long time = finish - start;
        System.out.println("getValue(" + expression + ") = " +
                "getValue(" + str.substitute(expression, vars) + ") " + value +
                " [" + time + " ms]");
        return value;
    }

    public boolean hasError() {
        return parser.hasError();
    }

    public void init() {
        parser.init();
    }

    public void parseExpression(String exp) {
        long start = System.currentTimeMillis();
        parser.parseExpression(exp);
        long finish = System.currentTimeMillis();
        long time = finish - start;
        System.out.println("parseExpression(" + exp + ") [" + time + "ms]");
        // Stored after the wrapped parse returns, even when that parse reports an error.
        expression = exp;
    }

}
