/*
 * Exposes the server's managers and sub-services through one ApplicationService object by
 * forwarding every call to a single ServiceMgr. Most methods fetch the matching sub-service from
 * the manager on each call (security, inventory, group, data collection, monitor, graph,
 * notification, preferences, log) and pass their arguments through unchanged. A few go to the
 * manager itself or to its dbOps() instead. The class keeps no state besides the manager
 * reference, so its behaviour, threading and error handling are entirely those of the manager and
 * the services it returns.
 */
package com.mysql.merlin.server;

import com.mysql.etools.scratch.bo.HeartbeatAcceptor;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.AgentMonitorEntry;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.db.DbOperations;
import com.mysql.merlin.server.db.PagingSelector;
import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.merlin.server.event.AdvisorJobEventDispatcher;
import com.mysql.merlin.server.graph.Design;
import com.mysql.merlin.server.graph.Graph;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.dao.DatabaseEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.ui.ServerStatusInfo;
import com.mysql.merlin.server.log.LogEntries;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.log.LogSummary;
import com.mysql.merlin.server.monitors.MonitorOutput;
import com.mysql.merlin.server.monitors.dao.AlarmCount;
import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.server.monitors.dao.Collect;
import com.mysql.merlin.server.monitors.dao.Histories;
import com.mysql.merlin.server.monitors.dao.History;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.MonitorImportInfo;
import com.mysql.merlin.server.monitors.dao.Notify;
import com.mysql.merlin.server.monitors.dao.Schedule;
import com.mysql.merlin.server.monitors.dao.Threshold;
import com.mysql.merlin.server.monitors.ui.MonitorDetail;
import com.mysql.merlin.server.network.dao.MySQLNetworkUser;
import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.merlin.server.notification.TestTrap;
import com.mysql.merlin.server.preferences.dao.Property;
import com.mysql.merlin.server.security.dao.MySQLNetworkAccountStatus;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.merlin.server.topology.DataCollectionEventFilterer;
import com.mysql.util.Interval;
import com.mysql.util.Str;
import com.mysql.util.jdbctemplate.ActionExecutor;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

/**
 * Adds no checks, caching or conversion, so every result, null return and exception a caller sees
 * comes straight from the manager or one of its services.
 */
public class ServiceMgrServices implements ApplicationService {

  /**
   * The only state; final and assigned once, so all calls on one instance reach the same manager
   * for its whole life.
   */
  private final ServiceMgr mgr;

  /**
   * Only stores the reference and calls nothing on it. A null manager is accepted here, but then
   * every later method fails with a NullPointerException on its first use of mgr.
   */
  public ServiceMgrServices(ServiceMgr mgr) {
    this.mgr = mgr;
  }

  /**
   * Hands out the same manager the facade wraps, so a caller can reach members not forwarded here;
   * going through it skips nothing, since this class adds no logic of its own.
   */
  public ServiceMgr getServiceMgr() {
    return mgr;
  }

  /**
   * The user entry travels with the raw SQL text, so any permission decision and the shape of the
   * returned list of string-keyed maps belong to the manager, not to this method.
   */
  public List<Map<String, Object>> executeSQL(UserEntry user, String sql) {
    return mgr.executeSQL(user, sql);
  }

  public com.mysql.util.Version getVersion() {
    return mgr.getVersion();
  }

  public Integer getNumHosts() {
    return mgr.getNumHosts();
  }

  public Str str() {
    return mgr.str();
  }

  public boolean tolerantDataCollection() {
    return mgr.tolerantDataCollection();
  }

  public Interval dataCollectionInterval() {
    return mgr.dataCollectionInterval();
  }

  /**
   * Only hands the runnable to the manager; nothing here runs it, so when and on which thread it
   * executes is the manager's choice.
   */
  public void scheduleRunnable(Runnable runMe) {
    mgr.scheduleRunnable(runMe);
  }

  public DbOperations dbOps() {
    return mgr.dbOps();
  }

  public AdvisorJobEventDispatcher eventDispatch() {
    return mgr.eventDispatch();
  }

  public DataCollectionEventFilterer eventFilterer() {
    return mgr.eventFilterer();
  }

