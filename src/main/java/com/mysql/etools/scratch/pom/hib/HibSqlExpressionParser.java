/*
 * Evaluates rule expressions through a HibExpressionEvaluator after the inherited substitute step
 * fills in values from a map. The boolean and double entry points both go through
 * evaluateExpression. That method wraps any runtime failure in an ExpressionException holding the
 * name, the raw expression and the substitute values. getValue turns a numeric result into a 0 or
 * 1 truth value.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.merlin.server.monitors.AbstractExpressionParser;
import com.mysql.merlin.server.monitors.ExpressionException;
import com.mysql.util.Str;

import java.util.Map;

public class HibSqlExpressionParser extends AbstractExpressionParser {
	private final HibExpressionEvaluator hee;

	public HibSqlExpressionParser(HibernateExecutor he, Str str) {
		super(str);
		this.hee = new HibExpressionEvaluator(he, str);
	}
	/**
	 * NaN stays NaN, zero gives 0, and any other number gives 1; for example, both 3.5 and -2 map
	 * to 1.
	 */
	@Override
	public double getValue(String name, String expression, Map<String, String> props) {
		Double results = evaluateDoubleExpression(name, expression, props);
		double value;
		if (Double.isNaN(results)) {
			value = Double.NaN;
		} else if (results == 0.0) {
			value = 0;
		} else {
			value = 1;
		}
		return value;
	}
	@Override
	public boolean evaluateBooleanExpression(String name, String expression, Map<String, String> props) {
		return (Boolean) evaluateExpression(name, expression, props, true);
	}
	
	@Override
	public Double evaluateDoubleExpression(String name, String expression, Map<String, String> props) {
		return (Double) evaluateExpression(name, expression, props, false);
	}
	
	/**
	 * The exception receives rawExpression rather than the substituted text, so the report shows
	 * the expression before values were filled in.
	 */
	public Object evaluateExpression(String name, String rawExpression, Map<String, String> substituteValues, boolean asBoolean) {
		String expression = substitute(rawExpression, substituteValues);
		try {
			if (asBoolean) {
				return this.hee.evaluateBooleanExpression(expression);
			} else {
				return this.hee.evaluateDoubleExpression(expression);
			}
		} catch (RuntimeException e) {
			throw new ExpressionException(name, rawExpression, substituteValues, e);
		}
	}
}
