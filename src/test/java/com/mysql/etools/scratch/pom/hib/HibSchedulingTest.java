/*
 * Runs the shared SchedulingTest cases on Hibernate persistence and adds a test of AlarmFilter
 * queries. newPersistence keeps the helper so that tearDown can release it, and the parent
 * teardown runs in a finally block. testHqlAlarmFilter builds alarms on one schedule by setting
 * results and closing alarms. It then checks the counts returned when filtering on server, level,
 * open state, dates, rule and category, and when sorting and paging.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.bo.Server;
import com.mysql.etools.scratch.bo.User;
import com.mysql.etools.scratch.bo.rule.AlarmFilter;
import com.mysql.etools.scratch.bo.rule.AlarmLevel;
import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.RuleAlarm;
import com.mysql.etools.scratch.pom.RuleAlarms;
import com.mysql.etools.scratch.pom.RuleSchedule;
import com.mysql.etools.scratch.pom.SchedulingTest;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HibSchedulingTest extends SchedulingTest {
	private HibPersistenceTestHelper helper;
	@Override
	protected Persistence newPersistence() {
		this.helper = new HibPersistenceTestHelper();
		return helper.newPersistence(rc());
	}
	@Override
	protected void tearDown() {
		try
		{
			helper.tearDown();
		}
		finally
		{
			super.tearDown();
		}
	}
	
	/**
	 * The test expects that each close followed by setResult adds one alarm to the stored count.
	 */
	public void testHqlAlarmFilter()
	{
		RuleSchedule rs = createRuleSchedule();
		Persistence db = persistence();
		Server server = manager.getServer(rs.getInstance().getId());
		Map<String, String> vars = new HashMap<String, String>();
		vars.put("x", "100");
		vars.put("y", "27");
		rs.getAlarm().setResult(true, AlarmLevel.SUCCESS, vars);
		Date time1 = rs.getAlarm().getSevereResult().getTime();
		Collection<RuleAlarm> alarms;
		AlarmFilter af = new AlarmFilter();
		alarms = db.getAlarms(af).alarms;
		assertEquals(1, alarms.size());
		dumpAlarm(alarms.iterator().next());
		af.setServers(new Server[]{server});
		alarms = db.getAlarms(af).alarms;
		assertEquals(1, alarms.size());
		dumpAlarm(alarms.iterator().next());
		// The new server has no schedules, so filtering on it alone finds nothing, while adding
		// the first server back finds the one alarm.
		Server s2 = createTestServerBo(true);
		af.setServers(new Server[]{s2});
		alarms = db.getAlarms(af).alarms;
		assertEquals(0, alarms.size());
		af.setServers(new Server[]{s2, server});
		alarms = db.getAlarms(af).alarms;
		assertEquals(1, alarms.size());
		dumpAlarm(alarms.iterator().next());
		User user = manager.createUser("me", "you", "dba");
		// After this close and the CRITICAL result there are two alarms, a closed SUCCESS one and
		// an open CRITICAL one, so the level filters below find 2 and then 1.
		rs.getAlarm().close(user, "notes");
		rs.getAlarm().setResult(true, AlarmLevel.CRITICAL, vars);
		Date time2 = rs.getAlarm().getSevereResult().getTime();
		af.setLevels(new AlarmLevel[]{AlarmLevel.SUCCESS, AlarmLevel.CRITICAL});
		alarms = db.getAlarms(af).alarms;
		assertEquals(2, alarms.size());
		dumpAlarms(alarms);
		af.setLevels(new AlarmLevel[]{AlarmLevel.WARNING, AlarmLevel.CRITICAL});
		alarms = db.getAlarms(af).alarms;
		assertEquals(1, alarms.size());
		dumpAlarms(alarms);
		// Only the CRITICAL alarm is open, so this filter finds one, and restricting it further to
		// SUCCESS finds none.
		af = new AlarmFilter();
		af.setOpen(Boolean.TRUE);
		alarms = db.getAlarms(af).alarms;
		assertEquals(1, alarms.size());
		dumpAlarms(alarms);
		af.setLevels(new AlarmLevel[]{AlarmLevel.SUCCESS});
		af.setServers(new Server[]{server});
		alarms = db.getAlarms(af).alarms;
		assertEquals(0, alarms.size());
		dumpAlarms(alarms);
		// A start one millisecond after the first alarm's time leaves only the second alarm. The
		// test then expects an end of that time plus two to exclude the second alarm as well.
		af = new AlarmFilter();
		af.setFromDate(new Date(time1.getTime() + 1));
		alarms = db.getAlarms(af).alarms;
		assertEquals(1, alarms.size());
		dumpAlarms(alarms);
		af.setToDate(new Date(time1.getTime()+2));
		alarms = db.getAlarms(af).alarms;
		assertEquals(0, alarms.size());
		af.setFromDate(new Date(time1.getTime()));
		af.setToDate(new Date(time2.getTime()));
		af = new AlarmFilter();
		af.setRule(rs.getRule());
		alarms = db.getAlarms(af).alarms;
		assertEquals(2, alarms.size());
		dumpAlarms(alarms);
		af = new AlarmFilter();
		af.setCategory(rs.getRule().getCategory());
		alarms = db.getAlarms(af).alarms;
		assertEquals(2, alarms.size());
		dumpAlarms(alarms);
		// Page one with a size of twenty holds both alarms, whatever order the six sort fields
		// give.
		af = new AlarmFilter();
		af.setPage(new Long(1L));
		af.setPageSize(new Long(20L));
		af.addSort(AlarmFilter.SortField.TIME, true);
		af.addSort(AlarmFilter.SortField.SEVERITY, true);
		af.addSort(AlarmFilter.SortField.SERVER, true);
		af.addSort(AlarmFilter.SortField.CATEGORY, true);
		af.addSort(AlarmFilter.SortField.RULE, true);
		af.addSort(AlarmFilter.SortField.STATUS, true);
		alarms = db.getAlarms(af).alarms;
		assertEquals(2, alarms.size());
		dumpAlarms(alarms);
		
		// Six more close-and-result rounds bring the total to eight alarms, which is the count
		// reported as available below.
		rs.getAlarm().close(user, null);
		rs.getAlarm().setResult(true, AlarmLevel.INFO, vars);
		rs.getAlarm().close(user, null);
		rs.getAlarm().setResult(true, AlarmLevel.WARNING, vars);
		rs.getAlarm().close(user, null);
		rs.getAlarm().setResult(true, AlarmLevel.CRITICAL, vars);
		rs.getAlarm().close(user, null);
		rs.getAlarm().setResult(true, AlarmLevel.CRITICAL, vars);
		rs.getAlarm().close(user, null);
		rs.getAlarm().setResult(true, AlarmLevel.CRITICAL, vars);
		rs.getAlarm().close(user, null);
		rs.getAlarm().setResult(true, AlarmLevel.SUCCESS, vars);
		// With eight alarms and pages of three, the second page is expected to be full.
		af = new AlarmFilter();
		af.setPage(new Long(2L));
		af.setPageSize(new Long(3L));
		RuleAlarms alarmPage = db.getAlarms(af);
		alarms = alarmPage.alarms;
		assertEquals(3, alarms.size());
		assertEquals(8L, alarmPage.available);
		dumpAlarms(alarms);
	}

	private void dumpAlarms(Collection<RuleAlarm> alarms)
	{
		for (RuleAlarm alarm : alarms)
		{
			dumpAlarm(alarm);
		}
	}

	private void dumpAlarm(RuleAlarm alarm)
	{
		if (Boolean.getBoolean("TODO"))
		{
			System.out.println("ALARM:");
			String indent = "  ";
			System.out.println(indent + alarm.getId());
			System.out.println(indent + alarm.getSchedule());
			System.out.println(indent + alarm.getSevereResult().getLevel() + "@" + alarm.getSevereResult().getTime());
			System.out.println(indent + alarm.getLastResult().getLevel() + "@" + alarm.getLastResult().getTime());
			System.out.println(indent + "fixed " + alarm.getFixedTime());
			System.out.println(indent + "by " + alarm.getFixer());
		}
	}
}
