/*
 * Runs the schedule actions against the application service on a test database that is built for
 * each test. setUp creates root and agent users, puts root's id in the session, registers an agent
 * and a server, and keeps the id of that server's first schedule. Each test executes one action
 * through the proxy, expects the json result, and then reads the schedule back from the service to
 * check what was stored. tearDown runs the test teardown before the base class's own.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.etools.ApplicationFactory;
import com.mysql.merlin.TestUtil;
import com.mysql.merlin.server.ApplicationService;
import com.mysql.merlin.server.agent.dao.AgentOperationsTest;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.monitors.dao.Schedule;
import com.mysql.merlin.server.security.dao.UserEntryOperationsTest;
import com.mysql.merlin.ui.actions.ActionBaseTestCase;
import com.mysql.util.Interval;

import org.json.JSONObject;

/**
 * Schedule actions over the real service on the test database. A new server gets
 * the heat chart advisors scheduled, and the first of those schedules is used.
 */
public class ScheduleActionsTest extends ActionBaseTestCase {
	private ApplicationService mgr;
	private ServerEntry server;
	/**
	 * Id of the new server's first schedule; every test acts on this one.
	 */
	private int id;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		TestUtil.setupForTesting(true);
		mgr = ApplicationFactory.getApplicationService();
		UserEntryOperationsTest.createRootAndAgentUsers(mgr.dbOps());
		// The actions run as the user whose id is stored under userId in the session, here root.
		setSessionValue("userId", mgr.dbOps().getUser("root").getUserId());
		// A new server on a fresh agent uuid already has schedules, which setUp relies on when it
		// reads index 0.
		server = mgr.dbOps().createAgent("hostname", AgentOperationsTest.uuids[0], "0.5")
				.createOrUpdateServer("5.0.21", "hostname", 3306);
		id = server.listSchedules()[0].getId();
	}

	@Override
	protected void tearDown() throws Exception {
		TestUtil.tearDownForTesting();
		super.tearDown();
	}

	public void testEditSchedule() throws Exception {
		EditSchedule action = createAction(EditSchedule.class, "", "EditSchedule");
		action.setScheduleId(id);
		// Hours 2 and minutes 15 are stored as the frequency interval 02:15:00.
		action.setHours("2");
		action.setMinutes("15");
		assertEquals("json", proxy.execute());
		assertEquals(new Interval("02:15:00"), mgr.getSchedule(id).getFrequency());
	}

	/**
	 * A toggle disables the enabled schedule; the batch enables it again.
	 */
	public void testToggleEnabled() throws Exception {
		// The first run toggles the single schedule; the second, mapped to the batch method, sets
		// an explicit enabled state for a list of ids.
		createAction(ToggleEnabled.class, "", "ToggleEnabled").setScheduleId(id);
		assertEquals("json", proxy.execute());
		assertFalse(mgr.getSchedule(id).getEnabled());
		ToggleEnabled action = createAction(ToggleEnabled.class, "", "ToggleEnabled", "batch");
		action.setScheduleIds(new int[] { id });
		action.setEnable(true);
		assertEquals("json", proxy.execute());
		// The new server has sent no data, so it supports no advisor: the schedule stays disabled,
		// as it is stored.
		assertFalse(mgr.getSchedule(id).getEnabled());
	}

	public void testDeleteSchedule() throws Exception {
		// The count is taken before deleting, so exactly one schedule is expected to be gone
		// afterwards.
		int count = server.listSchedules().length;
		createAction(DeleteSchedule.class, "", "DeleteSchedule").setScheduleId(id);
		assertEquals("json", proxy.execute());
		assertHasLocalizedMessage("advisors.currentSchedule.notice.scheduleDeleted");
		assertEquals(count - 1, server.listSchedules().length);
	}

	public void testScheduleInfo() throws Exception {
		Schedule schedule = mgr.getSchedule(id);
		ScheduleInfo action = createAction(ScheduleInfo.class, "", "ScheduleInfo");
		action.setScheduleId(id);
		assertEquals("json", proxy.execute());
		assertFalse(action.hasErrors());
		JSONObject json = new JSONObject(action.getJson());
		// The JSON puts the server name under schedule and the monitor's name under rule.
		assertEquals(server.getServerName(), json.getJSONObject("schedule").getString("serverName"));
		assertEquals(schedule.getMonitor().getName(), json.getJSONObject("rule").getString("name"));
	}

	public void testEnableDisableScheduleInfo() throws Exception {
		EnableDisableScheduleInfo action = createAction(EnableDisableScheduleInfo.class, "",
				"EnableDisableScheduleInfo");
		action.setScheduleIds(new int[] { id });
		assertEquals("json", proxy.execute());
		// The popup echoes back the ids it was given under scheduleIds.
		assertEquals(id, new JSONObject(action.getJson()).getJSONArray("scheduleIds").getInt(0));
	}
}
