/*
 * Manages monitors (advisors), their categories and schedules on top of rc.dbOps(), and loads
 * advisor definitions from packaged XML resources or from a downloaded bundle jar. init imports
 * the built-in advisors, starts a daily event-history purge, re-arms each stored schedule and
 * spreads newly created Heat Chart advisors over all servers. A bundle download goes from
 * importAdvisors(user, password) to a temporary jar, through importResources(File) for a version
 * check, and into importResources(InputStream), which loads items, advisors and graphs and records
 * the bundle info. importMonitor decides per advisor UUID whether to create, upgrade or leave a
 * stored monitor, and only created ones are auto-scheduled.
 */
package com.mysql.merlin.server.monitors;

import com.mysql.etools.scratch.bo.ResourceLoader;
import com.mysql.etools.util.HtmlWikiFilter;
import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.exception.VersionException;
import com.mysql.merlin.server.MerlinService;
import com.mysql.merlin.server.collect.DCService;
import com.mysql.merlin.server.db.PagingSelector;
import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.merlin.server.graph.GraphService;
import com.mysql.merlin.server.inventory.InventoryService;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.monitors.dao.AlarmCount;
import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.server.monitors.dao.Collect;
import com.mysql.merlin.server.monitors.dao.Histories;
import com.mysql.merlin.server.monitors.dao.History;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.MonitorImportInfo;
import com.mysql.merlin.server.monitors.dao.Schedule;
import com.mysql.merlin.server.monitors.dao.Threshold;
import com.mysql.merlin.server.monitors.ui.MonitorDetail;
import com.mysql.merlin.server.network.MySQLNetworkRemoteAPIs;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.util.Files;
import com.mysql.util.Interval;
import com.mysql.util.StreamReader;
import com.mysql.util.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MonitorService extends MerlinService {
	/**
	 * Compared with an exact, case-sensitive String.equals in scheduleIfHeatChart to decide
	 * whether a newly created advisor is scheduled on every server.
	 */
	public static final String HEAT_CHART = "Heat Chart";
	public static final String CRITICAL_ALARM = "CRITICAL";
	public static final String WARNING_ALARM = "WARNING";

	InventoryService inventoryService;
	private DCService dcService;
	private GraphService graphService;
	/**
	 * Kept so shutdown can cancel the same Runnable that init handed to the thread pool.
	 */
	private Runnable deleteEventHistoryJob;

	public void setInventory(InventoryService inventoryService) {
		this.inventoryService = inventoryService;
	}

	public void setDCService(DCService dcService) {
		this.dcService = dcService;
	}

	public void setGraphService(GraphService graphService) {
		this.graphService = graphService;
	}

	public void init() {
		List<Monitor> newAdvisors = importAdvisors();
		deleteEventHistoryJob = new Runnable() {
			@Override
			public void run() {
				// Reads the data.lifespan system property on every run, so a changed value takes
				// effect on the next pass; an unset property yields 0, and a non-numeric one makes
				// parseInt throw NumberFormatException inside the job.
				rc.dbOps().deleteEventHistory(
						Integer.parseInt(System.getProperty("data.lifespan",
								"0")));
			}

			// Reports the lifespan the job would use right now, for example deleteEventHistory(0)
			// when data.lifespan is unset.
			public String toString() {
				return "deleteEventHistory("
						+ Integer.parseInt(System.getProperty("data.lifespan",
								"0")) + ")";
			}
		};
		// First purge runs 30000 ms (30 s) after startup, then repeats every
		// DCService.MSEC_IN_A_DAY milliseconds.
		rc.threadPool().scheduleAtFixedRate(deleteEventHistoryJob, 30000,
				DCService.MSEC_IN_A_DAY);
		for (Schedule schedule : rc.dbOps().listSchedules()) {
			// Each stored schedule is re-armed on its own; a failure is logged under Advisors and
			// the loop moves on to the next one.
			try {
				schedule.scheduleJob();
			} catch (Exception e) {
				rc.log("Advisors", e);
			}
		}
		// Only advisors that importAdvisors newly created are passed here; advisors that were
		// already stored are not.
		for (Monitor monitor : newAdvisors) {
			scheduleIfHeatChart(monitor);
		}
	}

	/**
	 * Cancels only the purge job started by init; the schedules re-armed there are not touched.
	 */
	public void shutdown() {
		rc.threadPool().cancel(deleteEventHistoryJob);
	}

	public Monitor createMonitor(String categoryName, boolean certified,
			String version, String name, String description,
			String expression, String defaultFrequency, String advice,
			String command, String info, String defaultDeltaInterval,
			String defaultDcFrequency, UUID uuid, Collect[] collectList,
			Threshold[] thresholdList) {
		// Names must be unique: the raw lookup by name rejects a duplicate before anything is
		// written.
		if (rc.dbOps().findMonitorRaw(name) != null) {
			throw new MonitorException(nls().getString("MonitorExists", name));
		}
		return rc.dbOps().createMonitor(categoryName, certified, version, name,
				description, expression, defaultFrequency, advice, command,
				info, defaultDeltaInterval, defaultDcFrequency, uuid,
				collectList, thresholdList);
	}

	public Monitor findMonitorByUuid(String uuidString) {
		// UUID.fromString throws IllegalArgumentException for a malformed string, before any
		// lookup happens.
		return findMonitorByUuid(UUID.fromString(uuidString));
	}

	public Monitor findMonitorByUuid(UUID ruleUuid) {
		Monitor monitor = rc.dbOps().findMonitorByUuid(ruleUuid);
		// This lookup never returns null: a UUID with no stored monitor becomes a
		// MonitorException.
		if (monitor == null) {
			throw new MonitorException(nls().getString("MonitorDoesNotExist",
					ruleUuid));
		}
		return monitor;
	}

	public void updateMonitor(Monitor monitor, String categoryName,
			boolean isCertified, String version, String name,
			String description, String expression, String defaultFrequency,
			String defaultDeltaInterval, String defaultDcFrequency,
			String advice, String command, String info, Collect[] collectList,
			Threshold[] thresholdList) {
		// The branch follows the stored monitor's certified flag, not the isCertified argument;
		// for a certified monitor only defaultFrequency and thresholdList are applied and every
		// other argument is ignored.
		if (monitor.isCertified()) {
			updateCertifiedMonitor(monitor, defaultFrequency, thresholdList);
		} else {
			rc.dbOps().updateMonitor(monitor, version, isCertified,
					categoryName, name, description, expression,
					defaultFrequency, defaultDeltaInterval, defaultDcFrequency,
					advice, command, info, collectList, thresholdList);
		}
	}

	/**
	 * Certified Monitor can be dynamically updated: defaultFrequency,
	 * thresholdList
	 */
	public void updateCertifiedMonitor(Monitor monitor,
			String defaultFrequency, Threshold[] thresholdList) {
		rc.dbOps().updateMonitor(monitor, defaultFrequency, thresholdList);

	}

	public void deleteMonitor(String monitorName) {
		Monitor monitor = rc.dbOps().findMonitor(monitorName);
		deleteMonitor(monitor);
	}

	public void deleteMonitor(Monitor monitor) {
		// Deletion is refused while any schedule still refers to the monitor's UUID; the monitor
		// is then removed by name.
		Schedule[] scheds = rc.dbOps().listSchedules(monitor.getUuid());
		if (scheds.length > 0) {
			throw new MonitorException(nls().getString("MonitorIsScheduled",
					monitor.getName()));
		}
		rc.dbOps().deleteMonitor(monitor.getName());
	}

	public Monitor[] listMonitors(String categoryName, String monitorName,
			UUID uuid) {
		// Lookup precedence is uuid, then monitorName, then categoryName: the first non-null key
		// wins, the others are ignored, and a single-key result is wrapped in a one-element array.
		if (uuid != null) {
			return new Monitor[] { rc.dbOps().findMonitorByUuid(uuid) };
		} else if (monitorName != null) {
			return new Monitor[] { rc.dbOps().findMonitor(monitorName) };
		} else {
			return rc.dbOps().listMonitors(categoryName);
		}
	}

	public Category[] listMonitorCategories() throws MonitorException {
		return rc.dbOps().listCategories();
	}

	public void scheduleByServer(UserEntry user, String categoryName,
			String serverName, Interval frequency) {
		// A null frequency falls back to Merlin.ADVISOR.
		if (frequency == null)
			frequency = Merlin.ADVISOR;
		ServerEntry serverEntry = inventoryService.getServer(user, serverName);
		// The category is stored as scheduled for this server before the loop arms each monitor's
		// schedule.
		rc.dbOps().scheduleEntrireCategoryForServer(serverEntry, categoryName,
				frequency);
		for (Monitor monitor : rc.dbOps().listMonitors(categoryName)) {
			Schedule schedule = serverEntry.getSchedule(monitor);
			// Data collections are set up before the schedule job is started, for each monitor in
			// the category.
			schedule.scheduleDataCollections(new ArrayList<Exception>());
			schedule.scheduleJob();
		}
	}

	public MonitorDetail[] listMonitorDetails(ServerEntry server,
			String monitorName) {
		// With a name, returns a one-element array for that monitor on this server; without one,
		// details for all monitors of the server.
		if (monitorName != null) {
			Monitor monitor = rc.dbOps().findMonitor(monitorName);
			MonitorDetail detail = rc.dbOps().getMonitorDetail(monitor, server);
			return new MonitorDetail[] { detail };
		}
		return rc.dbOps().getMonitorDetails(server);
	}

	public MonitorDetail[] listMonitorDetails(int serverId) {
		ServerEntry server = inventoryService.getServerById(serverId);
		return rc.dbOps().getMonitorDetails(server);
	}

	public void closeMonitorIssue(UserEntry user, String monitorName,
			ServerEntry server, String scheduleId, String fixedBy,
			String fixedNotes) {
		// A null or empty fixedBy is replaced by the acting user's name; scheduleId must parse as
		// an int or NumberFormatException is thrown.
		if (str().nullOrEmpty(fixedBy)) {
			fixedBy = user.getUserName();
		}
		rc.dbOps().closeMonitorIssue(Integer.parseInt(scheduleId), server,
				fixedBy, fixedNotes, monitorName);
	}

	/**
	 * Resource names of the built-in advisors imported by init; each is read under /en/US/, for
	 * example /en/US/agent_not_reachable.xml.
	 */
	public static final String[] basicMonitors = {
			"agent_not_communicating_with_mysqld.xml",
			"agent_not_reachable.xml", "connection_usage_excessive.xml",
			"cpu_io_usage_excessive.xml", "cpu_usage_excessive.xml",
			"key_cache_has_suboptimal_hit_rate.xml",
			"lock_contention_excessive.xml", "mysqld_not_reachable.xml",
			"query_cache_has_suboptimal_hit_rate.xml",
			"ram_usage_excessive.xml", "table_scans_excessive.xml",
			"temp_tables_to_disk_ratio_excessive.xml" };

	/**
	 * Returns only advisors that were newly created, not those upgraded or left unchanged.
	 */
	private List<Monitor> importAdvisors() {
		List<Monitor> newMons = new ArrayList<Monitor>();
		String countryCode = "US";
		String languageCode = "en";
		for (int i = 0; i < basicMonitors.length; i++) {
			String fileName = "/" + languageCode + "/" + countryCode + "/"
					+ basicMonitors[i];
			try {
				String xml = new StreamReader().getResourceAsString(fileName);
				Monitor newMonitor = Monitor.fromXml(xml);
				boolean isNew = importMonitor(newMonitor);
				if (isNew) {
					newMons.add(newMonitor);
				}

			} catch (RuntimeException e) {
				rc.log("Advisors", LogLevel.ERROR, fileName);
				rc.log("Advisors", e);
			}
		}
		return newMons;
	}

	public MonitorImportInfo getAdvisorBundleInfo() {
		return rc.dbOps().getMonitorBundleInfo();
	}

	public MonitorImportInfo importAdvisors(String userName, String md5Password) {
		String bundleVersion, bundleSubscription;
		MonitorImportInfo info = rc.dbOps().getMonitorBundleInfo();
		// With no stored bundle info or no stored version, the request sends version 0.0 and an
		// empty subscription.
		if (info == null || info.getVersion() == null) {
			bundleVersion = "0.0";
			bundleSubscription = "";
		} else {
			bundleVersion = info.getVersion();
			bundleSubscription = info.getSubscription();
		}

		String countryCode = "US";
		String languageCode = "en";

		MySQLNetworkRemoteAPIs networkAPIs = new MySQLNetworkRemoteAPIs(rc,
				nls(), rc.getVersion().toString());
		byte[] data = networkAPIs.getAdvisorBundle(userName, md5Password,
				bundleVersion, bundleSubscription, countryCode, languageCode);
		// The download is written to AdvisorScript.jar in a temporary merlin_advisors directory,
		// replacing any earlier copy, because importResources(File) reads the bundle twice: once
		// as a zip for the version check and once as a stream for the import.
		File jarDir = Files.tmp("merlin_advisors");
		jarDir.mkdir();
		File jarFile = new File(jarDir, "AdvisorScript.jar");

		if (jarFile.exists())
			jarFile.delete();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(jarFile);
			// A write failure is logged and rethrown unchecked; a failure on close is only logged.
			fos.write(data);
		} catch (IOException e) {
			rc.log("Advisors", e);
			throw new RuntimeException(e);
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					rc.log("Advisors", e);
				}
		}
		return importResources(jarFile);
	}

	public MonitorImportInfo importResources(File jarFile) {
		rc.log("Advisors", LogLevel.INFO, "Loading Advisors for en_US from "
				+ jarFile);

		FileInputStream fis = null;
		try {
			// The version check runs before the stream is opened, so an incompatible bundle is
			// rejected before anything is imported.
			checkBundleVersionCompatibility(jarFile);
			fis = new FileInputStream(jarFile);
			return importResources(fis);
		} catch (Throwable t) {
			rc.log("Advisors", t);
			if (t instanceof RuntimeException)
				throw (RuntimeException) t;
			throw new RuntimeException(t);
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					rc.log("Advisors", e);
				}
		}
	}

	public MonitorImportInfo importResources(InputStream is) {
		ResourceLoader rl = new ResourceLoader(is, rc);
		Version version = rl.getVersion();
		String subscriptionString = checkBundleSubscriptionCompatibility(rl);
		String readme = rl.getReadme();
		rc.log("Advisors", LogLevel.DEBUG, readme);
		int monitorCount, graphCount;
		// Counts are taken from the loaded bundle before import, so they report what the bundle
		// holds, not how many entries were created or updated.
		monitorCount = rl.getRules().size();
		graphCount = rl.getGraphs().size();
		int itemCount = rl.getItems().size();
		// Item import runs first and a failure there is only logged, so advisors and graphs are
		// still imported.
		try {
			dcService.importItems(rl.getItems());
		} catch (Throwable t) {
			rc.log("DataCollection", t);
		}
		// Each advisor's failure is caught and logged inside importAndAutoSchedule, but a failure
		// in importDesigns propagates and the bundle info is then not recorded.
		importAndAutoSchedule(rl.getRules());
		graphService.importDesigns(rl.getGraphs());
		String msg = "Imported " + itemCount + " Items, " + monitorCount
				+ " Advisors, and " + graphCount + " Graphs.  Bundle version is "
				+ version + ".  Subscription level is " + subscriptionString
				+ ".";
		rc.log("Advisors", LogLevel.INFO, msg);

		// The readme is logged raw at DEBUG but stored after HtmlWikiFilter rendering; the stored
		// record is what importAdvisors(user, password) later reads back as the current bundle
		// version and subscription.
		MonitorImportInfo info = new MonitorImportInfo(version.toString(),
				subscriptionString, new HtmlWikiFilter(rc).filter(readme),
				monitorCount, graphCount);
		rc.dbOps().setMonitorBundleInfo(info);
		return info;
	}

	/**
	 * Reads version.props from the jar and compares it with the server's own version through
	 * isSameMajorMinor; a mismatch throws VersionException naming both versions.
	 */
	private String checkBundleVersionCompatibility(File jarFile)
			throws IOException {
		Version merlinVersion = rc.getVersion();
		ZipFile zf = new ZipFile(jarFile);
		Version version;
		try {
			version = getResourceBundleVersion(zf);
		} finally {
			// The zip is closed even when reading the version entry fails.
			zf.close();
		}
		if (!version.isSameMajorMinor(merlinVersion)) {
			throw new VersionException(nls().getString(
					"IncompatibleAdvisorBundle", version.toString(),
					merlinVersion.toString()));
		}
		return version.toString();
	}

	/**
	 * Returns the loader's subscription string as it stands.
	 */
	private String checkBundleSubscriptionCompatibility(ResourceLoader rl) {
		String subscription = rl.getSubscription();
		return subscription;
	}

	private Version getResourceBundleVersion(ZipFile zf) throws IOException {
		ZipEntry ze = zf.getEntry("version.props");
		Properties props = new Properties();
		props.load(zf.getInputStream(ze));
		// A version.props without a version key yields 0.0.0.
		String ver = props.getProperty("version", "0.0.0");
		return new Version(ver);
	}

	private void importAndAutoSchedule(List<Monitor> rules) {
		// Each advisor is imported independently; a Throwable from one is logged and the loop
		// continues with the next.
		for (Monitor monitor : rules) {
			try {
				importAndAutoSchedule(monitor);
			} catch (Throwable t) {
				rc.log("Advisors", t);
			}
		}
	}

	private void importAndAutoSchedule(Monitor newMonitor) {
		// Only a newly created advisor is auto-scheduled; the INFO line is logged for every
		// advisor, whether created, upgraded or unchanged.
		boolean isNew = importMonitor(newMonitor);
		if (isNew) {
			scheduleIfHeatChart(newMonitor);
		}
		rc.log("Advisors", LogLevel.INFO, "Imported \""
				+ newMonitor.getName() + "\".  Advisor version is "
				+ newMonitor.getVersion());
	}

	/**
	 * Identity is the advisor's UUID. An unknown UUID creates the monitor from every field of the
	 * deserialized one and returns true. A known UUID returns false and updates only when the
	 * stored version is lower by Version.compare: stored 1.0 against bundle 1.1 updates, while an
	 * equal or newer stored version is left as is.
	 */
	boolean importMonitor(Monitor deserialized) {
		Monitor oldMonitor = rc.dbOps().findMonitorByUuid(
				deserialized.getUuid());
		if (oldMonitor == null) {
			String categoryName = deserialized.getCategory().getName();
			boolean certified = deserialized.isCertified();
			String version = deserialized.getVersion();
			String name = deserialized.getName();
			String description = deserialized.getDescription();
			String expression = deserialized.getExpression();
			String defaultFrequency = deserialized.getDefaultFrequency();
			String advice = deserialized.getAdvice();
			String command = deserialized.getCommand();
			String info = deserialized.getInfo();
			String defaultDeltaInterval = deserialized.getDefaultDeltaInterval();
			String defaultDcFrequency = deserialized.getDefaultDcFrequency();
			UUID uuid = deserialized.getUuid();
			Collect[] collectList = deserialized.getCollectList();
			Threshold[] thresholdList = deserialized.getThresholdsList();
			rc.dbOps().createMonitor(categoryName, certified, version, name,
					description, expression, defaultFrequency, advice, command,
					info, defaultDeltaInterval, defaultDcFrequency, uuid,
					collectList, thresholdList);
			return true;
		} else {
			if (Version.compare(oldMonitor.getVersion(),
					deserialized.getVersion()) < 0) {
				String freq = deserialized.getDefaultFrequency();
				Threshold[] th = deserialized.getThresholdsList();
				// A dirty stored monitor keeps its own frequency and thresholds while all other
				// fields come from the bundle.
				if (oldMonitor.isDirty()) {
					// preserve user changes
					freq = oldMonitor.getDefaultFrequency();
					th = oldMonitor.getThresholdsList();
				}
				rc.dbOps().updateMonitor(oldMonitor,
						deserialized.getVersion(), deserialized.isCertified(),
						deserialized.getCategory().getName(),
						deserialized.getName(),
						deserialized.getDescription(),
						deserialized.getExpression(), freq,
						deserialized.getDefaultDeltaInterval(),
						deserialized.getDefaultDcFrequency(),
						deserialized.getAdvice(), deserialized.getCommand(),
						deserialized.getInfo(),
						deserialized.getCollectList(), th);
			}
			return false;
		}
	}

	private void scheduleIfHeatChart(Monitor newMonitor) {
		// Every server returned by listAllServers gets the advisor auto-scheduled when its
		// category name matches exactly.
		if (newMonitor.getCategory().getName().equals(HEAT_CHART)) {
			ServerEntry[] servers = rc.dbOps().listAllServers();
			for (ServerEntry entry : servers) {
				entry.internalAutoSchedule(newMonitor);
			}
		}
	}

	public History[] getCurrentHistories(Monitor[] monitors,
			ServerEntry serverEntry) {
		return serverEntry.listCurrentHistories(monitors, false);
	}

	public Histories listHistory(Monitor monitor, ServerEntry server,
			QueryFilters filters, PagingSelector paging) {
		return rc.dbOps().listHistory(monitor, server, filters, paging);
	}

	public Category createCategory(String name) {
		return rc.dbOps().createCategory(name);
	}

	public Category updateCategory(Category category) {
		checkExistsButNotSystemCategory(category, "CategoryCannotBeModified");
		// Renaming to a name that any category already holds is rejected.
		if (null != rc.dbOps().findCategory(category.getName())) { // if category
																	// already
																	// exists
			throw new MonitorException(nls().getString("CategoryNameExists",
					category.getName()));
		}
		return rc.dbOps().updateCategory(category);
	}

	/**
	 * @throws MonitorException
	 *             if category is not found or it's a system category
	 */
	private void checkExistsButNotSystemCategory(Category category,
			String msgKey) {
		// findCategory(int) throws MonitorException when the id is unknown, so the read-only test
		// runs only for an existing category; the message uses the stored name.
		Category orig = findCategory(category);
		if (category.isReadOnly()) {
			throw new MonitorException(nls().getString(msgKey,
					orig.getName()));
		}
	}

	public void deleteCategory(Category category) {
		String cannotDeleteErrorMsg = "CategoryCannotBeDeleted";
		checkExistsButNotSystemCategory(category, cannotDeleteErrorMsg);
		// A category still listed by any monitor cannot be deleted.
		Monitor[] inUse = listMonitors(category.getName(), null, null);
		if (inUse.length > 0) {
			// category is in use by monitors
			throw new MonitorException(nls().getString(
					"CategoryCannotBeDeleted", category.getName()));
		}
		rc.dbOps().deleteCategory(category);
	}

	public Category findCategory(int id) {
		Category cat = rc.dbOps().findCategory(id);
		// Unlike findCategory(String), which returns null, an unknown id throws MonitorException.
		if (cat == null) {
			throw new MonitorException(nls().getString("InvalidCategory",
					"" + id));
		}
		return cat;
	}

	public Category findCategory(String name) {
		Category category = rc.dbOps().findCategory(name);
		if (category == null) {
			return null;
		}
		return category;
	}

	private Category findCategory(Category category) {
		return findCategory(category.getId());
	}

	public Monitor[] listMonitorsbyCategoryId(int categoryId) {
		Category category = findCategory(categoryId);
		return rc.dbOps().listMonitors(category.getName());
	}

	public Schedule getSchedule(int id) {
		Schedule schedule = rc.dbOps().findSchedule(id);
		// A missing schedule throws MonitorException instead of returning null.
		if (schedule == null) {
			throw new MonitorException(nls().getString("ScheduleDoesNotExist",
					"id", Integer.valueOf(id)));
		} else
			return schedule;
	}

	public AlarmCount[] getCurrentHistoryCounts() {
		return rc.dbOps().getCurrentHistoryAlarmCounts();
	}

}