  public NLS nls() {
    return mgr.nls();
  }

  public ThreadPool threadPool() {
    return mgr.threadPool();
  }

  public ActionExecutor getActionExecutor() {
    return mgr.getActionExecutor();
  }

  public Collection<Design> autoScheduleGraphs() {
    return mgr.autoScheduleGraphs();
  }

  /**
   * Callers can test shouldLog with the same name and level before calling log, so building the
   * message string is skipped whenever it returns false.
   */
  public boolean shouldLog(String logName, LogLevel targetLogLevel) {
    return mgr.shouldLog(logName, targetLogLevel);
  }

  public void log(String logName, Throwable t) {
    mgr.log(logName, t);
  }

  public void log(String logName, LogLevel logLevel, String msg) {
    mgr.log(logName, logLevel, msg);
  }

  public HeartbeatAcceptor getHeartbeatAcceptor() {
    return mgr.getHeartbeatAcceptor();
  }

  public Settings getSettings() {
    return mgr.getSettings();
  }

  /**
   * Forwards the stop request; the facade keeps no stopped flag, so calls made afterwards are
   * still passed to the same manager.
   */
  public void stop() {
    mgr.stop();
  }

  // Core services

  public ServerInfo getServerInfo() {
    return mgr.getServerInfo();
  }

  // SecurityService api

  public UserEntry authenticate(String userName, String password) {
    // Each security method asks the manager for its security service again on every call instead
    // of keeping a reference, so whatever service the manager returns at that moment is the one
    // used.
    return mgr.getSecurityService().authenticate(userName, password);
  }

  public MySQLNetworkAccountStatus validateSubscription() {
    return mgr.getSecurityService().validateSubscription();
  }

  public void importLicenseKey(String key) {
    mgr.getSecurityService().importLicenseKey(key);
  }

  public MySQLNetworkAccountStatus getCurrentLicenseKey() {
    return mgr.getSecurityService().getCurrentLicenseKey();
  }

  /**
   * Hashing is done by the security service; the result is returned as the service produces it.
   */
  public String md5Hash(String toHash) {
    return mgr.getSecurityService().md5Hash(toHash);
  }

  /**
   * The three validate methods return void, so a rejected user name, role or password can only
   * reach the caller as an exception thrown by the security service.
   */
  public void validateUser(String user) {
    mgr.getSecurityService().validateUser(user);
  }

  public void validateRole(String role) {
    mgr.getSecurityService().validateRole(role);
  }

  public void validatePassword(String pass) {
    mgr.getSecurityService().validatePassword(pass);
  }

  public void setMySQLNetworkCredentials(
          String user, String pass, boolean checkValid) {
    mgr.getSecurityService().setMySQLNetworkCredentials(user, pass, checkValid);
  }

  /**
   * The overload with a caller lets the service apply checks based on who is asking; the
   * three-argument overload below has no caller and forwards without one.
   */
  public UserEntry createUser(
          UserEntry caller, String user, String pass, String role) {
    return mgr.getSecurityService().createUser(caller, user, pass, role);
  }

  public UserEntry createUser(String user, String pass, String role) {
    return mgr.getSecurityService().createUser(user, pass, role);
  }

  public UserEntry updateUser(
          UserEntry caller, UserEntry user, String pass, String role, String name) {
    return mgr.getSecurityService().updateUser(caller, user, pass, role, name);
  }

  public UserEntry deleteUser(UserEntry caller, String user_name) {
    return mgr.getSecurityService().deleteUser(caller, user_name);
  }

  public UserEntry deleteUser(UserEntry caller, int userId) {
    return mgr.getSecurityService().deleteUser(caller, userId);
  }

  /**
   * Four getUser overloads select by name or numeric id, with or without a caller; the unchecked
   * variants further down are separate service methods, not these with a flag.
   */
  public UserEntry getUser(UserEntry caller, String user_name) {
    return mgr.getSecurityService().getUser(caller, user_name);
  }

  public UserEntry getUser(UserEntry caller, int userId) {
    return mgr.getSecurityService().getUser(caller, userId);
  }

