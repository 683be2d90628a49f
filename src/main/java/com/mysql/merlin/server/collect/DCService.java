/*
 * Exposes the server's data collection operations: it loads item definitions from bundled XML
 * resources, looks up collected values and items, lists known items for servers a user is checked
 * against, deletes schedules and handles the data lifespan setting. init must run before the other
 * calls, because it imports the default items, schedules a daily purge of old data and starts the
 * background migration of old collection tables. shutdown stops those three in turn. Most work is
 * delegated to rc.dbOps(), and lookup of a server by name goes through the InventoryService passed
 * to setInventory.
 */
package com.mysql.merlin.server.collect;

import com.mysql.etools.exception.UserUnauthorizedException;
import com.mysql.merlin.server.MerlinService;
import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.collect.dao.Items;
import com.mysql.merlin.server.collect.dao.Lifespan;
import com.mysql.merlin.server.inventory.InventoryException;
import com.mysql.merlin.server.inventory.InventoryService;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.util.Files;
import com.mysql.util.StreamReader;
import com.mysql.util.XML;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DCService extends MerlinService {

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000, which is small enough for int arithmetic before it is
	 * widened to long.
	 */
	static public final long MSEC_IN_A_DAY = 24 * 60 * 60 * 1000;

	private InventoryService inventoryService;
	private Runnable deleteHistoryJob;
	private OldDcTableMigrator dcMigrator;

	/**
	 * init loads these resource names in this order, and importItems resolves each one against
	 * this class first and then against the classpath root.
	 */
	static public String[] defaultItemsFiles = { "items-mysql-network.xml",
			"items-os.xml", "items-innodb-status.xml",
			"items-status-mysql-5.0.11.xml",
			"items-variables-mysql-5.0.11.xml",
			"items-slavestatus-mysql-4.1.6.xml", };

	public DCService() {
	}

	public void init() {
		for (String file : defaultItemsFiles) {
			importItems(file);
		}
		// Each run reads the data.lifespan system property afresh, defaulting to "0", and passes
		// the day count to deleteHistoricalData; a non-numeric value makes parseInt throw.
		deleteHistoryJob = new Runnable() {
			public void run() {
				rc
						.dbOps()
						.deleteHistoricalData(
								Integer.parseInt(System.getProperty(
										"data.lifespan", "0")));
			}
		};
		// The job first runs 30,000 ms after init and then every 86,400,000 ms. The Runnable is
		// kept in a field so that shutdown can cancel this same reference.
		rc.threadPool().scheduleAtFixedRate(deleteHistoryJob, 30000,
				MSEC_IN_A_DAY);
		// The migrator decides in its constructor which old tables exist, and start launches one
		// thread for each of them.
		dcMigrator = new OldDcTableMigrator(rc);
		dcMigrator.start();
	}

	@Override
	public void shutdown() {
		// deleteHistoryJob and dcMigrator are only assigned in init, so shutdown expects init to
		// have run first.
		rc.threadPool().cancel(deleteHistoryJob);
		dcMigrator.shutdown();
		rc.dbOps().shutdownDcWriter();
	}

	public void setInventory(InventoryService inventoryService) {
		this.inventoryService = inventoryService;
	}

	public void importItems(String shortFileName) {
		InputStream is = null;
		try {
			is = this.getClass().getResourceAsStream(shortFileName);
			if (is == null) { // Fall back to an absolute resource path
				is = this.getClass().getResourceAsStream("/" + shortFileName);
			}
			importItems(is);
		} catch (Exception e) {
			// Any exception thrown while reading or saving is logged with the file name and is not
			// rethrown, so init continues with the next file.
			String msg = "DCService.importItems(" + shortFileName + ")";
			rc.log("DataCollection", new RuntimeException(msg, e));
		} finally {
			// Runs whether or not the import succeeded.
			Files.close(is, false);
		}
	}

	private void importItems(InputStream is) {
		// Reads the whole stream into one string, parses it into Items and saves the full item
		// list in one call.
		String xml = new StreamReader().asString(is);
		Items items = Items.fromXml(xml);
		rc.dbOps().save(items.getItemList());
	}

	public void importItems(List<Item> items) {
		// Copies the list into an array of the same size and saves all the items together.
		rc.dbOps().save(items.toArray(new Item[items.size()]));
	}

	/**
	 * Resolves the server by name through the inventory service and the item by namespace, source
	 * and attribute. When no value has been stored, it throws DataCollectionException instead of
	 * returning null.
	 */
	public Datum getLastKnownCollectedValue(String namespace, String source,
			String attrib, String instance, String serverName) {
		ServerEntry server = inventoryService.getServerByName(serverName);
		Item item = rc.dbOps().getDataCollectItem(namespace, source, attrib);
		Datum data = rc.dbOps()
				.getLastKnownCollectedValue(server, item, instance);
		if (data == null) {
			String msg = "No data exists for Server: " + server.getName()
					+ "\n Item: " + item + "\n Intance: " + instance;
			throw new DataCollectionException(msg);
		}
		return data;
	}

	/**
	 * Polls up to retries times and sleeps delay ms after every miss, including the last one; if
	 * nothing arrives it returns null. With retries 3 and delay 100, that is at most 3 queries and
	 * 300 ms of sleep, while retries 0 returns null at once. An interrupt is rethrown wrapped in a
	 * RuntimeException.
	 */
	public Datum getLastKnownCollectedValue(ServerEntry server, Item item,
			String instance, int retries, int delay) {
		for (int i = 0; i < retries; i++) {
			Datum data = rc.dbOps().getLastKnownCollectedValue(server, item,
					instance);
			if (data != null) {
				return data;
			}
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	/**
	 * Checks the user against each server before looking up its agent id, then asks for the items
	 * in the category that are known to any of the collected ids. The ids follow serverList order,
	 * and the list holds one entry per server.
	 */
	public com.mysql.merlin.server.collect.dao.Item[] listKnownDataItems(
		UserEntry user, ServerEntry[] serverList, String category)
		throws InventoryException, DataCollectionException {
		List<Integer> agentIds = new ArrayList<Integer>();
		for (int i = 0; i < serverList.length; i++) {
			ServerEntry serverEntry = serverList[i];
			rc.dbOps().checkUserAuthorized(user, serverEntry);
			int agent_id = rc.dbOps().getAgentIdForServer(serverEntry);
			agentIds.add(new Integer(agent_id));
		}
		return rc.dbOps().getKnownDataItems(agentIds, category);
	}
	
	public com.mysql.merlin.server.collect.dao.Item [] listAll() {
		return rc.dbOps().findAll();
	}
	
	public com.mysql.merlin.server.collect.dao.Item getItem(int itemId) {
		return rc.dbOps().getDataCollectItem(itemId);
	}
	
	/**
	 * Single-server form: it checks the user against the server, then lists items for that
	 * server's agent alone.
	 */
	public com.mysql.merlin.server.collect.dao.Item[] listKnownDataItems(
		UserEntry user, ServerEntry server, String category) {
		rc.dbOps().checkUserAuthorized(user, server);
		int agent_id = rc.dbOps().getAgentIdForServer(server);
		return rc.dbOps().getKnownDataItems(agent_id, category);
	}



	/**
	 * The schedule's existence is checked before the admin role, so a missing id yields
	 * CollectionDoesNotExist for any user. The agent task is terminated before the schedule row is
	 * deleted.
	 */
	public void deleteCollectionSchedule(UserEntry user, int collect_id) {
		DCScheduleEntry schedEntry = rc.dbOps().getCollectionSchedule(
				collect_id);
		if (schedEntry == null) {
			throw new DataCollectionException(rc.nls().getString(
					"CollectionDoesNotExist", "" + collect_id));
		}
		if (!user.isAdmin()) {
			throw new UserUnauthorizedException(user.getUserRole());
		}
		rc.dbOps().terminateAgentTask(schedEntry);
		rc.dbOps().deleteCollectionSchedule(collect_id);
	}

	public Item getDataCollectItem(String namespace, String source,
			String attrib) {
		return rc.dbOps().getDataCollectItem(namespace, source, attrib);
	}

	/**
	 * Zero passes validation, and only negative values are rejected.
	 */
	public void setCollectionLifespan(int days) throws DataCollectionException {
		// validate the value, collection can never be negative
		if (days < 0) {
			throw new DataCollectionException("InvalidLifespan");
		}

		rc.dbOps().setServerProperty("data.lifespan", days);
	}

	/**
	 * Reads the same data.lifespan system property the purge job reads, defaulting to 0 days.
	 */
	public Lifespan getCollectionLifespan() {
		return new Lifespan(Integer.parseInt(System.getProperty(
				"data.lifespan", "0")));
	}

	/**
	 * Matching ignores case. "table" gathers databases and tables from every server in turn,
	 * "server" yields the single instance "local", and any other source yields an empty array.
	 */
	public String[] getMySQLInstances(String source, ServerEntry[] servers)
			throws DataCollectionException, InventoryException {
		List<String> instances = new ArrayList<String>();
		if (source.equalsIgnoreCase("table")) {
			for (ServerEntry serverEntry : servers) {
				instances.addAll(serverEntry.listDatabasesAndTables());
			}
		} else if (source
				.equalsIgnoreCase("server")) {
			instances.add("local");
		}
		return instances.toArray(new String[instances.size()]);
	}

	/**
	 * Returns an XML document whose INSTANCES element holds "mem" for source mem, "cpu0" for cpu,
	 * and nothing for any other source.
	 */
	public String getOSInstances(String source)
			throws DataCollectionException, InventoryException {
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>");
		sb.append(XML.startTag("INSTANCES"));
		if (source.equalsIgnoreCase("mem")) {
			sb.append(XML.addTag("INSTANCE", "mem"));
		} else if (source.equalsIgnoreCase("cpu")) {
			sb.append(XML.addTag("INSTANCE", "cpu0"));
		}
		sb.append(XML.stopTag("INSTANCES"));
		return sb.toString();
	}

	/**
	 * findAll is used only when all three filters are null; if any filter is set, find receives
	 * all three, nulls included.
	 */
	public Item[] getItems(String serverName, String categoryName,
			String subCategoryName) {
		Item [] items;
		if (serverName == null && categoryName == null
				&& subCategoryName == null) {
			items = rc.dbOps().findAll();
		} else {
			items = rc.dbOps().find(serverName, categoryName, subCategoryName);
		}
		return items;
	}


	/**
	 * Returns true once every migration thread has terminated or was never created, and it needs
	 * init to have built the migrator.
	 */
	public boolean dcMirgrationsComplete() {
		return dcMigrator.isComplete();
	}

}
