/*
 * Gathers the server's data-access helpers behind one facade. The constructor builds each
 * operations object from the shared ResourceContainer and hands some of them to others: the
 * server, agent, group-name, item and task helpers go by reference into helpers built after them.
 * Almost every public method forwards its arguments unchanged to one helper and returns that
 * helper's result. A few add or wrap an argument: the batch DDL runner, the current-time heartbeat
 * insert, and the two history listings. Nothing else lives here; getServerOps and getAgentDb hand
 * out the same instances the other helpers hold.
 */
package com.mysql.merlin.server.db;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.agent.MissedHeartbeats;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.AgentMonitorEntry;
import com.mysql.merlin.server.agent.dao.AgentMonitoringOperations;
import com.mysql.merlin.server.agent.dao.AgentOperations;
import com.mysql.merlin.server.agent.dao.Task;
import com.mysql.merlin.server.agent.dao.TaskEntry;
import com.mysql.merlin.server.agent.dao.TaskEntryOperations;
import com.mysql.merlin.server.agent.dao.TaskState;
import com.mysql.merlin.server.collect.Target;
import com.mysql.merlin.server.collect.dao.DC;
import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.collect.dao.ItemsOperations;
import com.mysql.merlin.server.graph.Design;
import com.mysql.merlin.server.graph.VariableDataMap;
import com.mysql.merlin.server.graph.dao.GraphOperations;
import com.mysql.merlin.server.group.dao.GroupMemberOperations;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.group.dao.GroupNameOperations;
import com.mysql.merlin.server.inventory.dao.DatabaseEntry;
import com.mysql.merlin.server.inventory.dao.InventoryOperations;
import com.mysql.merlin.server.inventory.dao.OSInfoEntry;
import com.mysql.merlin.server.inventory.dao.OSInfoOperations;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntryOperations;
import com.mysql.merlin.server.inventory.dao.TableEntry;
import com.mysql.merlin.server.inventory.dao.TableEntryOperations;
import com.mysql.merlin.server.log.LogData;
import com.mysql.merlin.server.log.LogEntries;
import com.mysql.merlin.server.log.LogInfo;
import com.mysql.merlin.server.log.LogOperations;
import com.mysql.merlin.server.monitors.dao.AlarmCount;
import com.mysql.merlin.server.monitors.dao.AlarmLevel;
import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.server.monitors.dao.Collect;
import com.mysql.merlin.server.monitors.dao.Histories;
import com.mysql.merlin.server.monitors.dao.History;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.MonitorImportInfo;
import com.mysql.merlin.server.monitors.dao.MonitorOperations;
import com.mysql.merlin.server.monitors.dao.MonitorSupported;
import com.mysql.merlin.server.monitors.dao.Schedule;
import com.mysql.merlin.server.monitors.dao.ScheduleAndSupported;
import com.mysql.merlin.server.monitors.dao.Threshold;
import com.mysql.merlin.server.monitors.ui.MonitorDetail;
import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.merlin.server.notification.NotifyOperations;
import com.mysql.merlin.server.preferences.dao.PreferenceOperations;
import com.mysql.merlin.server.preferences.dao.Property;
import com.mysql.merlin.server.security.dao.ServerAuthOperations;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.merlin.server.security.dao.UserEntryOperations;
import com.mysql.merlin.server.topology.NetworkCard;
import com.mysql.util.Interval;
import com.mysql.util.jdbctemplate.ActionExecutor;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.RowToObjectMapper;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * wrapper around all DAO operations. constructs all DAO operations with required
 * inter-op dependencies and exports methods for outside use.
 */
public class DbOperations {

	/**
	 * Eighteen delegate references, assigned only in the constructor. genOps backs the raw SQL and
	 * DDL helpers, the two expression paths that return Boolean, and the ActionExecutor getter.
	 */
	private GeneralOperations genOps;
	private LogOperations logOps;
	/**
	 * Shared with five other helpers (group members, server authorization, items, monitors and
	 * graphs), so they all see the same server lookup object.
	 */
	private ServerEntryOperations serverOps;
	private ServerAuthOperations serverAuthOps;
	private UserEntryOperations userOps;
	private PreferenceOperations prefOps;
	private NotifyOperations notifyOps;
	/**
	 * Handed to both the monitor and graph helpers, so data-collection work from those areas goes
	 * through this one instance.
	 */
	private ItemsOperations itemsOps;
	private GroupMemberOperations groupMemberOps;
	/**
	 * Passed into the server helper as well as used directly by the group-name forwarders below.
	 */
	private GroupNameOperations groupNameDb;
	private MonitorOperations monitorDb;
	private InventoryOperations invDb;
	private TableEntryOperations tableDb;
	/**
	 * Passed into the server helper and also returned as-is by getAgentDb.
	 */
	private AgentOperations agentDb;
	private GraphOperations graphDb;
	/**
	 * Passed into the items helper, so collection scheduling there and the task forwarders below
	 * share one task helper.
	 */
	private TaskEntryOperations taskDb;
	private AgentMonitoringOperations agentMonitoringDb;
	private OSInfoOperations osDb;