  public UserEntry getUser(String user_name) {
    return mgr.getSecurityService().getUser(user_name);
  }

  public UserEntry getUser(int userId) {
    return mgr.getSecurityService().getUser(userId);
  }

  public UserEntry getUserUnchecked(String user_name) {
    return mgr.getSecurityService().getUserUnchecked(user_name);
  }

  public UserEntry getUserUnchecked(int userId) {
    return mgr.getSecurityService().getUserUnchecked(userId);
  }

  public UserEntry[] listAllUsers(UserEntry caller) {
    return mgr.getSecurityService().listAllUsers(caller);
  }

  public UserEntry[] listAllUsers() {
    return mgr.getSecurityService().listAllUsers();
  }

  public ServerEntry[] listServersForUser(UserEntry caller, String user_name) {
    return mgr.getSecurityService().listServersForUser(caller, user_name);
  }

  /**
   * Authorizing and revoking take the acting caller, the target user's name and a server name, and
   * return the user entry the service gives back.
   */
  public UserEntry authorizeUserForServer(UserEntry caller, String user_name, String server) {
    return mgr.getSecurityService().authorizeUserForServer(caller, user_name, server);
  }

  public UserEntry revokeUserFromServer(UserEntry caller, String user_name, String server) {
    return mgr.getSecurityService().revokeUserFromServer(caller, user_name, server);
  }

  public boolean userExists(UserEntry caller, String name) {
    return mgr.getSecurityService().userExists(caller, name);
  }

  public String[] getRoleList() {
    return mgr.getSecurityService().getRoleList();
  }

  // InventoryService api

  public AgentEntry getAgent(int agentId) {
    // Lookup by numeric id goes through the inventory service.
    return mgr.getInventoryService().getAgent(agentId);
  }

  public AgentEntry getAgent(UUID uuid) {
    // Lookup by UUID does not use the inventory service; it goes straight to the manager's
    // dbOps(), unlike the id overload above.
    return mgr.dbOps().getAgent(uuid);
  }

  public ServerEntry getServer(UserEntry user, String serverName) {
    return mgr.getInventoryService().getServer(user, serverName);
  }

  public ServerEntry getServerByHostAndPort(String hostname, int port) {
    return mgr.getInventoryService().getServerByHostAndPort(hostname, port);
  }

  public ServerEntry getServerById(int server_id) {
    return mgr.getInventoryService().getServerById(server_id);
  }

  public ServerEntry getServerByName(String serverName) {
    return mgr.getInventoryService().getServerByName(serverName);
  }

  public ServerStatusInfo[] getServersStatus() {
    return mgr.getInventoryService().getServersStatus();
  }

  public AgentMonitorEntry[] listAgentMonitors() {
    return mgr.getInventoryService().listAgentMonitors();
  }

  public ServerEntry[] listServers() {
    return mgr.getInventoryService().listServers();
  }

  // dbOps api
  
  public AgentEntry createAgent(String hostname, UUID uuid, String version) {
    // The creation methods chain: createServer needs an AgentEntry and createDatabase needs a
    // ServerEntry, so a new host is recorded as agent first, then server, then database.
    return mgr.dbOps().createAgent(hostname, uuid, version);
  }
  
  public DatabaseEntry createDatabase(ServerEntry server, String name) {
    return mgr.dbOps().createDatabase(server, name);
  }

  public ServerEntry createServer(AgentEntry agent, String version, String hostname, int port) {
    return mgr.dbOps().createServer(agent, version, hostname, port);
  }


  /*
   * GroupService api
   */
  public ServerEntry[] listMembersForGroup(String groupName) {
    // Group members are looked up by group name alone, with no caller, while list, create, delete
    // and rename below take the acting user.
    return mgr.getGroupService().listMembersForGroup(groupName);
  }

  public GroupNameEntry[] listGroups(UserEntry caller) {
    return mgr.getGroupService().listGroups(caller);
  }

  public GroupNameEntry createGroup(UserEntry user, String group_name) {
    return mgr.getGroupService().createGroup(user, group_name);
  }

