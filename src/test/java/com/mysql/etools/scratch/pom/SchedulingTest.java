/*
 * Abstract scheduling tests against the subclass's Persistence. Most tests build a rule from the
 * sample monitor, create a server business object, mark uptime supported on its instance and
 * schedule the rule through a RuleScheduleBuilder. They then reload schedules to check the stored
 * setters, the default frequency, the email targets and the collection schedules. testAlarms walks
 * one alarm through successive results and a close.
 */
package com.mysql.etools.scratch.pom;

import com.mysql.etools.scratch.bo.EmailTarget;
import com.mysql.etools.scratch.bo.RuleScheduleBuilder;
import com.mysql.etools.scratch.bo.Server;
import com.mysql.etools.scratch.bo.User;
import com.mysql.etools.scratch.bo.rule.AlarmLevel;
import com.mysql.etools.scratch.bo.rule.Rule;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.util.Interval;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class SchedulingTest extends PersistenceTestCase {

	public void testScheduleRule() {
		Persistence db = persistence();
		Type type = db.getType("mysql", "server");
		type.ensureAttribute("uptime", Long.class);
		Monitor mon = createMonitorDef(false);
		Rule rule = db.createRule(mon);
		Server server = createTestServerBo();
		Interval interval = Interval.FIVE_MINUTES_INTERVAL;
		boolean snmpEnabled = false;
		EmailTarget t1 = db.createEmailTarget("1", "1@x.com");
		EmailTarget t2 = db.createEmailTarget("2", "2@x.com");
		EmailTarget[] ets = { t1, t2 };
		RuleScheduleBuilder sb = new RuleScheduleBuilder(rule, server, ets, interval,
				snmpEnabled);
		// Scheduling must fail while the instance has not marked uptime supported, since the
		// rule's variable reads that attribute.
		try {
			db.scheduleRule(sb);
			fail("should not be able to schedule a rule with an unsupported attribute");
		} catch (RuntimeException e) {
			// expected behaviour
		}

		sb.getInstance().setSupported("uptime");
		RuleSchedule ruleSchedule = db.scheduleRule(sb);

		assertNotNull(ruleSchedule);
		assertTrue(ruleSchedule.getEnabled());
		assertEquals(interval, ruleSchedule.getEvalFrequency());
		assertEquals(server.getId(), ruleSchedule.getInstance().getId());
		assertEquals(rule.getId(), ruleSchedule.getRule().getId());
		assertEquals(snmpEnabled, ruleSchedule.getSnmpEnabled());

		Collection<EmailTarget> targets = ruleSchedule.getTargets();
		assertEquals(2, targets.size());

		assertTrue(targets.contains(t1));
		assertTrue(targets.contains(t2));

		// Scheduling the same builder again must be rejected, which leaves exactly one schedule.
		try {
			db.scheduleRule(sb);
			fail("should not be able to schedule a dup");
		} catch (RuntimeException e) {
			// expected behaviour
		}

		Collection<RuleSchedule> rs = db.getRuleSchedules();
		assertEquals(1, rs.size());
		ruleSchedule = rs.iterator().next();

		snmpEnabled = !snmpEnabled;

		// Each setter must write through; the schedule is refetched from persistence before every
		// check.
		ruleSchedule.setEnabled(false);
		ruleSchedule.setSnmpEnabled(snmpEnabled);
		ruleSchedule.setEvalFrequency(Interval.ONE_MINUTE_INTERVAL);
		// A null array clears the targets, and the reload must give an empty collection.
		ruleSchedule.setTargets(null);

		rs = db.getRuleSchedules();
		assertEquals(1, rs.size());
		ruleSchedule = rs.iterator().next();
		targets = ruleSchedule.getTargets();
		assertEquals(0, targets.size());

		ruleSchedule.setTargets(new EmailTarget[] { t2 });

		rs = db.getRuleSchedules();
		assertEquals(1, rs.size());
		ruleSchedule = rs.iterator().next();

		assertFalse(ruleSchedule.getEnabled());
		assertEquals(Interval.ONE_MINUTE_INTERVAL,
				ruleSchedule.getEvalFrequency());
		assertEquals(snmpEnabled, ruleSchedule.getSnmpEnabled());

		targets = ruleSchedule.getTargets();
		assertEquals(1, targets.size());
		assertTrue(targets.contains(t2));

		// Scheduling a rule also creates one collection schedule on the server instance, whose
		// attribute is the very object the type returns for uptime.
		InventoryObject serverObj = sb.getInstance();
		Collection<DcSchedule> dcs = serverObj.getCollections();
		assertEquals(1, dcs.size());
		DcSchedule dc = dcs.iterator().next();
		assertSame(serverObj, dc.getInstance());
		Attribute attr = serverObj.getType().getAttribute("uptime");
		assertSame(attr, dc.getAttribute());
	}

	public void testDefaultFrequency() {
		Persistence db = persistence();
		Type type = db.getType("mysql", "server");
		type.ensureAttribute("uptime", Long.class);
		Monitor mon = createMonitorDef(false);
		Rule rule = db.createRule(mon);
		Server server = createTestServerBo();
		boolean snmpEnabled = false;
		// With null targets and a null interval, the frequency must fall back to the monitor's
		// default frequency parsed as an Interval.
		RuleScheduleBuilder sb = new RuleScheduleBuilder(rule, server, null, null, snmpEnabled);

		sb.getInstance().setSupported("uptime");
		RuleSchedule ruleSchedule = db.scheduleRule(sb);

		assertNotNull(ruleSchedule);
		assertEquals(new Interval(mon.getDefaultFrequency()),
				ruleSchedule.getEvalFrequency());
	}

	public void testCollectionScheduling() {

		Persistence db = persistence();

		// Five unrelated instances with supported attributes check that the server's collection
		// count only includes its own schedules.
		for (int i = 0; i < 5; i++) {
			Type t = db.getType("ns", "type " + i);
			t.ensureAttribute("attr" + i, String.class);
			InventoryObject ins = t.getInstance("instance" + i);
			ins.setSupported("attr" + i);
		}

		InventoryObject server = getTestServer();
		Type type = server.getType();
		Attribute[] attributes = type.getAttributes();
		// getTestServer adds version and displayName, so there are at least two attributes; the
		// first is used, whatever order getAttributes returns.
		assertTrue(attributes.length >= 2);

		Attribute attr = attributes[0];
		Interval freq = Interval.FIVE_MINUTES_INTERVAL;
		try {
			server.createCollectionSchedule(attr.getName(), freq);
			fail("should not be able to schedule an unsupported collection");
		} catch (RuntimeException e) {
			/* expected behaviour */
		}
		assertEquals(0, server.getCollections().size());

		server.setSupported(attr.getName());

		DcSchedule dcs = server.createCollectionSchedule(attr.getName(), freq);

		assertSame(server, dcs.getInstance());
		assertSame(attr, dcs.getAttribute());

		// Fetching the server again must still show the single schedule, with the same instance
		// and attribute objects; the second fetch checks that lookup does not add a duplicate.
		server = getTestServer();
		Collection<DcSchedule> collections = server.getCollections();
		assertEquals(1, collections.size());
		dcs = collections.iterator().next();

		assertSame(server, dcs.getInstance());
		assertSame(server.getType().getAttribute(attr.getName()),
				dcs.getAttribute());

		server = getTestServer();
		collections = server.getCollections();
		assertEquals(1, collections.size());

	}

	/**
	 * Shared setup for the binding and alarm tests: schedules the sample rule on a fresh server
	 * with no targets, a five-minute interval and SNMP off.
	 */
	protected RuleSchedule createRuleSchedule() {
		Persistence db = persistence();
		Type type = db.getType("mysql", "server");
		type.ensureAttribute("uptime", Long.class);
		Monitor mon = createMonitorDef(false);
		Rule rule = db.createRule(mon);
		Server server = createTestServerBo();
		Interval interval = Interval.FIVE_MINUTES_INTERVAL;
		boolean snmpEnabled = false;

		RuleScheduleBuilder sb = new RuleScheduleBuilder(rule, server, null, interval,
				snmpEnabled);
		sb.getInstance().setSupported("uptime");
		RuleSchedule ruleSchedule = db.scheduleRule(sb);

		assertNotNull(ruleSchedule);
		return ruleSchedule;
	}
	
	/**
	 * Ignores every saved value; it only checks that a listener can be registered.
	 */
	private final AttributeListener nullListener = new AttributeListener() {
		

		public void saved(InventoryObject instance, AttributeValue attribute) {}
	};
	public void testVariableBindings() {
		createRuleSchedule();
		
		RuleSchedule rs = persistence().getRuleSchedules().iterator().next();
		
		// Follows the first variable binding to its collection schedule and registers a listener
		// on that instance and attribute; the test passes if nothing throws.
		DcSchedule dcs = rs.getVariableBindings().iterator().next().getDcSchedule();
		
		
		dcs.getInstance().addAttributeListener(dcs.getAttribute(), nullListener);
		
		
		
	}
	
	
	public void testAlarms() {
		RuleSchedule rs = createRuleSchedule();
		Persistence db = persistence();
		// A new alarm starts with UNKNOWN as both its severest and its latest result, and both
		// share one time.
		checkRuleSchedule(rs, AlarmLevel.UNKNOWN, AlarmLevel.UNKNOWN, true);
		
		rs = db.getRuleSchedules().iterator().next();
		
		checkRuleSchedule(rs, AlarmLevel.UNKNOWN, AlarmLevel.UNKNOWN, true);
		
		Map<String, String> vars = new HashMap<String, String>();
		
		vars.put("x", "100");
		vars.put("y", "27");
		RuleAlarm alarm = rs.getAlarm();
		alarm.setResult(true, AlarmLevel.SUCCESS, vars);
		
		rs = db.getRuleSchedules().iterator().next();
		
		checkRuleSchedule(rs, AlarmLevel.SUCCESS, AlarmLevel.SUCCESS, true);
		
		alarm = rs.getAlarm();
		// CRITICAL replaces SUCCESS as both the severest and the latest result.
		alarm.setResult(true, AlarmLevel.CRITICAL, vars);
		
		rs = db.getRuleSchedules().iterator().next();
		
		checkRuleSchedule(rs, AlarmLevel.CRITICAL, AlarmLevel.CRITICAL, true);

		alarm = rs.getAlarm();
		// A less severe INFO result updates only the latest result; CRITICAL stays the severest
		// with a time that may be earlier, hence sameTime is false.
		alarm.setResult(false, AlarmLevel.INFO, vars);
		
		rs = db.getRuleSchedules().iterator().next();
		
		checkRuleSchedule(rs, AlarmLevel.CRITICAL, AlarmLevel.INFO, false);
		User u = db.createUser("name", "password", "role");
		

		
		alarm = rs.getAlarm();
		// Closing stores the fixer, the notes and a fixed time on this alarm, which is read back
		// by id.
		alarm.close(u, "foo");
		
		alarm = db.findAlarm(alarm.getId());
		
		assertNotNull(alarm.getFixedTime());
		assertEquals(u, alarm.getFixer());
		assertEquals("foo", alarm.getNotes());
		
		// Even the schedule object read before the close must now report a fresh UNKNOWN alarm
		// without reloading.
		checkRuleSchedule(rs, AlarmLevel.UNKNOWN, AlarmLevel.UNKNOWN, true);

		rs = db.getRuleSchedules().iterator().next();
		checkRuleSchedule(rs, AlarmLevel.UNKNOWN, AlarmLevel.UNKNOWN, true);

		// The schedule's new alarm has an id other than the closed one's.
		assertFalse(alarm.getId() == rs.getAlarm().getId());
	}
	
	/**
	 * Checks an open alarm that belongs to rs: no notes, fixer, fixed time or email target, and
	 * the given severest and latest levels. sameTime requires equal times; otherwise the latest
	 * must be no earlier than the severest.
	 */
	private void checkRuleSchedule(RuleSchedule rs, AlarmLevel alarmLevel,
			AlarmLevel currentLevel, boolean sameTime) {
		RuleAlarm alarm = rs.getAlarm();
		RuleEvaluation er = alarm.getLastResult();
		
		assertNotNull(alarm);
		assertNotNull(er);
		
		assertEquals(alarmLevel, alarm.getSevereResult().getLevel());
		assertNull(alarm.getNotes());
		assertEquals(rs, alarm.getSchedule());
		assertNull(alarm.getFixer());
		assertNull(alarm.getFixedTime());
		assertNull(alarm.getEmailTarget());
		assertEquals(currentLevel, er.getLevel());
		if (sameTime) {
			assertEquals(er.getTime(), alarm.getSevereResult().getTime());
		} else {
			assertTrue(er.getTime().getTime() >= alarm.getSevereResult().getTime().getTime());
			
		}
	}
}
