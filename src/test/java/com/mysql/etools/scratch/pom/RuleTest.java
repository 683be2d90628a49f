package com.mysql.etools.scratch.pom;

import com.mysql.etools.scratch.bo.ExpressionVariable;
import com.mysql.etools.scratch.bo.rule.AlarmLevel;
import com.mysql.etools.scratch.bo.rule.Rule;
import com.mysql.etools.scratch.bo.rule.RuleCategory;
import com.mysql.etools.scratch.bo.rule.RuleThreshold;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.util.Equals;

import java.util.Collection;

public abstract class RuleTest extends PersistenceTestCase {

	public void testRuleCategoryManager() {
		
		assertTrue(persistence().getRuleCategories().isEmpty());
		
		String category = "My Category";
		RuleCategory rc = persistence().ensureRuleCategory(category);
		// A second ensure with the same name must not add a category; the empty check after a
		// single remove relies on this.
		persistence().ensureRuleCategory(category);
		assertEquals("My Category", rc.getName());
		
		persistence().remove(rc);
		
		assertTrue(persistence().getRuleCategories().isEmpty());
	}
	
	public void testRules() {
		
		Type type = persistence().getType("mysql", "server");
		// The Long uptime attribute must exist before createRule, because the rule's variable
		// resolves to it and the later checks expect this attribute.
		type.ensureAttribute("uptime", Long.class);
		Monitor mon = createMonitorDef(false);
		
		persistence().createRule(mon);
		
		Collection<Rule> rules = persistence().getRules();
		assertEquals(1, rules.size());
		
		Rule rule1 = rules.iterator().next();
		
		
		RuleCategory category = rule1.getCategory();
		assertEquals(1, category.getRules().size());
		
		assertEquals(mon.getAdvice(), rule1.getAdvice());
		assertEquals(mon.getCommand(), rule1.getCommand());
		assertEquals(mon.getCopyright(), rule1.getCopyright());
		// Compared as text: the monitor's string against the toString of the rule's interval.
		assertEquals(mon.getDefaultFrequency(), rule1.getDefaultFrequency().toString());
		assertEquals(mon.getDescription(), rule1.getDescription());
		assertEquals(mon.getExpression(), rule1.getExpression());
		assertEquals(mon.getInfo(), rule1.getInfo());
		assertEquals(mon.getName(), rule1.getName());
		assertEquals(mon.getUuid(), rule1.getUuid());
		assertEquals(mon.getVersion(), rule1.getVersion());

		Collection<ExpressionVariable> cols = rule1.getVariables();
		assertEquals(1, cols.size());
		
		ExpressionVariable col = cols.iterator().next();
		
		Attribute attribute = col.getAttribute();
		assertContains(attribute.getName(), attribute.getValueType(),
				type.getAttributes());
		
		assertEquals("uptime", attribute.getName());
		assertEquals(Long.class, attribute.getValueType());
		
		assertEquals("local", col.getInstanceName());
		assertEquals("uptimeValue", col.getName());
		
		Collection<RuleThreshold> thresholds = rule1.getThresholds();
		
		assertEquals(3, thresholds.size());
		
		// The empty and null threshold values must round-trip as well as the numeric one.
		assertContains(thresholds, AlarmLevel.WARNING, "50",
				"THRESHOLD");
		assertContains(thresholds, AlarmLevel.INFO, "",
				"THRESHOLD");
		assertContains(thresholds, AlarmLevel.CRITICAL, null,
				"THRESHOLD");
	}
	
	public void testRuleUpdate() {

		Persistence db = persistence();
		Type type = db.getType("mysql", "server");
		type.ensureAttribute("uptime", Long.class);
		Monitor mon = createMonitorDef(false);
		db.createRule(mon);
		
		Rule rule1 = db.getRules().iterator().next();
		
		// Updating from the identical monitor must replace children rather than append them; this
		// is checked on the in-memory rule and again after reloading through getRules.
		rule1.updateFrom(mon);
		
		assertEquals(1, rule1.getVariables().size());
		assertEquals(3, rule1.getThresholds().size());
		
		rule1 = db.getRules().iterator().next();
		
		assertEquals(1, rule1.getVariables().size());
		assertEquals(3, rule1.getThresholds().size());
	}
	
	public void testCertifiedCopyright() {

		persistence().getType("mysql", "server").ensureAttribute("uptime", Long.class);
		Monitor mon = createMonitorDef(true);
		persistence().createRule(mon);

		assertEquals(mon.getCopyright(), persistence().getRules().iterator().next().getCopyright());
	}

	/**
	 * Matches the level by identity, the value null-safely so that the null critical threshold can
	 * match, and the variable name ignoring case; any one match passes.
	 */
	private void assertContains(Collection<RuleThreshold> thresholds,
			AlarmLevel level, String value, String variable) {
		boolean found = false;
		for (RuleThreshold threshold:thresholds) {
			if (level == threshold.getAlarmLevel() &&
					Equals.nullSafeEquals(value, threshold.getValue()) &&
					variable.equalsIgnoreCase(threshold.getVariableName())) {
				found = true;
			}
		}
		assertTrue(found);
		
	}
	
}