  public GroupNameEntry deleteGroup(UserEntry user, String groupName) {
    return mgr.getGroupService().deleteGroup(user, groupName);
  }

  public GroupNameEntry renameGroup(UserEntry user, String oldGroupName, String newGroupName) {
    return mgr.getGroupService().renameGroup(user, oldGroupName, newGroupName);
  }

  public GroupNameEntry getGroupEntry(String group_name) {
    return mgr.getGroupService().getGroupEntry(group_name);
  }
  
  /**
   * groupExists is overloaded by name and by numeric id; both go to the group service.
   */
  public boolean groupExists(String groupName) {
    return mgr.getGroupService().groupExists(groupName);
  }
  
  public boolean groupExists(int groupId) {
    return mgr.getGroupService().groupExists(groupId);
  }

  public GroupNameEntry getGroupEntry(int groupId) {
    return mgr.getGroupService().getGroupEntry(groupId);
  }

  public void addElementToGroup(UserEntry user, String group_name, String server_name) {
    mgr.getGroupService().addElementToGroup(user, group_name, server_name);
  }

  public void removeElementFromGroup(UserEntry user, String group_name, String server_name) {
    mgr.getGroupService().removeElementFromGroup(user, group_name, server_name);
  }

  /**
   * Forwards the group name and on/off state unchanged; what a blackout does to the group's
   * members is up to the group service.
   */
  public void blackout(String groupName, boolean state) {
    mgr.getGroupService().blackout(groupName, state);
  }
  
  /*
   * DCService api
   */
  public Item getItem(int itemId) {
    return mgr.getDCService().getItem(itemId);
  }
  
  public Item[] listAllItems() {
    // Forwards to the data-collection service's listAll; the name differs here but the call takes
    // no arguments.
    return mgr.getDCService().listAll();
  }  

  /*
   * MonitorService api
   */
  public Monitor createMonitor(String categoryName, boolean certified, String version, String name, String description, String expression, String defaultFrequency, String advice, String command, String info, String defaultDeltaInterval, String defaultDcFrequency, UUID uuid, Collect[] collectList, Threshold[] thresholdList) {
    // Fifteen arguments are passed by position. Here advice, command and info come before
    // defaultDeltaInterval and defaultDcFrequency, while updateMonitor below puts those two before
    // advice. Since they are all Strings, the compiler cannot catch a swapped pair.
    return mgr.getMonitorService().createMonitor(categoryName, certified, version, name, description, expression, defaultFrequency, advice, command, info, defaultDeltaInterval, defaultDcFrequency, uuid, collectList, thresholdList);
  }

  public Monitor findMonitorByUuid(String uuidString) {
    // The UUID stays a string here; any parsing or format error is handled by the monitor service,
    // not by this method.
    return mgr.getMonitorService().findMonitorByUuid(uuidString);
  }
  
  public Monitor findMonitorByUuid(UUID ruleUuid) {
    return mgr.getMonitorService().findMonitorByUuid(ruleUuid);
  }

  public void updateMonitor(Monitor monitor, String categoryName, boolean isCertified, String version, String name, String description, String expression, String defaultFrequency, String defaultDeltaInterval, String defaultDcFrequency, String advice, String command, String info, Collect[] collectList, Threshold[] thresholdList) {
    mgr.getMonitorService().updateMonitor(monitor, categoryName, isCertified, version, name, description, expression, defaultFrequency, defaultDeltaInterval, defaultDcFrequency, advice, command, info, collectList, thresholdList);
  }

  /**
   * Certified monitors are updated through this narrower call, which forwards only the default
   * frequency and the thresholds, unlike updateMonitor's full argument list.
   */
  public void updateCertifiedMonitor(Monitor monitor, String defaultFrequency, Threshold[] thresholdList) {
    mgr.getMonitorService().updateCertifiedMonitor(monitor, defaultFrequency, thresholdList);
  }

  public void deleteMonitor(String monitorName) {
    mgr.getMonitorService().deleteMonitor(monitorName);
  }

  /**
   * Overloaded by name and by Monitor object; both go to the monitor service's matching
   * deleteMonitor.
   */
  public void deleteMonitor(Monitor monitor) {
    mgr.getMonitorService().deleteMonitor(monitor);
  }