	/**
	 * Construction order follows the dependencies: a helper must be created before any constructor
	 * that takes it. Moving a line up past its dependency would pass that field while it is still
	 * null, because Java leaves unassigned object fields null.
	 */
	public DbOperations(ResourceContainer rc) {
		genOps = new GeneralOperations(rc);
		logOps = new LogOperations(rc);
		// Built early because the items helper, three steps later, takes it as a dependency.
		taskDb = new TaskEntryOperations(rc);
		agentDb = new AgentOperations(rc);
		groupNameDb = new GroupNameOperations(rc);
		// Needs agentDb and groupNameDb already assigned, which is why those two are created just
		// above.
		serverOps = new ServerEntryOperations(rc, agentDb, groupNameDb);
		// Both the group-member and server-authorization helpers depend on serverOps, so they must
		// come after it.
		groupMemberOps = new GroupMemberOperations(rc, serverOps);
		serverAuthOps = new ServerAuthOperations(rc, serverOps);
		userOps = new UserEntryOperations(rc);
		prefOps = new PreferenceOperations(rc);
		notifyOps = new NotifyOperations(rc);
		// Takes serverOps and taskDb; both were assigned above, so neither arrives null.
		itemsOps = new ItemsOperations(rc, serverOps, taskDb);
		// Depends on itemsOps as well as serverOps, so it must stay below the items helper.
		monitorDb = new MonitorOperations(rc, serverOps, itemsOps);
		invDb = new InventoryOperations(rc);
		tableDb = new TableEntryOperations(rc);
		// Also depends on itemsOps and serverOps; the remaining helpers below take only the
		// ResourceContainer and could move freely.
		graphDb = new GraphOperations(rc, itemsOps, serverOps);
		agentMonitoringDb = new AgentMonitoringOperations(rc);
		osDb = new OSInfoOperations(rc);
	}

	/**
	 * Raw SQL access. Each row comes back as a column-name-to-value map built by the general
	 * helper.
	 */
	public List<Map<String, Object>> queryForRows(String query) {
		return genOps.queryForRows(query);
	}

	/**
	 * Returns a Boolean from the general helper. The graph-side evaluateExpression further down
	 * returns a Double and uses a different helper, so the two are not interchangeable.
	 */
	public Boolean evaluateExpressionAsBoolean(String name, String expression) {
		return genOps.evaluateExpressionAsBoolean(name, expression);
	}

	/**
	 * Generic hook: the caller's DatabaseAction is run by the general helper, and whatever that
	 * action yields is returned with its own type T.
	 */
	public <T> T execute(DatabaseAction<T> action) {
		return genOps.execute(action);
	}

	/**
	 * This single-argument overload returns the helper's boolean result. The two-argument overload
	 * below binds args into the SQL and returns nothing.
	 */
	public boolean executeStatement(String ddl) {
		return genOps.executeStatement(ddl);
	}

	public void dropTableIfExists(String tableName) {
		genOps.dropTableIfExists(tableName);
	}

	public boolean tableExists(String tableName) {
		return genOps.tableExists(tableName);
	}

	/**
	 * DDL form that goes to the general helper and returns nothing. The createTable taking a
	 * JDBCTemplate, a database id and a name goes to the table inventory helper and returns a
	 * TableEntry instead.
	 */
	public void createTable(String tableName, String fieldNames) {
		genOps.createTable(tableName, fieldNames);
	}

	/**
	 * All six values are forwarded as given, including the cascade flag. No check here that either
	 * table or column exists.
	 */
	public void createForeignKey(String fkName, String fkTable, String fkColumn, String refTable, String refColumn,
			boolean onDeleteCascade) {
		genOps.createForeignKey(fkName, fkTable, fkColumn, refTable, refColumn, onDeleteCascade);
	}

	public void executeStatement(String sql, Object[] args) {
		genOps.executeStatement(sql, args);
	}

	public <T> List<T> executeQuery(String query, Object[] args, RowToObjectMapper<T> mapper) {
		return genOps.executeQuery(query, args, mapper);
	}

	/**
	 * Wraps the whole array in one ExecuteAllAction and runs it through the same execute path as
	 * the generic hook above, so every statement goes to a single execute call rather than one
	 * call per statement.
	 */
	public void executeAll(String ddl[]) {
		genOps.execute(new ExecuteAllAction(ddl));
	}

	/**
	 * Log storage group: writes, reads, listings, clearing and export all forward to the log
	 * helper.
	 */
	public void write(List<LogData> logData) {
		logOps.write(logData);
	}

	/**
	 * Filtering and paging are both decided by the log helper from the two objects passed in;
	 * nothing is defaulted here.
	 */
	public LogEntries getLogContents(QueryFilters filters, PagingSelector paging) {
		return logOps.getLogContents(filters, paging);
	}

	public List<LogInfo> getLogInfo() {
		return logOps.getLogInfo();
	}

	/**
	 * Takes an int age, while purgeLogs below takes a long. The values are passed through
	 * untouched, so callers must supply the unit each helper method expects.
	 */
	public void clearLogs(int oldDays) {
		logOps.clearLogs(oldDays);
	}

	public void purgeLogs(long oldMillis) {
		logOps.purgeLogs(oldMillis);
	}

	public void clearLog(String name) {
		logOps.clearLog(name);
	}

	/**
	 * The no-argument overload; it forwards with no name or age, unlike clearLog(String) and
	 * clearLogs(int) around it.
	 */
	public void clearLogs() {
		logOps.clearLogs();
	}

	public String[] listLogs() {
		return logOps.listLogs();
	}

	/**
	 * The output File is handed straight to the log helper; the same filter and paging types used
	 * by getLogContents shape what is exported.
	 */
	public void export(File output, QueryFilters filters, PagingSelector paging) {
		logOps.export(output, filters, paging);
	}

	/**
	 * Server inventory group. Creation takes the owning AgentEntry, so an agent record must exist
	 * before a server can be created for it.
	 */
	public ServerEntry createServer(AgentEntry agentEntry, String version, String hostName, int port) {
		return serverOps.createServer(agentEntry, version, hostName, port);
	}

	public ServerEntry deleteServer(int serverId) {
		return serverOps.deleteServer(serverId);
	}

	public void updateServerName(ServerEntry serverEntry, String hostName, int port) {
		serverOps.updateServerName(serverEntry, hostName, port);
	}

	public void updateBlackout(ServerEntry server, boolean blackoutState) {
		serverOps.updateBlackout(server, blackoutState);
	}

	/**
	 * Looks a server up by host name and port together, whereas getServerByName takes one string.
	 */
	public ServerEntry findServer(String hostName, int port) {
		return serverOps.findServer(hostName, port);
	}

