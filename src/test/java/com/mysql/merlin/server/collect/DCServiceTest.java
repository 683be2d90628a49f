/*
 * Tests DCService through the shared service manager. The tests check that init imported items,
 * that a value sent through an agent can be read back, and that scheduling an item also leaves an
 * agent.reachable collection on the server. setUp fetches the service, createTestScheduleEntry
 * stores the server name and item in fields that later assertions read, and tearDown clears those
 * fields.
 */
package com.mysql.merlin.server.collect;

import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.merlin.server.ServiceMgrServices;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.Task;
import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.collect.dao.ItemsOperationsTest;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.util.DateUtil;
import com.mysql.util.Interval;
import com.mysql.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DCServiceTest extends MerlinServiceTestCase {

	private DCService svc;
	private Item item;
	private String serverName;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Takes the DCService that the manager owns, so the tests see the state produced by its
		// init.
		svc = ((ServiceMgrServices)mgr).getServiceMgr().getDCService();
	}
	
	@Override
	protected void tearDown() {
		// Clears the fields set by createTestScheduleEntry so that one test's server and item do
		// not leak into the next test.
		this.item = null;
		this.serverName = null;
	}
	
	/**
	 * Passes only if at least one item exists and an item with namespace os, source host and
	 * attribute host_id can be found.
	 */
	public void testInit() {
		Item[] items = svc.listAll();
		assertTrue(items.length>0);
		Item hostId = svc.getDataCollectItem("os", "host", "host_id");
		assertNotNull(hostId);
	}
	
	/**
	 * Creates a test server and a test item, records both in fields for the calling test, and
	 * schedules the item on instance "local" at the given interval.
	 */
	private DCScheduleEntry createTestScheduleEntry(Interval interval) {
		serverName = createServerForTest(0);
		item = ItemsOperationsTest.createTestItem(mgr.dbOps());
		String instance = "local";
		ServerEntry se = mgr.getServerByName(serverName);
		return se.schedule(item, interval, instance, null);
	}
	
	/**
	 * Sends one datum with the text value "1" through the agent's collectData as a collect_data
	 * task, then expects the last known value for the same item and instance to read back as 1.
	 */
	public void testCollectData() {
		createTestScheduleEntry(new Interval("00:01:00"));
		
		ServerEntry se = mgr.getServerByName(serverName);
		AgentEntry ae = se.getAgent();
		Date now = new Date();
		String utcString = DateUtil.toString(now);
		String instance = "local";
		// The target combines the agent's hostname with the same item and instance used in the
		// schedule.
		Target target = new Target(ae.getHostname(), item, instance);
		DCAgentDatumXMLWrapper[] datums = new DCAgentDatumXMLWrapper[] {
			new DCAgentDatumXMLWrapper(target, "1",null, utcString)
		};
		DCAgentDataXMLWrapper dcad = new DCAgentDataXMLWrapper(datums);
		Task task = new Task(ae, 1, "collect_data",now, dcad);
		List<Task> tasks = new ArrayList<Task>();
		tasks.add(task);
		Interval interval = new Interval("00:01:00");
		mgr.dbOps().createCollectionSchedule(se, item, instance, interval, -1);
		ae.collectData(tasks);
		// Waits 250 ms before reading the stored value back.
		ThreadUtil.sleepNoThrow(250, mgr);
		Datum datum = se.getLastKnownCollectedValue(item, instance);
		// The value was sent as the string "1", but it is expected back as a Long.
		Long value = (Long) datum.getValue();
		assertEquals(1, value.intValue());
	}
	
	public void x_testImportItems() {
		fail("Not yet implemented");
	}

	public void x_testCreateOrUpdate() {
		fail("Not yet implemented");
	}

	public void x_testInventoryEvent() {
		fail("Not yet implemented");
	}

	public void x_testTaskStarted() {
		fail("Not yet implemented");
	}

	public void x_testTaskComplete() {
		fail("Not yet implemented");
	}

	public void x_testGetLastKnownCollectedValue() {
		fail("Not yet implemented");
	}

	public void x_testGetGroupAndServerIds() {
		fail("Not yet implemented");
	}

	public void x_testListKnownDataItems() {
		fail("Not yet implemented");
	}

	public void x_testGetCollectionSchedule() {
		fail("Not yet implemented");
	}

	public void x_testGetSingleKnownDataItem() {
		fail("Not yet implemented");
	}

	public void x_testGetGroupCollectionSchedule() {
		fail("Not yet implemented");
	}

	public void x_testDeleteCollectionSchedule() {
		fail("Not yet implemented");
	}

	/**
	 * Checks that the returned entry keeps the manager's default interval, and that the server
	 * also has an agent.reachable collection on "local" that runs every second.
	 */
	public void testCreateCollectionSchedule() {
		DCScheduleEntry dcse = createTestScheduleEntry(mgr.dataCollectionInterval());
		
		assertEquals(mgr.dataCollectionInterval(), dcse.getInterval());
		
		Item [] items = mgr.dbOps().findAll();
		Item agentReachable = null;
		// Keeps the last item whose attribute is agent.reachable, whatever its namespace or
		// source.
		for(Item item1 : items) {
			if(item1.getAttribName().equals("agent.reachable")) {
				agentReachable = item1;
			}
		}
		assertNotNull("agent.reachable", agentReachable);
		
		Item agentItem = svc.getDataCollectItem("mysql", "server", "agent.reachable");
		assertNotNull(agentItem);
		// assertSame requires the very same object rather than an equal one, so both lookups must
		// return one shared Item instance.
		assertSame(agentReachable, agentItem);
		
		dcse = mgr.dbOps().getCollectionSchedule(mgr.getServerByName(serverName), agentItem, "local");
		assertNotNull("CollectionSchedule: " + agentItem.getAttribName() , dcse);
		Interval oneSecInterval = new Interval("00:00:01");
		// Expects a one-second interval whatever interval was passed to createTestScheduleEntry.
		assertEquals(oneSecInterval, dcse.getInterval());
	}

	public void x_testUpdateCollectionSchedule() {
		fail("Not yet implemented");
	}

	public void x_testSchedule() {
		fail("Not yet implemented");
	}

	public void x_testGetDataCollectItem() {
		fail("Not yet implemented");
	}

	public void x_testRunDataCollection() {
		fail("Not yet implemented");
	}

	public void x_testGenerateReport() {
		fail("Not yet implemented");
	}

	public void x_testSetCollectionLifespan() {
		fail("Not yet implemented");
	}

	public void x_testGetCollectionLifespan() {
		fail("Not yet implemented");
	}

	public void x_testGetMySQLInstances() {
		fail("Not yet implemented");
	}

	public void x_testGetOSInstances() {
		fail("Not yet implemented");
	}

	public void x_testListCategories() {
		fail("Not yet implemented");
	}

	public void x_testListCategorySummary() {
		fail("Not yet implemented");
	}

	public void x_testListSubcategories() {
		fail("Not yet implemented");
	}

	public void x_testListSubcategorySummary() {
		fail("Not yet implemented");
	}

	public void x_testGetCategoryStats() {
		fail("Not yet implemented");
	}

	public void x_testGetItemStats() {
		fail("Not yet implemented");
	}

	public void x_testGetItems() {
		fail("Not yet implemented");
	}

	public void x_testScheduleDataCollections() {
		fail("Not yet implemented");
	}

}
