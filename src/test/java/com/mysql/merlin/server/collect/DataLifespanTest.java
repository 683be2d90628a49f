/*
 * Stores two collected values for one test item on one server, one dated three days back and one
 * dated now, by handing a collect_data task to the server's agent. It then sets the collection
 * lifespan to one day and runs the historical data delete with that many days, expecting only the
 * older value to go.
 */
package com.mysql.merlin.server.collect;

import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.merlin.server.ServiceMgrServices;
import com.mysql.merlin.server.agent.dao.Task;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.collect.dao.ItemsOperationsTest;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.util.DateUtil;
import com.mysql.util.Interval;

import java.util.Collections;
import java.util.Date;

/**
 * The daily purge removes collected values older than the lifespan and keeps the rest.
 */
public class DataLifespanTest extends MerlinServiceTestCase {

	public void testPurge() {
		DCService svc = ((ServiceMgrServices) mgr).getServiceMgr().getDCService();
		ServerEntry se = mgr.getServerByName(createServerForTest(0));
		Item item = ItemsOperationsTest.createTestItem(mgr.dbOps());
		long now = System.currentTimeMillis();
		String[] instances = { "old", "new" };
		// With a one day lifespan the value three days old falls outside it and the current one
		// stays inside.
		Date[] dates = { new Date(now - 3 * DCService.MSEC_IN_A_DAY), new Date(now) };
		DCAgentDatumXMLWrapper[] datums = new DCAgentDatumXMLWrapper[2];
		for (int i = 0; i < 2; i++) {
			// A collection schedule for each instance has to exist before the agent's data for
			// that instance can be stored.
			mgr.dbOps().createCollectionSchedule(se, item, instances[i], new Interval("00:01:00"), -1);
			Target target = new Target(se.getServerName(), item, instances[i]);
			datums[i] = new DCAgentDatumXMLWrapper(target, "1", null, DateUtil.toString(dates[i]));
		}
		Task task = new Task(se.getAgent(), 1, "collect_data", dates[1], new DCAgentDataXMLWrapper(datums));
		se.getAgent().collectData(Collections.singletonList(task));
		// Checks the new value is stored before purging, so a later null for "old" can only come
		// from the purge.
		assertNotNull(svc.getLastKnownCollectedValue(se, item, "new", 20, 250));

		svc.setCollectionLifespan(1);
		// The purge is run directly with the lifespan in days instead of waiting for the daily
		// job.
		mgr.dbOps().deleteHistoricalData(svc.getCollectionLifespan().getLifespanInDays());
		assertNull(se.getLastKnownCollectedValue(item, "old"));
		assertNotNull(se.getLastKnownCollectedValue(item, "new"));
	}
}