	public ServerEntry getServerByName(String serverName) {
		return serverOps.getServerByName(serverName);
	}

	public ServerEntry getServerById(int serverId) {
		return serverOps.getServerById(serverId);
	}

	public ServerEntry getServerByAgent(int agentId) {
		return serverOps.getServerByAgent(agentId);
	}

	public int getAgentIdForServer(ServerEntry se) {
		return serverOps.getAgentIdForServer(se);
	}

	public ServerEntry[] listAllServers() {
		return serverOps.listAllServers();
	}

	public int getServerCount() {
		return serverOps.getServerCount();
	}

	public void updateVersion(ServerEntry serverEntry, String version) {
		serverOps.updateVersion(serverEntry, version);
	}

	public void updateReplicationGroup(ServerEntry server, GroupNameEntry group) {
		serverOps.updateReplicationGroup(server, group);
	}

	/**
	 * Returns the very instance given to the group-member, authorization, items, monitor and graph
	 * helpers, so anything done through it is seen by all of them.
	 */
	public ServerEntryOperations getServerOps() {
		return serverOps;
	}

	/**
	 * Per-user server authorization group, all forwarded to the authorization helper built on
	 * serverOps.
	 */
	public void authServerForUser(int userId, int serverId) {
		serverAuthOps.authServerForUser(userId, serverId);
	}

	public void revokeServerFromUser(int userId, int serverId) {
		serverAuthOps.revokeServerFromUser(userId, serverId);
	}

	/**
	 * Removes a user's authorization by user id alone; the next method does the same keyed by
	 * server id.
	 */
	public void deleteUserAuthorization(int userId) {
		serverAuthOps.deleteUserAuthorization(userId);
	}

	public void deleteServerAutorization(int serverId) {
		serverAuthOps.deleteServerAutorization(serverId);
	}

	/**
	 * Returns nothing, unlike isUserAuthorized below, which returns a boolean for the same pair of
	 * arguments.
	 */
	public void checkUserAuthorized(UserEntry userEntry, ServerEntry serverEntry) {
		serverAuthOps.checkUserAuthorized(userEntry, serverEntry);
	}

	public boolean isUserAuthorized(UserEntry userEntry, ServerEntry serverEntry) {
		return serverAuthOps.isUserAuthorized(userEntry, serverEntry);
	}

	public ServerEntry[] listServersForUser(int userId) {
		return serverAuthOps.listServersForUser(userId);
	}

	/**
	 * User account group. Lookups exist by name and by numeric id, and updates come with or
	 * without a password.
	 */
	public String[] getRoleList() {
		return userOps.getRoleList();
	}

	public UserEntry[] getUserList() {
		return userOps.getUserList();
	}

	public UserEntry[] getManagerList() {
		return userOps.getManagerList();
	}

	public UserEntry getUser(String userName) {
		return userOps.getUser(userName);
	}

	public UserEntry getUser(int userId) {
		return userOps.getUser(userId);
	}

	public UserEntry updateUser(int userId, String userName, String roleName) {
		return userOps.updateUser(userId, userName, roleName);
	}

	public UserEntry updateUser(int userId, String userName, String password, String roleName) {
		return userOps.updateUser(userId, userName, password, roleName);
	}

	/**
	 * Two overloads: this one lets the user helper choose its own database access. The next takes
	 * an explicit JDBCTemplate, which is passed through unchanged.
	 */
	public UserEntry createUser(String name, String password, String role) {
		return userOps.createUser(name, password, role);
	}

	public UserEntry createUser(JDBCTemplate template, String name, String password, String role) {
		return userOps.createUser(template, name, password, role);
	}

	public UserEntry deleteUser(int userId) {
		return userOps.deleteUser(userId);
	}

	public UserEntry getUserWithRole(String userName, String role) {
		return userOps.getUserWithRole(userName, role);
	}

	public UserEntry validUser(String userName) {
		return userOps.validUser(userName);
	}

	/**
	 * Preference group: user-scoped properties keyed by UserEntry plus key, and server-wide
	 * properties keyed by key alone.
	 */
	public void setUserProperty(UserEntry userEntry, String key, String value) {
		prefOps.setUserProperty(userEntry, key, value);
	}

	public void setUserProperty(JDBCTemplate template, UserEntry userEntry, String key, String value) {
		prefOps.setUserProperty(template, userEntry, key, value);
	}

	public Property getUserProperty(UserEntry userEntry, String key) {
		return prefOps.getUserProperty(userEntry, key);
	}

	public void clearUserProperty(UserEntry userEntry, String key) {
		prefOps.clearUserProperty(userEntry, key);
	}

	/**
	 * The int and String overloads both forward to the preference helper's matching overload,
	 * which decides how an int is stored.
	 */
	public void setServerProperty(String key, int value) {
		prefOps.setServerProperty(key, value);
	}

	public void setServerProperty(String key, String value) {
		prefOps.setServerProperty(key, value);
	}

	/**
	 * Same as the String overload above but with a caller-supplied JDBCTemplate passed through
	 * unchanged.
	 */
	public void setServerProperty(JDBCTemplate template, String key, String value) {
		prefOps.setServerProperty(template, key, value);
	}

	public void clearServerProperty(String key) {
		prefOps.clearServerProperty(key);
	}

	public Property getServerProperty(String key) {
		return prefOps.getServerProperty(key);
	}

	/**
	 * Email notification targets, addressed by name or by numeric id. Recipients are passed as one
	 * string.
	 */
	public EmailTarget createTarget(String targetName, String recipients) {
		return notifyOps.createTarget(targetName, recipients);
	}

	public void updateTarget(String targetName, String recipients) {
		notifyOps.updateTarget(targetName, recipients);
	}

	public void deleteTarget(String targetName) {
		notifyOps.deleteTarget(targetName);
	}

