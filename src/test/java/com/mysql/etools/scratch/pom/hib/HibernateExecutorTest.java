/*
 * Tests HibernateExecutor transactions and HibExpressionEvaluator results against a test database,
 * configured from a bundled file and the test settings.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.merlin.TestUtil;
import com.mysql.merlin.server.Settings;
import com.mysql.util.Files;
import com.mysql.util.Str;

import java.io.File;

import junit.framework.TestCase;

public class HibernateExecutorTest extends TestCase {
	private HibernateExecutor he;

	/**
	 * Public and static so other tests can build an executor the same way; callers must close it.
	 */
	public static HibernateExecutor newHibernateExecutor() {
		File file = Files.fromResource(HibPersistence.class, "test.pom.hib.cfg.mysqldb.xml");
		Settings settings = TestUtil.testSettings();
		return new HibernateExecutor(file, settings);
	}

	@Override
	protected void setUp() {
		he = newHibernateExecutor();
	}

	@Override
	protected void tearDown() {
		he.close();
	}

	/**
	 * An empty action must begin and commit without error.
	 */
	public void testDoNothing() {
		he.asTransaction(new Runnable() {
			public void run() {
			}});
	}

	/**
	 * These expectations require division by zero to count as false, even when compared with
	 * itself, while any nonzero number such as 0.1 counts as true.
	 */
	public void testEvaluateBooleanExpression() {
		evaluateExpression(Boolean.TRUE, "1 + 1 == 2");
		evaluateExpression(Boolean.FALSE, "1 + 1 == 5");
		evaluateExpression(Boolean.TRUE, "1");
		evaluateExpression(Boolean.FALSE, "0");
		evaluateExpression(Boolean.TRUE, "0.1");
		evaluateExpression(Boolean.FALSE, "1/0");
		evaluateExpression(Boolean.TRUE, "(0.1/1.0) == (0.10/1.0)");
		evaluateExpression(Boolean.FALSE, "(1/0) == (1/0)");
	}


	private void evaluateExpression(Boolean expected, String expression) {
		HibExpressionEvaluator hee = new HibExpressionEvaluator(he, new Str());
		Boolean actual = hee.evaluateBooleanExpression(expression);
		assertEquals(expression, expected, actual);
	}
	
	public void testEvaluateDoubleExpressions() {
		evaluateDoubleExpression(2.0, "1 + 1");
		evaluateDoubleExpression(5.0, "2.0 + 3.0");
		evaluateDoubleExpression(Double.NaN, "1/0");
		evaluateDoubleExpression(0.0, "0/1");
		evaluateDoubleExpression(0.1, "0.1");
		evaluateDoubleExpression(0.99, "99/100");
	}
	
	private void evaluateDoubleExpression(double expected, String expression) {
		HibExpressionEvaluator hee = new HibExpressionEvaluator(he, new Str());
		double actual = hee.evaluateDoubleExpression(expression);
		// NaN is checked first because a difference involving NaN is never within the tolerance.
		if (Double.isNaN(expected) && Double.isNaN(actual)) {
			return; // pass
		}
		// The 1e-6 tolerance absorbs rounding, such as 99/100 against 0.99.
		assertEquals(expression, expected, actual, 1.0E-6);
	}

}
