/*
 * Evaluates monitor expressions by running them through the database. Each method first fills the
 * props into the expression with the inherited substitute. It then passes the result to
 * DbOperations and converts the possibly null answer into a double or a boolean. Any exception
 * from the database call is wrapped in an ExpressionException that carries the name, the
 * expression and the props.
 */
package com.mysql.merlin.server.monitors;

import com.mysql.merlin.server.db.DbOperations;
import com.mysql.util.Str;

import java.util.Map;

public class SqlExpressionParser extends AbstractExpressionParser {
    private final DbOperations ops;

    public SqlExpressionParser(Str str, DbOperations dbOps) {
        super(str);
        ops = dbOps;
    }

    @Override
    public double getValue(String monitor, String expression,
            Map<String, String> props) {
	expression = substitute(expression, props);
	Boolean result;
	try {
		result = ops.evaluateExpressionAsBoolean(monitor,expression);
	} catch (Exception e) {
		throw new ExpressionException(monitor,expression,props,e);
	}
	double value;
	// A null answer becomes NaN, true becomes 1 and false becomes 0, so callers can tell "no
	// result" apart from false.
	if (result == null) {
		value = Double.NaN;
	} else if (result) {
		value = 1;
	} else {
		value = 0;
	}
	return value;
    }

    @Override
    public boolean evaluateBooleanExpression(String name, String expression,
            Map<String, String> props) {
	expression = substitute(expression, props);
	Boolean result;
	try {
		result = ops.evaluateExpressionAsBoolean(name,expression);
	} catch (Exception e) {
		throw new ExpressionException(name,expression,props,e);
	}
	// Here a null answer counts as false, whereas getValue turns it into NaN.
	return result == null ? false : result;
    }

    @Override
    public Double evaluateDoubleExpression(String name, String expression, Map<String, String> props) {
        String subsExpression;
        subsExpression = substitute(expression, props);

        Double result;
        try {
            result = ops.evaluateExpression(name, subsExpression);
        } catch (Exception e) {
            throw new ExpressionException(name, expression, props, e);
        }
        // A null numeric result is reported as NaN rather than returned as null.
        if (result == null) {
            return Double.NaN;
        } else {
            return result;
        }
    }
}