	public EmailTarget[] listTargets() {
		return notifyOps.listTargets();
	}

	public EmailTarget getTarget(String targetName) {
		return notifyOps.getTarget(targetName);
	}

	public EmailTarget getTarget(int notifyId) {
		return notifyOps.getTarget(notifyId);
	}

	/**
	 * A separate lookup from getTarget(String); the notification helper decides how it handles a
	 * missing name.
	 */
	public EmailTarget getTargetChecked(String name) {
		return notifyOps.getTargetChecked(name);
	}

	/**
	 * Item and data-collection group. This call forwards a shutdown to the items helper, which the
	 * monitor and graph helpers also hold.
	 */
	public void shutdownDcWriter() {
		itemsOps.shutdownDcWriter();
	}

	public void createDataCollectItem(Item item) {
		itemsOps.createDataCollectItem(item);
	}

	public Item getDataCollectItem(int itemId) {
		return itemsOps.getDataCollectItem(itemId);
	}

	public Date getDataCollectionStartDate() {
		return itemsOps.getDataCollectionStartDate();
	}

	/**
	 * Looks an item up by namespace, source and attribute together, instead of by the numeric id
	 * of the overload above.
	 */
	public Item getDataCollectItem(String namespace, String source, String attrib) {
		return itemsOps.getDataCollectItem(namespace, source, attrib);
	}

	public Item[] find(String serverName) {
		return itemsOps.find(serverName);
	}

	public Item[] find(String serverName, String category, String subCategory) {
		return itemsOps.find(serverName, category, subCategory);
	}

	public void save(Item[] items) {
		itemsOps.save(items);
	}

	public Item[] findAll() {
		return itemsOps.findAll();
	}

	public boolean isKnownItem(Item item, ServerEntry serverEntry) {
		return itemsOps.isKnownItem(item, serverEntry);
	}

	/**
	 * One agent id here; the overload below takes a list of agent ids with the same category
	 * filter.
	 */
	public Item[] getKnownDataItems(int agentId, String category) {
		return itemsOps.getKnownDataItems(agentId, category);
	}

	public Item getSingleKnownDataItem(int itemId) {
		return itemsOps.getSingleKnownDataItem(itemId);
	}

	public Item[] getKnownDataItems(List<Integer> agentIds, String category) {
		return itemsOps.getKnownDataItems(agentIds, category);
	}

	/**
	 * The taskId ties the new collection schedule to an agent task, and the sampling interval is
	 * passed as an Interval object.
	 */
	public DCScheduleEntry createCollectionSchedule(ServerEntry serverEntry, Item item, String instance,
			Interval samplingInterval, int taskId) {
		return itemsOps.createCollectionSchedule(serverEntry, item, instance, samplingInterval, taskId);
	}

	public DCScheduleEntry getCollectionSchedule(int collectId) {
		return itemsOps.getCollectionSchedule(collectId);
	}

	/**
	 * Returns an int from the items helper for the server, item and instance triple; no meaning is
	 * attached to it here.
	 */
	public int updateCollectionSchedule(ServerEntry serverEntry, Item item, String instance, Interval samplingInterval) {
		return itemsOps.updateCollectionSchedule(serverEntry, item, instance, samplingInterval);
	}

	public int getCollectionScheduleId(ServerEntry serverEntry, Item item, String instance) {
		return itemsOps.getCollectionScheduleId(serverEntry, item, instance);
	}

	public DCScheduleEntry getCollectionSchedule(ServerEntry serverEntry, Item item, String instance) {
		return itemsOps.getCollectionSchedule(serverEntry, item, instance);
	}

	public DCScheduleEntry[] getCollectionSchedules(ServerEntry serverEntry, Item item) {
		return itemsOps.getCollectionSchedules(serverEntry, item);
	}

	public DCScheduleEntry[] getCollectionSchedules(ServerEntry serverEntry) {
		return itemsOps.getCollectionSchedules(serverEntry);
	}

	/**
	 * A separate lookup from getCollectionScheduleId above, with the same three arguments but a
	 * different method in the items helper.
	 */
	public int getServerCollectionScheduleId(ServerEntry serverEntry, Item item, String instance) {
		return itemsOps.getServerCollectionScheduleId(serverEntry, item, instance);
	}

	public void deleteCollectionSchedule(int collectId) {
		itemsOps.deleteCollectionSchedule(collectId);
	}

	public void addKnownDataItems(Item[] remoteKnown, AgentEntry agentEntry) {
		itemsOps.addKnownDataItems(remoteKnown, agentEntry);
	}

	/**
	 * Hands a batch of collected values to the items helper without a template.
	 * writeDataCollection further down takes the same array plus an explicit JDBCTemplate.
	 */
	public void putCollectedValues(DC[] collected) {
		itemsOps.putCollectedValues(collected);
	}

	/**
	 * Counters from the items helper: the waiting count comes back as an int and the processed
	 * total as a long.
	 */
	public int heartBeatsWaitingToBeProcessed() {
		return itemsOps.heartBeatsWaitingToBeProcessed();
	}

	public long heartBeatsProcessed() {
		return itemsOps.heartBeatsProcessed();
	}

	/**
	 * Reads collected points for one collection id within the start and end dates. The deltas
	 * variant below takes a whole DCScheduleEntry instead of an id.
	 */
	public Datum[] getCollectedData(int collectId, String itemType, Date start, Date end) {
		return itemsOps.getCollectedData(collectId, itemType, start, end);
	}

	public Datum[] getCollectedDataDeltas(DCScheduleEntry dcse, String itemType, Date start, Date end) {
		return itemsOps.getCollectedDataDeltas(dcse, itemType, start, end);
	}

	/**
	 * Takes an age in days as an int; the event-history cleanup in the monitor group has the same
	 * shape but a different helper.
	 */
	public void deleteHistoricalData(int days) {
		itemsOps.deleteHistoricalData(days);
	}

