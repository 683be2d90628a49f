/*
 * Builds, wires and owns the server's services and shared resources, and acts as the
 * ResourceContainer handed to each of them. The constructor runs in a fixed order: log directory,
 * string helper, NLS, ServerInfo and its start-time property, the TEA instance, thread pool and
 * event objects, schema migration, DbOperations, the services, then an init of each inventory
 * server and an "up" trap. createServices orders the services so each one's dependencies already
 * exist. stop tears everything down at most once, waits briefly for the pool to drain and closes
 * the database last. The log methods fall back to standard error until LogService exists.
 */
package com.mysql.merlin.server;

import com.mysql.etools.exception.UserUnauthorizedException;
import com.mysql.etools.scratch.bo.HeartbeatAcceptor;
import com.mysql.etools.scratch.bo.Manager;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.agent.AgentService;
import com.mysql.merlin.server.collect.DCService;
import com.mysql.merlin.server.db.DbOperations;
import com.mysql.merlin.server.event.AdvisorJobEventDispatcher;
import com.mysql.merlin.server.event.SynchronousEventDispatcher;
import com.mysql.merlin.server.graph.Design;
import com.mysql.merlin.server.graph.GraphService;
import com.mysql.merlin.server.group.GroupService;
import com.mysql.merlin.server.inventory.InventoryService;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.log.LogService;
import com.mysql.merlin.server.monitors.MonitorOutput;
import com.mysql.merlin.server.monitors.MonitorService;
import com.mysql.merlin.server.notification.NotificationService;
import com.mysql.merlin.server.preferences.PreferencesService;
import com.mysql.merlin.server.security.SecurityService;
import com.mysql.merlin.server.security.dao.MySQLNetworkAccountStatus;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.merlin.server.topology.DataCollectionEventFilterer;
import com.mysql.util.Interval;
import com.mysql.util.Str;
import com.mysql.util.TEA;
import com.mysql.util.ThreadUtil;
import com.mysql.util.jdbctemplate.ActionExecutor;
import com.mysql.util.jdbctemplate.DbLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ServiceMgr implements ResourceContainer {
	/**
	 * Pool sizing passed straight to ScheduledThreadPool in initThreadPoolAndEventDispatcher.
	 */
	private static final int DEFAULT_MIN_THREADS = 2;
	private static final int DEFAULT_MAX_THREADS = 8;
	private static final int DEFAULT_MAX_CACHESIZE = 10000;
	
	private final Settings settings;
	/**
	 * Set by the first stop call; read and written only inside the synchronized stop, so a repeat
	 * call returns at once.
	 */
	private boolean stopped = false;
	private SQLMgr sqlMgr;
	private DbOperations dbOps;
	private ThreadPool threadPool;
	
	private Str str;
	private NLS nls;
	/**
	 * Built from the key bytes in Settings and handed only to PreferencesService.
	 */
	private TEA symmetricSwizzler;
	private DataCollectionEventFilterer eventFilterer;
	
	private ServerInfo serverInfo;
	private AdvisorJobEventDispatcher eventDispatcher;
	private HeartbeatAcceptor heartbeatAcceptor;
	/**
	 * Null unless setNewManager was called; stop shuts it down only when set.
	 */
	private Manager newManager;
	
	private AgentService agentService;
	private SecurityService securityService;
	private GroupService groupService;
	private InventoryService inventoryService;
	private DCService dcService;
	private MonitorService monitorService;
	private GraphService graphService;
	private NotificationService notifyService;
	private PreferencesService preferencesService;
	private LogService logService;
	
	public Settings getSettings() {
		return settings;
	}
	
	public ServiceMgr(Settings settings, boolean debugDatasource, boolean dropTables) {
		this.settings = settings;
		// Creates the log directory tree before anything can write to it; the boolean result is
		// ignored.
		settings.getLogDir().mkdirs();
		// Str reports through a DbLog that routes to log(), which prints to standard error until
		// LogService is created.
		str = new Str(dbLog(), System.getProperty("line.separator"), true);
		nls = NLS.getInstance();
		
		serverInfo = new ServerInfo(this);
		// Must be set before ServerInfo.getUpTime runs, since that parses this property.
		System.setProperty("merlin.uptime", "" + System.currentTimeMillis());
		symmetricSwizzler = TEA.getInstance(settings.getKeyBytesForTEA());
		
		// Pool, dispatcher and filterer come first so they are already non-null while the schema
		// and services are set up with this container.
		initThreadPoolAndEventDispatcher();
		initDatabase(debugDatasource, dropTables);
		// Created only after the schema has migrated.
		dbOps = new DbOperations(this);
		
		createServices();
		
		// init service objects
		ServerEntry[] servers = inventoryService.listServers();
		for (int i = 0; i < servers.length; i++) {
			servers[i].init();
		}
		
		notifyService.sendUpDownTrap("up");
	}
	
	private DbLog dbLog() {
		// Every DbLog message, whatever its kind, lands in the "Misc" log.
		return new DbLog() {
			public void log(Throwable ex) {
				ServiceMgr.this.log("Misc", ex);
			}
			public void logError(String message) {
				ServiceMgr.this.log("Misc", LogLevel.ERROR, message);
			}
			public void logInfo(String message) {
				ServiceMgr.this.log("Misc", LogLevel.INFO, message);
			}
		};
	}
	
	/**
	 * With dropTables the existing tables are removed first; migrate runs either way and brings
	 * the schema up to date.
	 */
	private void initDatabase(boolean debugDatasource, boolean dropTables) {
		sqlMgr = new SQLMgr(debugDatasource, settings, nls, str);
		Schema schema = new Schema(this);
		if (dropTables) {
			schema.dropTables();
		}		
		schema.migrate();
	}

	private void initThreadPoolAndEventDispatcher() {
		threadPool = new ScheduledThreadPool(DEFAULT_MIN_THREADS, DEFAULT_MAX_THREADS, DEFAULT_MAX_CACHESIZE, this);
		eventDispatcher = new SynchronousEventDispatcher();
		eventFilterer = new DataCollectionEventFilterer(this);
	}
	
	/**
	 * Counts distinct non-null host ids, e.g. servers with host ids a, a, null and b give 2. Any
	 * failure is logged and reported as 0.
	 */
	public Integer getNumHosts() {
		try {
			ServerEntry[] list = dbOps().listAllServers();
			Set<String> hostIds = new HashSet<String>();
			for (ServerEntry server : list) {
				String hostId = server.getHostId();
				if (hostId != null && !hostIds.contains(hostId)) {
					hostIds.add(hostId);
				}
			}
			return hostIds.size();
		} catch (Throwable t) {
			log("Misc", t);
			return 0;
		}
	}

	/**
	 * Only admins may run SQL here; others get UserUnauthorizedException naming their role.
	 */
	public List<Map<String, Object>> executeSQL(UserEntry user, String sql) {
		if (!user.isAdmin()) {
			throw new UserUnauthorizedException(user.getUserRole());
		}
		// Matching is a case-insensitive substring test, so a word anywhere rejects the query,
		// e.g. "SELECT updated_at FROM t" is refused because it contains "update".
		String[] badWords = new String[] { "drop", "truncate", "alter", "insert", "update", "delete" };
		for (int i = 0; i < badWords.length; i++) {
			if (str.containsIgnoreCase(sql, badWords[i])) {
				throw new SecurityException(nls.getString("SelectOrShowOnly"));
			}
		}
		// GRANT, CREATE and REPLACE are refused only as the leading keyword, so SHOW CREATE TABLE,
		// SHOW GRANTS and SELECT REPLACE(...) still run.
		if (sql.matches("(?is)\\s*(grant|create|replace)\\b.*")) {
			// The s flag lets .* cross newlines, so a multi-line statement that begins with one of
			// these words is refused too.
			throw new SecurityException(nls.getString("SelectOrShowOnly"));
		}
		// Each result row comes back as a map of column values.
		return dbOps().queryForRows(sql);
	}

	/**
	 * LogService starts first so later log calls reach it rather than standard error;
	 * PreferencesService precedes security, graph and notification, and inventory and data
	 * collection precede the monitor service that is given both.
	 */
	private void createServices() {
		logService = new LogService();
		logService.setResourceContainer(this);
		logService.init();
		log("Misc", LogLevel.INFO, "LogService started");
		log("Replication", LogLevel.INFO, "ReplicationDiscovery started");

		preferencesService = new PreferencesService(symmetricSwizzler);
		preferencesService.setResourceContainer(this);
		log("Preferences", LogLevel.INFO, "PreferencesService started");
		
		agentService = new AgentService();
		agentService.setResourceContainer(this);
		agentService.init();
		log("AgentTasks", LogLevel.INFO, "AgentService started");

		securityService = new SecurityService();
		securityService.setResourceContainer(this);
		// getAppVersion reads version.props, so init receives the packaged version.
		securityService.init(getAppVersion());
		securityService.setPrefService(preferencesService);
		log("Security", LogLevel.INFO, "SecurityService started");

		inventoryService = new InventoryService();
		inventoryService.setResourceContainer(this);
		inventoryService.init();
		log("Inventory", LogLevel.INFO, "InventoryService started");
		
		groupService = new GroupService();
		groupService.setResourceContainer(this);
		groupService.init();
		log("Groups", LogLevel.INFO, "GroupService started");

		graphService = new GraphService();
		graphService.setResourceContainer(this);
		graphService.setPreferences(preferencesService);
		log("Graphs", LogLevel.INFO, "GraphService started");
		
		dcService = new DCService();
		dcService.setResourceContainer(this);
		dcService.setInventory(inventoryService);
		dcService.init();
		// The graph service gets the data collection service only after that service has been
		// initialised.
		graphService.setDcService(dcService);
		log("DataCollection", LogLevel.INFO, "DCService started");

		notifyService = new NotificationService();
		notifyService.setResourceContainer(this);
		notifyService.setPreferencesService(preferencesService);
		log("Notification", LogLevel.INFO, "NotificationService started");
		
		monitorService = new MonitorService();
		monitorService.setResourceContainer(this);
		monitorService.setInventory(inventoryService);
		monitorService.setDCService(dcService);
		monitorService.setGraphService(graphService);
		monitorService.init();
		log("Advisors", LogLevel.INFO, "MonitorService started");
	}
	
	/**
	 * synchronized with the stopped flag makes teardown run once, even if called from several
	 * threads.
	 */
	public synchronized void stop() {
		if (stopped) {
			return;
		}
		stopped = true;
		
		if (newManager != null) {
			newManager.shutdown();
		}
		
		// The "down" trap goes out before the pool and the services are shut down; LogService
		// shuts down last among the services, so the others can still log while stopping.
		notifyService.sendUpDownTrap("down");
		threadPool.shutdownNow();
		agentService.shutdown();
		dcService.shutdown();
		monitorService.shutdown();
		securityService.shutdown();
		groupService.shutdown();
		inventoryService.shutdown();
		logService.shutdown();
		
		// wait for outstanding threads
		int i = 0;
		// The counter rises only when the pool is still busy, so i equals the number of sleeps; if
		// it never drains, the test fails at i = 20 and leaves i at 21.
		final int LOOP_MAX = 20;
		while ((threadPool.size() > 0 || threadPool.cacheSize() > 0)
				&& i++ < LOOP_MAX)
		{
			ThreadUtil.sleepNoThrow(25, this);
		}
		// True only on timeout; the report then lists the jobs still cached, and shutdown carries
		// on regardless.
		if (i >= LOOP_MAX || threadPool.size() > 0 || threadPool.cacheSize() > 0) {
			String msg = "looped for " + i + " cycles. threadPool.size() = "
					+ threadPool.size() + " threadPool.cacheSize() = "
					+ threadPool.cacheSize();
			System.err.println(msg);
			System.err.println("Outstanding threadpool Jobs: ");
			System.err.println(threadPool.cacheJobs());
			System.err.println("Closing database connection now.");
		}
		
		// The database closes last, after the services and pool that may use it.
		sqlMgr.shutdown();
	}

// ====
// GET
// ====
		
	public NLS getNLS() {
		return nls();
	}
	public LogService getLogService() {
		return logService;
	}
	public AdvisorJobEventDispatcher getEventService() {
		return eventDispatcher;
	}
	public PreferencesService getPreferencesService() {
		return preferencesService;
	}
	public SQLMgr getSQLMgr() {
		return sqlMgr;
	}
	public GraphService getGraphService() {
		return graphService;
	}
	public MonitorService getMonitorService() {
		return monitorService;
	}
	public DCService getDCService() {
		return dcService;
	}
	public InventoryService getInventoryService() {
		return inventoryService;
	}
	public GroupService getGroupService() {
		return groupService;
	}
	public SecurityService getSecurityService() {
		return securityService;
	}
	public AgentService getAgentService() {
		return agentService;
	}
	public NotificationService getNotificationService() {
		return notifyService;
	}
	
	public File getLogDir() {
		return settings.getLogDir();
	}
	
	public ThreadPool getThreadPool() {
		return threadPool;
	}
	
	public String getAppVersion() {
		return getVersion().toString();
	}
	
	/**
	 * Reads version.props next to this class on every call; a missing file or "version" key yields
	 * a Version built from null, and an IOException is rethrown unchecked. The stream is closed in
	 * finally even if loading fails.
	 */
	public com.mysql.util.Version getVersion() {
		try {
			String version = null;
			Properties props = new Properties();
	        InputStream is = getClass().getResourceAsStream("version.props");
	        if (is != null) {
	        	try {
	        		props.load(is);
	        	} finally {
	        		is.close();
	        	}
	        	String property = props.getProperty("version");
	        	if (property != null) {
	        		version = property.trim();
	        	}
	        }
			return new com.mysql.util.Version(version);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public Str str() {
		return str;
	}
	
	/**
	 * A missing or empty setting means true; otherwise Boolean.parseBoolean applies, so any value
	 * except "true" (in any case) gives false.
	 */
	public boolean tolerantDataCollection() {
		String bitVal = getPreferencesService().getServerPropertyAsString("TOLERANT_DATACOLLECTION");
		if (str().nullOrEmpty(bitVal)) {
			return true; // the default
		}
		return Boolean.parseBoolean(bitVal);
	}

	public Interval dataCollectionInterval() {
		return settings.dataCollectionInterval();
	}
	
	public boolean isTrialVersion() {
		MySQLNetworkAccountStatus key = securityService.getCurrentLicenseKey();
		return key.isTrial();
	}
		
	public void scheduleRunnable(Runnable runMe) {
		threadPool.execute(runMe);
	}
		
	public DbOperations dbOps() {
		return dbOps;
	}
		
	public AdvisorJobEventDispatcher eventDispatch() {
		return eventDispatcher;
	}
		
	public DataCollectionEventFilterer eventFilterer() {
		return eventFilterer;
	}
		
	public LogService logService() {
		return logService;
	}
		
	public NLS nls() {
		return nls;
	}
	
	public ThreadPool threadPool() {
		return threadPool;
	}
	
	public ActionExecutor getActionExecutor() {
		return sqlMgr.getActionExecutor();
	}
	
	public ServerInfo getServerInfo() {
		return serverInfo;
	}
	
	public Collection<Design> autoScheduleGraphs() {
		return graphService.autoScheduleGraphs();
	}

	/**
	 * Before LogService exists every message is allowed through.
	 */
	public boolean shouldLog(String logName, LogLevel targetLogLevel) {
		if (logService == null) { // before startup
			return true;
		}
		return logService.shouldLog(logName, targetLogLevel);
	}
	
	/**
	 * Early in startup the trace goes to standard error instead of a log file.
	 */
	public void log(String logName, Throwable t) {
		if (logService == null) { // might happen early in startup.
			t.printStackTrace();
		}
		else {
			logService.write(logName, t);
		}
	}
	
	public void log(String logName, LogLevel logLevel, String msg) {
		if (logService == null) {
			System.err.println(msg);
		}
		else {
			logService.write(logName, logLevel, msg);
		}
	}

	/**
	 * Applies the level to each default log; a failure on one log is collected rather than
	 * stopping the rest, and an empty list means all succeeded.
	 */
	public List<Exception> setLogLevels(LogLevel logLevel) {
	    List<Exception> exceptions = new LinkedList<Exception>();
	    for (String logName : LogService.DEFAULT_LOG_LIST) {
		try {
		    logService.setLogLevel(logLevel, logName);
		} catch (Exception e) {
		    exceptions.add( e );
		}
	    }
	    return exceptions;
	}
	
	public HeartbeatAcceptor getHeartbeatAcceptor() {
		return heartbeatAcceptor;
	}
	
	public void setHeartbeatAcceptor(HeartbeatAcceptor heartbeatAcceptor) {
		this.heartbeatAcceptor = heartbeatAcceptor;
	}

	public void setNewManager(Manager newManager) {
		this.newManager = newManager;
	}

	public void sendAdvisorStateChangeTrap(MonitorOutput mo) {
		notifyService.sendAdvisorStateChangeTrap(mo);
	}
	
	public void sendEmail(String recipients, String subject, String textBody, String htmlBody, Map<String, String> headers) {
		notifyService.sendEmail(recipients, subject, textBody, htmlBody, headers);
	}
	
	public int getAgentCount() {
		return dbOps().agentEntryCount();
	}

	public int getServerCount() {
		return dbOps().getServerCount();
	}
	
	public int getHeartBeatsWaitingToBeProcessed() {
		return dbOps().heartBeatsWaitingToBeProcessed();
	}

	public long getHeartBeatsProcessed() {
		return dbOps().heartBeatsProcessed();
	}

	/**
	 * Server properties are read through PreferencesService; ServerInfo.refresh uses the integer
	 * form for its garbage collection count.
	 */
	public String getServerPropertyAsString(String propertyName) {
		return getPreferencesService().getServerPropertyAsString(propertyName);
	}
	
	public Integer getServerPropertyAsInt(String propertyName) {
		return getPreferencesService().getServerPropertyAsInt(propertyName);
	}
	public Boolean getServerPropertyAsBoolean(String propertyName) {
		return getPreferencesService().getServerPropertyAsBoolean(propertyName);
	}
	public MySQLNetworkAccountStatus getCurrentLicenseKey() {
		return getSecurityService().getCurrentLicenseKey();
	}
}