  public Monitor[] listMonitors(String categoryName, String monitorName, UUID uuid) {
    return mgr.getMonitorService().listMonitors(categoryName, monitorName, uuid);
  }

  public Category[] listMonitorCategories() {
    return mgr.getMonitorService().listMonitorCategories();
  }

  public void scheduleByServer(UserEntry user, String categoryName, String serverName, Interval frequency) {
    mgr.getMonitorService().scheduleByServer(user, categoryName, serverName, frequency);
  }

  public MonitorDetail[] listMonitorDetails(ServerEntry server, String monitorName) {
    return mgr.getMonitorService().listMonitorDetails(server, monitorName);
  }

  public MonitorDetail[] listMonitorDetails(int serverId) {
    return mgr.getMonitorService().listMonitorDetails(serverId);
  }

  public void closeMonitorIssue(UserEntry user, String monitorName, ServerEntry server, String scheduleId, String fixedBy, String fixedNotes) {
    mgr.getMonitorService().closeMonitorIssue(user, monitorName, server, scheduleId, fixedBy, fixedNotes);
  }

  public MonitorImportInfo getAdvisorBundleInfo() {
    return mgr.getMonitorService().getAdvisorBundleInfo();
  }
  
  /**
   * The password is forwarded in the form the caller supplies; nothing here hashes or checks it.
   */
  public MonitorImportInfo importAdvisors(String userName, String md5Password) {
    return mgr.getMonitorService().importAdvisors(userName, md5Password);
  }
  
  /**
   * The jar file is passed as a File reference; reading and validating it happen in the monitor
   * service.
   */
  public MonitorImportInfo importResources(File jarFile) {
    return mgr.getMonitorService().importResources(jarFile);
  }

  public History[] getCurrentHistories(Monitor[] monitors, ServerEntry server) {
    return mgr.getMonitorService().getCurrentHistories(monitors, server);
  }

  /**
   * Filters and paging selectors are passed through together, so one call returns a single page of
   * history for one monitor on one server.
   */
  public Histories listHistory(Monitor monitor, ServerEntry server, QueryFilters filters, PagingSelector paging) {
    return mgr.getMonitorService().listHistory(monitor, server, filters, paging);
  }

  public Category createCategory(String name) {
    return mgr.getMonitorService().createCategory(name);
  }

  public Category updateCategory(Category category) {
    return mgr.getMonitorService().updateCategory(category);
  }

  public void deleteCategory(Category category) {
    mgr.getMonitorService().deleteCategory(category);
  }

  public Category findCategory(int id) {
    return mgr.getMonitorService().findCategory(id);
  }

  public Category findCategory(String name) {
    return mgr.getMonitorService().findCategory(name);
  }
  
  public Monitor[] listMonitorsbyCategoryId(int categoryId) {
    return mgr.getMonitorService().listMonitorsbyCategoryId(categoryId);
  }
  
  public Schedule getSchedule(int id) {
    return mgr.getMonitorService().getSchedule(id);
  }
  
  public AlarmCount[] getCurrentHistoryCounts() {
    return mgr.getMonitorService().getCurrentHistoryCounts();
  }

  /*
   * GraphService api
   */
  public void importDesign(Design design) {
    // Graph designs are imported, fetched by name and listed through the graph service.
    mgr.getGraphService().importDesign(design);
  }

  public Design getDesign(String name) {
    return mgr.getGraphService().getDesign(name);
  }

  public Design[] listDesigns() {
    return mgr.getGraphService().listDesigns();
  }

  public String[] listGraphs(String server) {
    return mgr.getGraphService().listGraphs(server);
  }

  /**
   * Returns the rendered image as raw bytes; the user entry lets the graph service decide per
   * caller what is drawn.
   */
  public byte[] renderGraphPng(UserEntry user, Graph graph) {
    return mgr.getGraphService().renderGraphPng(user, graph);
  }

  // NotificationService api
  public EmailTarget getTarget(UserEntry user, String targetName) {
    // Email targets are fetched by user and name or by numeric id; create, update, delete and list
    // take the acting caller.
    return mgr.getNotificationService().getTarget(user, targetName);
  }