	public Datum getLastKnownCollectedValue(ServerEntry serverEntry, Item item, String instance) {
		return itemsOps.getLastKnownCollectedValue(serverEntry, item, instance);
	}

	/**
	 * Same triple as getLastKnownCollectedValue above, but calls the items helper's not-null
	 * variant.
	 */
	public Datum getLastKnownCollectedValueNotNull(ServerEntry serverEntry, Item item, String instance) {
		return itemsOps.getLastKnownCollectedValueNotNull(serverEntry, item, instance);
	}

	/**
	 * Returns integer keys for the given items. The overload with a type string forwards that type
	 * too.
	 */
	public List<Integer> getItemKeys(Item[] items) {
		return itemsOps.getItemKeys(items);
	}

	public List<Integer> getItemKeys(Item[] items, String type) {
		return itemsOps.getItemKeys(items, type);
	}

	/**
	 * Runs the items helper's resync for one server with the caller's JDBCTemplate.
	 */
	public void resyncItemSchedule(JDBCTemplate jdbcTemplate, ServerEntry serverEntry) {
		itemsOps.resyncItemSchedule(jdbcTemplate, serverEntry);
	}

	public void deleteCollectionSchedules(ServerEntry se) {
		itemsOps.deleteCollectionSchedules(se);
	}

	public void writeDataCollection(JDBCTemplate jdbcTemplate, DC[] collected) {
		itemsOps.writeDataCollection(jdbcTemplate, collected);
	}

	/**
	 * Group membership group. Members are linked by GroupNameEntry and ServerEntry, and the member
	 * helper was built on serverOps.
	 */
	public void createGroupMember(GroupNameEntry groupDefaultEntry, ServerEntry serverEntry) {
		groupMemberOps.createGroupMember(groupDefaultEntry, serverEntry);
	}

	/**
	 * Returns an int from the member helper; nothing here checks it.
	 */
	public int deleteGroupMember(GroupNameEntry groupDefaultEntry, ServerEntry serverEntry) {
		return groupMemberOps.deleteGroupMember(groupDefaultEntry, serverEntry);
	}

	public void deleteGroupMembers(ServerEntry serverEntry) {
		groupMemberOps.deleteGroupMembers(serverEntry);
	}

	public void deleteAllGroupMembers(GroupNameEntry groupDefaultEntry) {
		groupMemberOps.deleteAllGroupMembers(groupDefaultEntry);
	}

	public ServerEntry[] listMembersForGroup(GroupNameEntry groupDefaultEntry) {
		return groupMemberOps.listMembersForGroup(groupDefaultEntry);
	}

	public boolean isServerInGroup(GroupNameEntry groupName, ServerEntry serverEntry) {
		return groupMemberOps.isServerInGroup(groupName, serverEntry);
	}

	/**
	 * Group-name group. Groups can be fetched by name or id; there is a default group and a
	 * replication group creator.
	 */
	public GroupNameEntry createGroup(String name) {
		return groupNameDb.createGroup(name);
	}

	public GroupNameEntry createReplicationGroup() {
		return groupNameDb.createReplicationGroup();
	}

	public void deleteGroup(GroupNameEntry groupDefaultEntry) {
		groupNameDb.deleteGroup(groupDefaultEntry);
	}

	public GroupNameEntry getGroup(String groupName) {
		return groupNameDb.getGroup(groupName);
	}

	public GroupNameEntry getGroup(int id) {
		return groupNameDb.getGroup(id);
	}

	public void renameGroup(GroupNameEntry groupDefaultEntry, String name) {
		groupNameDb.renameGroup(groupDefaultEntry, name);
	}

	public GroupNameEntry getDefaultGroup() {
		return groupNameDb.getDefaultGroup();
	}

	public GroupNameEntry[] listGroups() {
		return groupNameDb.listGroups();
	}

	public Collection<GroupNameEntry> getGroupCollection() {
		return groupNameDb.getGroupCollection();
	}

	public int groupNameCount() {
		return groupNameDb.groupNameCount();
	}

	/**
	 * Monitor definitions, categories, schedules and histories, all forwarded to the monitor
	 * helper built on serverOps and itemsOps.
	 */
	public String getMonitorBundleVersion() {
		return monitorDb.getMonitorBundleVersion();
	}

	public MonitorImportInfo getMonitorBundleInfo() {
		return monitorDb.getMonitorBundleInfo();
	}

	public void setMonitorBundleInfo(MonitorImportInfo info) {
		monitorDb.setMonitorBundleInfo(info);
	}

	/**
	 * Fifteen positional arguments passed in this exact order; eleven of them are Strings, so a
	 * swap compiles silently. For example, advice, command and info sit before the two
	 * default-interval strings here.
	 */
	public Monitor createMonitor(String categoryName, boolean certified, String bundleVersion, String name,
			String defaultDescription, String expression, String frequency, String advice, String command,
			String info, String deltaDefaultInterval, String collectDefaultInterval, UUID monitorUuid,
			Collect[] collectItems, Threshold[] thresholds) {
		return monitorDb.createMonitor(categoryName, certified, bundleVersion, name, defaultDescription, expression,
				frequency, advice, command, info, deltaDefaultInterval, collectDefaultInterval, monitorUuid,
				collectItems, thresholds);
	}

	public Category createCategory(String name) {
		return monitorDb.createCategory(name);
	}

	public Category updateCategory(Category category) {
		return monitorDb.updateCategory(category);
	}

	public void deleteCategory(Category category) {
		monitorDb.deleteCategory(category);
	}

	public Category findCategory(String categoryName) {
		return monitorDb.findCategory(categoryName);
	}

	public Category findCategory(int categoryId) {
		return monitorDb.findCategory(categoryId);
	}

	public AlarmLevel findAlarmLevel(String level) {
		return monitorDb.findAlarmLevel(level);
	}

