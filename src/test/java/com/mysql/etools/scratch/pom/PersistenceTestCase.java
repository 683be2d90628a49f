/*
 * Base JUnit fixture for persistence tests. setUp builds a test container holding a log and a
 * scheduled thread pool, then asks the subclass for the Persistence under test through
 * newPersistence; tearDown prints any logged output and shuts down the manager and the pool.
 * Helpers create server inventory objects named by a localhost port, build a sample monitor
 * definition, and wrap a server under an agent in a Manager-backed business object.
 */
package com.mysql.etools.scratch.pom;

import com.mysql.etools.scratch.bo.Manager;
import com.mysql.etools.scratch.bo.Server;
import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.server.ScheduledThreadPool;
import com.mysql.merlin.server.ThreadPool;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.db.TestContainer;
import com.mysql.merlin.server.monitors.MonitorServiceTest;
import com.mysql.merlin.server.monitors.dao.AlarmLevel;
import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.server.monitors.dao.Collect;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.Threshold;
import com.mysql.util.jdbctemplate.TestLog;

import java.util.UUID;

import junit.framework.TestCase;

public abstract class PersistenceTestCase extends TestCase {
	
	private Persistence p;
	protected TestLog log;
	private TestContainer resourceContainer;
	private ThreadPool tp;
	protected Manager manager;
	private InventoryObject agent;
	
	protected TestContainer rc() {
		return resourceContainer;
	}

	protected void setUp() {
		
		// The headless property is set first so that any AWT use during the tests does not need a
		// display.
		System.setProperty("java.awt.headless", "true");
		resourceContainer = new TestContainer();
		log = new TestLog();
		tp = new ScheduledThreadPool(2, 8, 100, resourceContainer);
		resourceContainer.setLog(log);
		resourceContainer.setThreadPool(tp);
		// The log and the pool are already wired into the container when newPersistence runs.
		p = newPersistence();
		// Cleared so that tearDown prints only messages logged by the test itself.
		log.clear();
	}

	protected abstract Persistence newPersistence();

	protected void tearDown() {
		try {
			if (log.size() > 0) {
				System.err.println(log.toString());
			}
			if (manager != null) {
				manager.shutdown();
				manager = null;
			}
			tp.shutdownNow();
		} finally {
			// The finally block makes TestCase.tearDown run even if a shutdown throws; its checked
			// exception is rethrown unchecked because this override declares none.
			try {
				super.tearDown();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected final Persistence persistence() {
		return p;
	}

	protected void assertContains(String name, Class<?> type,
			Attribute[] attributes) {
		boolean found = false;
		for (Attribute attr:attributes) {
			if (attr.getValueType() == type && name.equalsIgnoreCase(attr.getName())) {
				found = true;
			}
		}
		assertTrue(found);
	}

	
	/**
	 * Static, so it is shared by every test in the JVM; each getTestServer(true) bumps it, so the
	 * first such call yields localhost:3307.
	 */
	static int port = 3306;
	
	protected InventoryObject getTestServer() {
		return getTestServer(false);
	}
	/**
	 * Ensures the server type has String version and displayName attributes, then looks up the
	 * instance named by the current port; with false the same name is reused.
	 */
	protected InventoryObject getTestServer(boolean createNew) {
		Type serverType = persistence().getType("mysql", "server");
		serverType.ensureAttribute("version", String.class);
		serverType.ensureAttribute("displayName", String.class);
		if (createNew) {
			port++;
		}
		return serverType.getInstance("localhost:"+port);
	}
	public static Monitor createMonitorDef(boolean certified) {
		
		AlarmLevel warning = new AlarmLevel(0, Merlin.WARNING);
		AlarmLevel info = new AlarmLevel(0, Merlin.INFO);
		AlarmLevel critical = new AlarmLevel(0, Merlin.CRITICAL);
		// Thresholds carry a numeric, an empty and a null value, so tests can check that each one
		// survives persistence.
		Threshold[] th = new Threshold[]{
				new Threshold(0, warning, "THRESHOLD", "50"),
				new Threshold(0, info, "THRESHOLD", ""),
				new Threshold(0, critical, "THRESHOLD", null)
		};
		
		// The single collect maps the uptime item to variable uptimeValue on instance local.
		Item item = new Item(0, "category", "subcategory", "mysql", "server", "uptime", "INTEGER", false);
		Collect c[] = new Collect[1];
		c[0] = new Collect(0, item, "uptimeValue", "local");
		
		Category cat = new Category(0, "User Category");
		UUID uuid = UUID.randomUUID();
		return MonitorServiceTest.fauxDeserialize(
				certified, "1.0", uuid, "Monitor Name", "TRUE", "Description", "00:01:00",
				"00:10:00", null, "Advice", "Command", "Info", false, cat,
				c, th);
	}
	
	protected Server createTestServerBo() {
		return createTestServerBo(false);
		
	}
	/**
	 * Creates one agent per fixture on first use and moves the server under it with adopt. Any
	 * earlier Manager is shut down before a new one is built, and the Server is fetched from that
	 * new manager by id.
	 */
	protected Server createTestServerBo(boolean createNew) {
		
		Type type = this.persistence().getType("mysql", "agent");
		if (agent == null) {
			agent = type.getInstance(UUID.randomUUID().toString());
		}
		
		InventoryObject server = this.getTestServer(createNew);
		server = agent.adopt(server);
		if (manager != null)
			manager.shutdown();
		manager = new Manager(this.persistence(), rc());
		return manager.getServer(server.getId());
	}
}