  public EmailTarget getTarget(int id) {
    return mgr.getNotificationService().getTarget(id);
  }

  public EmailTarget createTarget(UserEntry caller, String targetName, String recipients) {
    return mgr.getNotificationService().createTarget(caller, targetName, recipients);
  }

  public void updateTarget(UserEntry caller, String targetName, String recipients) {
    mgr.getNotificationService().updateTarget(caller, targetName, recipients);
  }

  public void deleteTarget(UserEntry caller, String targetName) {
    mgr.getNotificationService().deleteTarget(caller, targetName);
  }

  public EmailTarget[] listTargets(UserEntry caller) {
    return mgr.getNotificationService().listTargets(caller);
  }

  /**
   * Overloaded for an array of test traps or a single one; both forward the target host, port and
   * community string unchanged.
   */
  public void testSnmp(String target, int port, String community, TestTrap[] testTraps) {
    mgr.getNotificationService().testSnmp(target, port, community, testTraps);
  }

  public void testSnmp(String target, int port, String community, TestTrap testTrap) {
    mgr.getNotificationService().testSnmp(target, port, community, testTrap);
  }

  /**
   * Unlike sendEmail, this declares MessagingException and AddressException, which propagate from
   * the notification service to the caller unwrapped.
   */
  public void testEmail(String to, String from, String smtpServer, String smtpAccount, String smtpPassword, String subject, String textBody, String htmlBody, Map<String, String> headers) throws MessagingException, AddressException {
    mgr.getNotificationService().testEmail(to, from, smtpServer, smtpAccount, smtpPassword, subject, textBody, htmlBody, headers);
  }

  /**
   * Declares no checked exceptions, so a failure can reach the caller only as an unchecked
   * exception from the notification service.
   */
  public void sendEmail(String recipients, String subject, String textBody, String htmlBody, Map<String, String> headers) {
    mgr.getNotificationService().sendEmail(recipients, subject, textBody, htmlBody, headers);
  }

  public void sendUpDownTrap(String msg) {
    mgr.getNotificationService().sendUpDownTrap(msg);
  }

  public void sendAdvisorStateChangeTrap(MonitorOutput mo)
  {
    // Goes to the manager itself rather than to its notification service, unlike the other trap
    // and email methods around it.
    mgr.sendAdvisorStateChangeTrap(mo);
  }

  public void sendCryForHelp(Throwable t) {
    mgr.getNotificationService().sendCryForHelp(t);
  }

  /*
   * PreferencesService api
   */
  public Property getUserProperty(UserEntry user, String propName) {
    // User properties are read raw or as String, Integer or Boolean; the conversion happens in the
    // preferences service.
    return mgr.getPreferencesService().getUserProperty(user, propName);
  }

  public String getUserPropertyAsString(UserEntry user, String propertyName) {
    return mgr.getPreferencesService().getUserPropertyAsString(user, propertyName);
  }

  public Integer getUserPropertyAsInt(UserEntry user, String propertyName) {
    return mgr.getPreferencesService().getUserPropertyAsInt(user, propertyName);
  }

  public Boolean getUserPropertyAsBoolean(UserEntry user, String propertyName) {
    return mgr.getPreferencesService().getUserPropertyAsBoolean(user, propertyName);
  }
  
  public String setUserProperty(UserEntry user, String propName, String propValue) {
    return mgr.getPreferencesService().setUserProperty(user, propName, propValue);
  }
  
  /**
   * MySQL Network Credentials
   */
  public MySQLNetworkUser setGlobalMySQLNetworkUser(String userName, String md5Password) {
    // The global network user is stored from a user name and an already-hashed password, as given.
    return mgr.getPreferencesService().setGlobalMySQLNetworkUser(userName, md5Password);
  }
  
  public MySQLNetworkUser getGlobalMySQLNetworkUser() {
    return mgr.getPreferencesService().getGlobalMySQLNetworkUser();
  }
  
  public void clearGlobalMySQLNetworkUser() {
    mgr.getPreferencesService().clearGlobalMySQLNetworkUser();
  }