	/**
	 * Two overloads: one derives the server and monitor from a Schedule, the other takes them
	 * explicitly. Both pass the JDBCTemplate through.
	 */
	public MonitorSupported serverSupportsMonitor(JDBCTemplate jdbcTemplate, Schedule schedule) {
		return monitorDb.serverSupportsMonitor(jdbcTemplate, schedule);
	}

	public MonitorSupported serverSupportsMonitor(JDBCTemplate jdbcTemplate, ServerEntry serverEntry, Monitor monitor) {
		return monitorDb.serverSupportsMonitor(jdbcTemplate, serverEntry, monitor);
	}

	public Schedule createSchedule(Monitor monitor, ServerEntry serverEntry, Interval frequency, Interval deltaInterval,
			Interval dcInterval, boolean enabled, boolean snmpEnabled, EmailTarget[] emails) {
		return monitorDb.createSchedule(monitor, serverEntry, frequency, deltaInterval, dcInterval, enabled,
				snmpEnabled, emails);
	}

	/**
	 * Argument order differs from createMonitor: here the frequency, delta and data-collection
	 * interval strings come before advice, command and info. Callers copying a createMonitor call
	 * must reorder, since the compiler cannot tell the Strings apart.
	 */
	public Monitor updateMonitor(Monitor monitor, String bundleVersion, boolean certified, String categoryName,
			String name, String description, String expression, String frequency, String deltaDefaultInterval,
			String dcDefaultInterval, String advice, String command, String info, Collect[] collectItem,
			Threshold[] threshould) {
		return monitorDb.updateMonitor(monitor, bundleVersion, certified, categoryName, name, description, expression,
				frequency, deltaDefaultInterval, dcDefaultInterval, advice, command, info, collectItem, threshould);
	}

	/**
	 * Narrower overload that changes only the default frequency and thresholds of an existing
	 * monitor.
	 */
	public Monitor updateMonitor(Monitor newMonitor, String defaultFrequency, Threshold[] newThresholds) {
		return monitorDb.updateMonitor(newMonitor, defaultFrequency, newThresholds);
	}

	/**
	 * Deletes by the short monitor name string; no lookup happens here first.
	 */
	public void deleteMonitor(String shortMonitorName) {
		monitorDb.deleteMonitor(shortMonitorName);
	}

	/**
	 * Three lookups: raw by name, by UUID, and the ordinary findMonitor by name. Each maps to the
	 * monitor helper's method of the same name.
	 */
	public Monitor findMonitorRaw(String monitorName) {
		return monitorDb.findMonitorRaw(monitorName);
	}

	public Monitor findMonitorByUuid(UUID uuid) {
		return monitorDb.findMonitorByUuid(uuid);
	}

	public Monitor findMonitor(String monitorName) {
		return monitorDb.findMonitor(monitorName);
	}

	public Monitor[] listMonitors(String categoryName) {
		return monitorDb.listMonitors(categoryName);
	}

	public Category[] listCategories() {
		return monitorDb.listCategories();
	}

	public void closeMonitorIssue(int scheduleId, ServerEntry serverEntry, String fixedBy, String fixedNotes,
			String monitorName) {
		monitorDb.closeMonitorIssue(scheduleId, serverEntry, fixedBy, fixedNotes, monitorName);
	}

	/**
	 * Three overloads list schedules: all of them, those for one monitor UUID, or those for one
	 * server.
	 */
	public Schedule[] listSchedules() {
		return monitorDb.listSchedules();
	}

	public Schedule[] listSchedules(UUID monitorUuid) {
		return monitorDb.listSchedules(monitorUuid);
	}

	public Schedule[] listSchedules(ServerEntry serverEntry) {
		return monitorDb.listSchedules(serverEntry);
	}

	/**
	 * Plain lookup. The overload below adds a JDBCTemplate, and findScheduleAndSupported returns
	 * the schedule together with its MonitorSupported result.
	 */
	public Schedule findSchedule(Monitor monitor, ServerEntry serverEntry) {
		return monitorDb.findSchedule(monitor, serverEntry);
	}

	public Schedule findSchedule(JDBCTemplate jdbcTemplate, Monitor monitor, ServerEntry serverEntry) {
		return monitorDb.findSchedule(jdbcTemplate, monitor, serverEntry);
	}

	public ScheduleAndSupported findScheduleAndSupported(JDBCTemplate jdbcTemplate, Monitor monitor, ServerEntry server) {
		return monitorDb.findScheduleAndSupported(jdbcTemplate, monitor, server);
	}

	public EmailTarget[] getNotifications(Schedule schedule) {
		return monitorDb.getNotifications(schedule);
	}

	public MonitorDetail getMonitorDetail(Monitor monitor, ServerEntry serverEntry) {
		return monitorDb.getMonitorDetail(monitor, serverEntry);
	}

	public MonitorDetail[] getMonitorDetails(ServerEntry serverEntry) {
		return monitorDb.getMonitorDetails(serverEntry);
	}

	public History[] listCurrentHistories(ServerEntry server, Monitor[] monitors, boolean populateHistoryVariables) {
		return monitorDb.listCurrentHistories(server, monitors, populateHistoryVariables);
	}

	/**
	 * Forwards to the monitor helper's listHistory. The method named listHistory below forwards to
	 * listHistory2 instead, so the names here do not match the helper's names.
	 */
	public Histories listHistoryV1(Monitor monitor, ServerEntry server, QueryFilters filters, PagingSelector paging) {
		return monitorDb.listHistory(monitor, server, filters, paging);
	}

	public Histories listHistory(Monitor monitor, ServerEntry server, QueryFilters filters, PagingSelector paging) {
		return monitorDb.listHistory2(monitor, server, filters, paging);
	}

	public Schedule findSchedule(int scheduleId) {
		return monitorDb.findSchedule(scheduleId);
	}

	public ScheduleAndSupported updateSchedule(Schedule oldSchedule, Interval frequency, boolean enabled,
			Interval deltaInterval, Interval samplingInterval, boolean snmpEnabled, EmailTarget[] emails) {
		return monitorDb.updateSchedule(oldSchedule, frequency, enabled, deltaInterval, samplingInterval, snmpEnabled,
				emails);
	}

	public void deleteSchedule(Schedule oldSchedule) {
		monitorDb.deleteSchedule(oldSchedule);
	}

	/**
	 * Records alarm history for a schedule; the variables map is passed through as given.
	 */
	public History updateHistory(Schedule schedule, AlarmLevel level, Date alarmTime, boolean alarmSent,
			Map<String, String> variables) {
		return monitorDb.updateHistory(schedule, level, alarmTime, alarmSent, variables);
	}

	public void scheduleEntrireCategoryForServer(ServerEntry serverEntry, String categoryName, Interval interval) {
		monitorDb.scheduleEntrireCategoryForServer(serverEntry, categoryName, interval);
	}

	public int numberOfRules(ServerEntry serverEntry) {
		return monitorDb.numberOfRules(serverEntry);
	}

	/**
	 * Event-history cleanup by an int count of days, handled by the monitor helper.
	 */
	public void deleteEventHistory(int days) {
		monitorDb.deleteEventHistory(days);
	}

	/**
	 * Returns current alarm counts from the monitor helper; nothing is filtered here.
	 */
	public AlarmCount[] getCurrentHistoryAlarmCounts() {
		return monitorDb.getCurrentHistoryAlarmCounts();
	}

	public History findCurrentHistory(Schedule schedule) {
		return monitorDb.findCurrentHistory(schedule);
	}

	/**
	 * Database inventory group: records are keyed by database name plus server, or by numeric id.
	 */
	public DatabaseEntry getDatabaseByName(String database, ServerEntry serverEntry) {
		return invDb.getDatabaseByName(database, serverEntry);
	}

	public DatabaseEntry createDatabase(ServerEntry serverEntry, String name) {
		return invDb.createDatabase(serverEntry, name);
	}

	public int deleteDatabase(int databaseId) {
		return invDb.deleteDatabase(databaseId);
	}

	public DatabaseEntry getDatabaseById(int databaseId) {
		return invDb.getDatabaseById(databaseId);
	}

	public int getServerIdForDatabase(int databaseId) {
		return invDb.getServerIdForDatabase(databaseId);
	}

	public DatabaseEntry[] listDatabasesByServer(int serverId) {
		return invDb.listDatabasesByServer(serverId);
	}

	/**
	 * Inventory form of createTable: takes a JDBCTemplate and a database id and returns a
	 * TableEntry. The DDL form near the top is a different operation on a different helper.
	 */
	public TableEntry createTable(JDBCTemplate jdbcTemplate, int databaseId, String name) {
		return tableDb.createTable(jdbcTemplate, databaseId, name);
	}

	public void updateTable(int tableId, int databaseId, String name) {
		tableDb.updateTable(tableId, databaseId, name);
	}

	public TableEntry deleteTable(int tableid) {
		return tableDb.deleteTable(tableid);
	}

	public TableEntry findTable(int databaseId, String name) {
		return tableDb.findTable(databaseId, name);
	}

	public TableEntry getTableById(int tableId) {
		return tableDb.getTableById(tableId);
	}

	public TableEntry[] listTablesByDatabase(int databaseId) {
		return tableDb.listTablesByDatabase(databaseId);
	}

	/**
	 * Agent records keyed by UUID, with host name and version. getAgent also accepts a ServerEntry
	 * or a numeric id.
	 */
	public AgentEntry createAgent(String hostName, UUID uuid, String agentVersion) {
		return agentDb.createAgent(hostName, uuid, agentVersion);
	}

	public AgentEntry updateAgent(String hostName, UUID uuid, String agentVersion) {
		return agentDb.updateAgent(hostName, uuid, agentVersion);
	}

	public AgentEntry getAgent(UUID agentUuid) {
		return agentDb.getAgent(agentUuid);
	}

	public AgentEntry getAgent(ServerEntry serverEntry) {
		return agentDb.getAgent(serverEntry);
	}

	public AgentEntry getAgent(int agentId) {
		return agentDb.getAgent(agentId);
	}

	public void deleteAgent(UUID agentUuid) {
		agentDb.deleteAgent(agentUuid);
	}

	/**
	 * Returns an int id for a host name; the agent helper decides what comes back when no agent
	 * matches.
	 */
	public int getAgentIdByName(String hostName) {
		return agentDb.getAgentIdByName(hostName);
	}

	public int agentEntryCount() {
		return agentDb.agentEntryCount();
	}

	/**
	 * Network cards are stored against an AgentEntry and read back as a list by numeric agent id.
	 */
	public void createNetworkCard(AgentEntry agentEntry, NetworkCard networkCard) {
		agentDb.createNetworkCard(agentEntry, networkCard);
	}

	public List<NetworkCard> getNetworkCardList(int agentId) {
		return agentDb.getNetworkCardList(agentId);
	}

	/**
	 * Returns the same agent helper given to the server helper, so changes through it are seen
	 * there too.
	 */
	public AgentOperations getAgentDb() {
		return agentDb;
	}

	/**
	 * Graph design group, forwarded to the graph helper built on itemsOps and serverOps.
	 */
	public Design getDesign(String name) {
		return graphDb.getDesign(name);
	}

	/**
	 * Returns a Double from the graph helper, unlike the Boolean evaluation near the top.
	 */
	public Double evaluateExpression(String name, String expression) {
		return graphDb.evaluateExpression(name, expression);
	}

	public Design deleteDesign(String designName) {
		return graphDb.deleteDesign(designName);
	}