  public void clearServerProperty(String prop) {
    mgr.getPreferencesService().clearServerProperty(prop);
  }

  public Property getServerProperty(String propName) {
    return mgr.getPreferencesService().getServerProperty(propName);
  }

  public String getServerPropertyAsString(String propertyName) {
    return mgr.getPreferencesService().getServerPropertyAsString(propertyName);
  }

  public Integer getServerPropertyAsInt(String propertyName) {
    return mgr.getPreferencesService().getServerPropertyAsInt(propertyName);
  }

  public Boolean getServerPropertyAsBoolean(String propertyName) {
    return mgr.getPreferencesService().getServerPropertyAsBoolean(propertyName);
  }

  /**
   * Three setServerProperty overloads take String, boolean and int; Java picks one by the static
   * argument type, so setServerProperty("p", true) reaches the boolean version and
   * setServerProperty("p", 5) the int one.
   */
  public void setServerProperty(String propName, String propValue) {
    mgr.getPreferencesService().setServerProperty(propName, propValue);
  }

  public void setServerProperty(String propName, boolean propValue) {
    mgr.getPreferencesService().setServerProperty(propName, propValue);
  }

  public void setServerProperty(String propName, int propValue) {
    mgr.getPreferencesService().setServerProperty(propName, propValue);
  }

  public Notify getSystemEmailCredentials() {
    return mgr.getPreferencesService().getSystemEmailCredentials();
  }
  
  public boolean isNotificationEnabled() {
    return mgr.getPreferencesService().isNotificationEnabled();
  }

  public boolean isSnmpEnabled() {
    return mgr.getPreferencesService().isSnmpEnabled();
  }

  /**
   * LogService
   */
  public LogEntries getLogContents(QueryFilters filters, PagingSelector paging) {
    // A filtered, paged slice of the log is fetched in one call, the same filter-and-page pairing
    // used by listHistory.
    return mgr.getLogService().getLogContents(filters, paging);
  }

  public LogSummary getLogSummary() {
    return mgr.getLogService().getLogSummary();
  }

  public void setLogLevel(LogLevel logLevel, String name) {
    mgr.getLogService().setLogLevel(logLevel, name);
  }

  public List<java.lang.Exception> setLogLevels(LogLevel logLevel) {
    // Unlike setLogLevel, this goes to the manager rather than the log service and returns a List
    // of exceptions instead of void, so a caller has to inspect the list to learn of problems.
    return mgr.setLogLevels(logLevel);
  }

  public void clearLog(String name) {
    mgr.getLogService().clearLog(name);
  }
  
  public void insertSingleEntry(AgentEntry agent, String name, String value) {
     // Writes go to the manager's dbOps() directly, not through any sub-service.
     mgr.dbOps().insertSingleEntry(agent, name, value);
  }

  public void insertHeartbeat(AgentEntry agent, java.util.Date timeStamp) {
    // The timestamp comes from the caller, so the recorded heartbeat time is whatever Date is
    // passed, not the moment of the write.
    mgr.dbOps().insertHeartbeat(agent, timeStamp);
  }
  
  /**
   * GET agentCount
   */
  public int getAgentCount() {
    // The agent and server counts are read from the manager at each call; nothing is cached here.
    return mgr.getAgentCount();
  }
  
  /**
   * GET serverCount
   */
  public int getServerCount() {
    return mgr.getServerCount();
  }

  /**
   * GET number of heart beats in the queue that are waiting to be processed
   */
  public int getHeartBeatsWaitingToBeProcessed() {
    // A snapshot of the pending-heartbeat count returned as an int, while the processed total
    // below is a long.
    return mgr.getHeartBeatsWaitingToBeProcessed();
  }

  public long getHeartBeatsProcessed() {
    return mgr.getHeartBeatsProcessed();
  }

  /**
   * GET job queue size
   */
  
  public int getJobQueueSize() {
    // Reads the size of the pool returned by the manager's getThreadPool() at call time, so the
    // value is a snapshot that may change right after it is returned.
    return mgr.getThreadPool().size();
  }
}