	public Design createDesign(Design design) {
		return graphDb.createDesign(design);
	}

	public Design[] listDesigns() {
		return graphDb.listDesigns();
	}

	public void addServerGraph(Design design, ServerEntry server) {
		graphDb.addServerGraph(design, server);
	}

	public String[] listGraphs(ServerEntry server) {
		return graphDb.listGraphs(server);
	}

	/**
	 * oldName identifies the stored design being replaced, so a design can be renamed by passing
	 * the new design with its previous name.
	 */
	public Design updateDesign(Design design, String oldName) {
		return graphDb.updateDesign(design, oldName);
	}

	public DCScheduleEntry[] getSchedules(Design merged, ServerEntry server) {
		return graphDb.getSchedules(merged, server);
	}

	/**
	 * Graph-side overload: takes a list of servers and a Design and returns a map of
	 * VariableDataMap values. It is a different helper from the items-side getCollectedData above.
	 */
	public Map<String, VariableDataMap> getCollectedData(List<ServerEntry> servers, Date start, Date end, Design design) {
		return graphDb.getCollectedData(servers, start, end, design);
	}

	/**
	 * Task group. As its name says, this fetches and clears an agent's tasks in one helper call.
	 */
	public List<TaskEntry> getAndClearTasksForAgent(AgentEntry agent) {
		return taskDb.getAndClearTasksForAgent(agent);
	}

	/**
	 * Two overloads end an agent task: one from a Task, one from the DCScheduleEntry it belongs
	 * to.
	 */
	public void terminateAgentTask(Task task) {
		taskDb.terminateAgentTask(task);
	}

	public void terminateAgentTask(DCScheduleEntry schedEntry) {
		taskDb.terminateAgentTask(schedEntry);
	}

	public TaskEntry createTask(AgentEntry agent, String command, Interval frequency, Target target) {
		return taskDb.createTask(agent, command, frequency, target);
	}

	/**
	 * Updates the task matching the given taskId with a new item, interval and instance.
	 */
	public void updateAgentTask(ServerEntry serverEntry, Item item, Interval interval, String instance, int taskId) {
		taskDb.updateAgentTask(serverEntry, item, interval, instance, taskId);
	}

	public List<TaskEntry> findTasksForAgent(AgentEntry agent, String command) {
		return taskDb.findTasksForAgent(agent, command);
	}

	public void resync(AgentEntry agent) {
		taskDb.resync(agent);
	}

	public void updateInventorySchedules(Interval interval) {
		taskDb.updateInventorySchedules(interval);
	}

	public void deleteTask(TaskEntry entry) {
		taskDb.deleteTask(entry);
	}

	public void updateTask(TaskEntry entry, TaskState state) {
		taskDb.updateTask(entry, state);
	}

	public List<TaskEntry> listTasksForAgent(AgentEntry agent) {
		return taskDb.listTasksForAgent(agent);
	}

	public TaskEntry getTask(int id) {
		return taskDb.getTask(id);
	}

	/**
	 * Agent heartbeat monitoring group: per-agent thresholds, notification ids and
	 * missed-heartbeat reports.
	 */
	public AgentMonitorEntry[] listAgentMonitors() {
		return agentMonitoringDb.listAgentMonitors();
	}

	public AgentMonitorEntry getAgentMonitor(int agentId) {
		return agentMonitoringDb.getAgentMonitor(agentId);
	}

	public AgentMonitorEntry getAgentMonitor(String name) {
		return agentMonitoringDb.getAgentMonitor(name);
	}

	public void setMonitorThreshold(int agentId, int threshold) {
		agentMonitoringDb.setMonitorThreshold(agentId, threshold);
	}

	public void setMonitorNotificationId(int agentId, int notificationId) {
		agentMonitoringDb.setMonitorNotificationId(agentId, notificationId);
	}

	/**
	 * Stamps the heartbeat with new Date(), the time of this call, and returns the helper's int
	 * result.
	 */
	public int heartbeatMonitorInsert(AgentEntry agent) {
		return agentMonitoringDb.heartbeatMonitorInsert(agent, new Date());
	}

	public int heartbeatMonitorUpdateWithInterval(AgentEntry agent) {
		return agentMonitoringDb.heartbeatMonitorUpdateWithInterval(agent);
	}

	public int heartbeatMonitorUpdate(AgentEntry agent) {
		return agentMonitoringDb.heartbeatMonitorUpdate(agent);
	}

	/**
	 * Returns MissedHeartbeats entries as computed by the monitoring helper.
	 */
	public MissedHeartbeats[] getMissedHeartbeats() {
		return agentMonitoringDb.getMissedHeartbeats();
	}

	/**
	 * OS information stored against an agent, either as single name and value entries or as a
	 * whole OSInfoEntry.
	 */
	public void insertSingleEntry(AgentEntry agentEntry, String name, String value) {
		osDb.insertSingleEntry(agentEntry, name, value);
	}

	public String getSingleEntry(AgentEntry agentEntry, String propName) {
		return osDb.getSingleEntry(agentEntry, propName);
	}

	public void insertOSInfo(AgentEntry agentEntry, OSInfoEntry info) {
		osDb.insertOSInfo(agentEntry, info);
	}

	public OSInfoEntry getOSInfo(AgentEntry agentEntry) {
		return osDb.getOSInfo(agentEntry);
	}

	/**
	 * Same helper call as heartbeatMonitorInsert, but uses the caller's timestamp and drops the
	 * int result, so a stored heartbeat can be given an earlier time.
	 */
	public void insertHeartbeat(AgentEntry agent, Date timeStamp) {
		agentMonitoringDb.heartbeatMonitorInsert(agent, timeStamp);
	}

	/**
	 * Exposes the general helper's executor for callers that need to run actions outside these
	 * forwarders.
	 */
	public ActionExecutor getActionExecutor() {
		return genOps.getActionExecutor();
	}
}
