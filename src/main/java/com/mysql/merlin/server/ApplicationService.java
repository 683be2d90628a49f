package com.mysql.merlin.server;

import com.mysql.etools.scratch.bo.HeartbeatAcceptor;
import com.mysql.merlin.exception.NotImplementedException;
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

/** The one stop Merlin data and service access point.
 * This is the singular interface for viewing/modifying Merlin data. It provides
 * access to Merlin's data as well as BL services.  
 * <p>
 * UserEntry is passed as the first parameter whenever data may be changed or the
 * call is security sensitive (that is the caller might not be authorized to make it).</p>
 */
public interface ApplicationService extends ResourceContainer {
    /** Executes this SQL and returns results. 
     * @param user The authorizing user.
     * @param sql The query to execute.
     * @return List of resulting records indexed by field name. 
     */
    List<Map<String, Object>> executeSQL(UserEntry user, String sql);
    
    /**
     * By the rule in the interface comment, a call with no UserEntry is not meant to need a caller
     * check. The Stub throws for this method, so a Stub subclass that is asked for the queue size
     * must override it.
     */
    int getJobQueueSize();

    ServerInfo getServerInfo();
    
    /** The DB operations object.
     * @return The DbOperations object.
     */
    DbOperations dbOps();

    /** Authenticate caller using (userName, passwordMd5Hash).
     * @param userName Login name.
     * @param passwordMd5Hash Password MD5 hash.
     * @return User identity.
     */
    UserEntry authenticate(String userName, String passwordMd5Hash);
    
    /** Validates subscription level.
     * @return The AccountStatus object representing the subscription/support terms.
     */
    MySQLNetworkAccountStatus validateSubscription();
    
    /** Imports and validates this license. 
     * @param xml Contents of file containing license XML.
     */
    void importLicenseKey(String xml);
    
    /** Return the current MySQL Network license key and status.
     * @return The AccountStatus object representing the subscription/support terms.
     */
    MySQLNetworkAccountStatus getCurrentLicenseKey();
        
    /** Applies MD5 hash to what's passed in.
     * @param toHash The to be hashed string. 
     * @return The MD5 hash.
     */
    String md5Hash(String toHash);
    
    /** Validate that this is a valid user name (login name).
     * @param user The name to be validated.
     */
    void validateUser(String user);
    
    /** Validate that this is a valid Merlin role name.
     * @param role The role to validate.
     */
    void validateRole(String role);
    
    /** Validate that this is a valid password.
     * @param pass The password to validate.
     */
    void validatePassword(String pass);
        
    /** Sets MySQL network credentials.
     * @param mySQLNetworkUserName MySQL network username.
     * @param mySQLNetworkUserMd5Password MySQL network user password MD5 hash.
     * @param checkValid Whether the credentials should be checked for validity.
     */
    void setMySQLNetworkCredentials(String mySQLNetworkUserName, String mySQLNetworkUserMd5Password, boolean checkValid);
    
    /** Create a user account.
     * @param user Caller identity.
     * @param userName User name.
     * @param passwordMd5Hash Password MD5 hash.
     * @param systemRole The role. Use getRoleList for the allowed values.
     * @return The user entity just created.
     */
    UserEntry createUser(UserEntry user, String userName, String passwordMd5Hash, String systemRole);
        
    /** Create a user account.
     * @param userName User name.
     * @param passwordMd5Hash Password MD5 hash.
     * @param systemRole The role. Use getRoleList for the allowed values.
     * @return The user entity just created.
     */
    UserEntry createUser(String userName, String passwordMd5Hash, String systemRole);    
    
    /** Update a user account.
     * @param user Caller entity.
     * @param userToUpdate The user to update.
     * @param passwordMd5HashToUpdate New password MD5 hash.
     * @param systemRole The role. Use getRoleList for the allowed values.
     * @param userName Login name for the account.
     * @return The updated user.
     */
    UserEntry updateUser(UserEntry user, UserEntry userToUpdate, String passwordMd5HashToUpdate, String systemRole, String userName);
    
    /** Delete user account.
     * @param user Caller entity.
     * @param toDelete User name.
     * @return The deleted user.
     */
    UserEntry deleteUser(UserEntry user, String toDelete);
    
    /** Delete user account.
     * @param user Caller entity.
     * @param userId User DB ID.
     * @return The deleted user.
     */
    UserEntry deleteUser(UserEntry user, int userId);
    

    /** Retrieves user account information, checking the caller.
     * @param user Caller user record.
     * @param userName User name.
     * @return The user information.
     */
    UserEntry getUser(UserEntry user, String userName);
    
    /** Retrieves user account information, checking the caller.
     * @param user Caller user record.
     * @param userId User ID to be retrieved.
     * @return The user information.
     */
    UserEntry getUser(UserEntry user, int userId);
    
    /** Retrieves user account information without a caller check.
     * @param userName User name.
     * @return The user information.
     */
    UserEntry getUser(String userName);
        
    /** Retrieves user account information without a caller check.
     * @param userId User ID to be retrieved.
     * @return The user information.
     */
    UserEntry getUser(int userId);
    
    /** Retrieves user information without checking if it exists or role is appropriate.
     * @param userName User to retrieve.
     * @return Unchecked user account info.
     */
    UserEntry getUserUnchecked(String userName);
    
    /** Retrieves user information without checking if it exists or role is appropriate.
     * @param userId User to retrieve.
     * @return Unchecked user account info.
     */
    UserEntry getUserUnchecked(int userId);
    
    /** Load all user accounts, checking the caller.
     * @param user Caller user record.
     * @return User information records.
     */
    UserEntry[] listAllUsers(UserEntry user);
    
    /** Retrieve all user accounts recognized by Merlin without a caller check.
     * @return User information records.
     */
    UserEntry[] listAllUsers();
    
    /** Retrieve the servers of a user.
     * @param user Caller user record.
     * @param userName The user whose servers are listed.
     * @return Server records.
     */
    ServerEntry[] listServersForUser(UserEntry user, String userName);
    
    /** Authorize a user for a server. */
    UserEntry authorizeUserForServer(UserEntry user, String userName, String serverName);
    
    /** Revoke authorization for user with regards to server. */
    UserEntry revokeUserFromServer(UserEntry user, String userName, String serverName);

    /** Returns true if the user entry exists, false otherwise.
     * @param user Caller user record.
     * @param userName User name of the entry.
     * @return True if user exists, false otherwise.
     */
    boolean userExists(UserEntry user, String userName);
    
    /** Return the list of existing Merlin roles.
     * @return Array of role names.
     */
    String[] getRoleList();

    /** Returns an AgentEntry by id.
     * @param agentId DB ID for the agent.
     * @return AgentEntry for the agent.
     */
    AgentEntry getAgent(int agentId);
    
    /** Returns an AgentEntry by UUID.
     * @param uuid UUID assigned by agent
     * @return AgentEntry for agent.
     */
    AgentEntry getAgent(UUID uuid);
    

    /** Retrieves this server.
     * @param user The caller.
     * @param server The server to lookup.
     * @return The server entry found.
     */
    ServerEntry getServer(UserEntry user, String server);
    
    /** Retrieves a Server by host name and port.
     * @param hostname Host name of the server.
     * @param port MySQL port.
     * @return MySQL server entry.
     */
    ServerEntry getServerByHostAndPort(String hostname, int port);
    
    /** Returns a ServerEntry by id.
     * @param id MySQL DB ID for the server.
     * @return MySQL server entry.
     */
    ServerEntry getServerById(int id);

    /** Returns a ServerEntry by name.
     * @param alias User name for server.
     * @return MySQL server entry.
     */
    ServerEntry getServerByName(String alias);
    
    /** Returns the current status of the servers. */
    ServerStatusInfo[] getServersStatus();
    
    /** List all agent monitor (status) records.  
     * @return List of monitor (summary) info.
     */
    AgentMonitorEntry[] listAgentMonitors();

    /** List what we know about the servers registered with this Merlin install.
     * @return List of server information records.
     */
    ServerEntry[] listServers();
    
    /** List the servers that are members of this group.
     * @param groupName Group name.
     * @return List of server information records.
     */
    ServerEntry[] listMembersForGroup(String groupName);

    /** List all groups.
     * @param caller User caller.
     * @return Array of groups.
     */
    GroupNameEntry[] listGroups(UserEntry caller);
    
    /** Create a group.
     * @param caller Caller identification.
     * @param groupName Human-readable (login) name for the group.
     * @return The newly created group entity.
     */
    GroupNameEntry createGroup(UserEntry caller, String groupName);
    
    /** Delete a group.
     * @param caller Caller identification.
     * @param groupName Human-readable (login) name for the group.
     * @return The just deleted group entity.
     */
    GroupNameEntry deleteGroup(UserEntry caller, String groupName);
    
    /** Rename a group.
     * @param caller Caller identification.
     * @param oldGroupName Old name of the group.
     * @param newGroupName New name of the group.
     * @return The renamed group entity.
     */
    GroupNameEntry renameGroup(UserEntry caller, String oldGroupName, String newGroupName);

    /** Returns a group entry.
     * @param group Group name.
     * @return Group information.
     */
    GroupNameEntry getGroupEntry (String group);
    
    /** Return true if the group exists, false otherwise.
     * The group will be looked up by login name.
     * @param group Group login name.
     * @return True if exists, false otherwise.
     */
    boolean groupExists (String group);
    
    /** Return true if the group exists, false otherwise.
     * The group will be looked up by ID.
     * @param groupId Group ID.
     * @return True if exists, false otherwise.
     */
    boolean groupExists (int groupId);
    
    /** Returns a group entry.
     * @param groupId Group ID.
     * @return Group information.
     */
    GroupNameEntry getGroupEntry (int groupId);

    /** Add server name to this group.
     * @param user Caller user record.
     * @param group Group name.
     * @param serverName Server alias.
     */
    void addElementToGroup(UserEntry user, String group, String serverName);

    /** Remove a server from a group.
     * @param user Caller user record.
     * @param group Group name.
     * @param serverName Server alias.
     */
    void removeElementFromGroup(UserEntry user, String group, String serverName);
    
    /** Set or release the blackout flag for this group.
     * @param groupName Group name.
     * @param blackoutValue If true then we are setting a blackout. if false then release.
     */
    void blackout (String groupName, boolean blackoutValue);
    
    /** Return requested item.
     * @param id Item ID.
     * @return Item from inventory.
     */
    Item getItem(int id);
    
    /** Retrieves a list of all known Items from Merlin's inventory store.
     * @return Array of all known items.
     */
    Item[] listAllItems();
    
    /**
     * Four of the parameters are Strings that sit between expression and uuid: defaultFrequency,
     * advice, command, info, defaultDeltaInterval and defaultDcFrequency. The compiler cannot
     * catch two of them being swapped. The order also differs from updateMonitor, where frequency,
     * deltaFrequency and dc_frequency come before advice. Here advice, command and info sit
     * between frequency and the two interval strings. Match each argument by position against this
     * list, not against updateMonitor.
     */
    Monitor createMonitor(String categoryName, boolean isCertified, String version, String name, String description, String expression, String defaultFrequency, String advice, String command, String info, String defaultDeltaInterval, String defaultDcFrequency, UUID uuid, Collect[] collection, Threshold[] thresholdSet);
    
    /** Finds monitor by Monitor.uuid.
     * @param uuidString UUID assigned to monitor. (Monitor.uuid).
     * @return Requested monitor entry.
     */
    Monitor findMonitorByUuid(String uuidString);
    
    /** Finds monitor by Monitor.uuid.
     * @param uuid UUID assigned to monitor. (Monitor.uuid).
     * @return Requested monitor entry.
     */
    Monitor findMonitorByUuid (UUID uuid);

    /** Updates a custom monitor record and its Collect and Threshold records.
     * @param monitor Monitor entry to be updated.
     * @param categoryName Add this monitor to this category
     * @param isCertified True if this is a certified monitor.
     * @param version Monitor version.
     * @param shortName Short name for monitor.
     * @param description Describes what this monitor is for.
     * @param expression Expression defining the monitor logic.
     * @param frequency Default scheduling frequency for monitor.
     * @param deltaFrequency Default delta interval for this monitor. 
     * @param dc_frequency Default data collection frequency for this monitor. 
     * @param advice Action to take or suggested value to consider.
     * @param command Command for the monitor.
     * @param info Additional information for the monitor.
     * @param collectList Collect records of the monitor.
     * @param thresholdList Threshold records of the monitor.
     */
    void updateMonitor(Monitor monitor, String categoryName, boolean isCertified, String version, String shortName, String description, String expression, String frequency, String deltaFrequency, String dc_frequency, String advice, String command, String info, Collect[] collectList, Threshold[] thresholdList);
    
    /** Updates a certified monitor record and its thresholds.
     * @param monitor Monitor entry to be updated.
     * @param frequency Default scheduling frequency for monitor.
     * @param thresholds Threshold records of the monitor.
     */
    void updateCertifiedMonitor(Monitor monitor, String frequency, Threshold[] thresholds);

    /** Delete a custom monitor by name.
     * @param name Monitor name desired.
     */
    void deleteMonitor(String name);

    /** Delete a custom monitor.
     * @param monitor The monitor to delete.
     */
    void deleteMonitor(Monitor monitor);
    
    /** Return a list of Monitor records.
     * @param category Category name.
     * @param shortName Monitor short name.
     * @param ruleUuid Monitor uuid. 
     * @return Filtered monitors.
     */
    Monitor[] listMonitors(String category, String shortName, UUID ruleUuid);
    
    /** Return a list of monitor categories.
     * @return Categories defined.
     */
    Category[] listMonitorCategories();
    
    /** Schedules monitors by category for a server.
     * @param user User caller credentials.
     * @param category Category name.
     * @param serverName Server to schedule on.
     * @param frequency Scheduling frequency.
     */
    void scheduleByServer(UserEntry user, String category, String serverName, Interval frequency);
    
    /** List status of monitors for this server.
     * @param server Server entry.
     * @param monitorShortName Monitor name.
     * @return List of monitor information records.
     */
    MonitorDetail[] listMonitorDetails (ServerEntry server, String monitorShortName); 
    
    /** List status of monitors for this server.
     * @param serverId Server DB ID.
     * @return List of monitor information records.
     */
    MonitorDetail[] listMonitorDetails (int serverId); 
    
    /** Closes specific issue for this server.
     * @param user Caller.
     * @param monitorName The issue name (monitor name). 
     * @param server The server.
     * @param scheduleId The schedule ID.
     * @param fixedBy User name of fixer.
     * @param fixedNotes Notes on how the fix was carried out.
     */
    void closeMonitorIssue (UserEntry user, String monitorName, ServerEntry server, String scheduleId, String fixedBy, String fixedNotes);
    
    /** Returns advisor bundle information.
     * @return Monitor import information.
     */
    MonitorImportInfo getAdvisorBundleInfo();
    
    /** Imports advisors into Merlin from MySQL Network.
     * @param mNetUser User name.
     * @param mNetPass MD5 password.
     * @return Monitor import information.
     */
    MonitorImportInfo importAdvisors(String mNetUser, String mNetPass);
    
    /** Imports resources from a JAR file.
     * @param blob Jar file to import.
     * @return Monitor import information.
     */
    MonitorImportInfo importResources(File blob);
    
    /** Returns current history of monitor set against a server.
     * @param monitors List of monitors to match.
     * @param server Server to match to.
     * @return Histories matching the filters.
     */
    History[] getCurrentHistories(Monitor[] monitors, ServerEntry server);
      
    /** Retrieves monitoring history entries based on monitor, server, filters
     * and paging parameters.
     * @param monitor Monitor to match to.
     * @param server Server to match to.
     * @param filters Optional filters for common fields.
     * @param pageContext The optional page position and page size.
     * @return All histories that match.
     */
    Histories listHistory(Monitor monitor, ServerEntry server, QueryFilters filters, PagingSelector pageContext);
    
    /** Creates a category.
     * @param categoryName Category name.
     * @return Category of specified name.
     */
    Category createCategory(String categoryName);

    /**
     * Updates a category.
     * @param  category The category to update.
     * @return Category that is updated
     */
    Category updateCategory(Category category);
    
    /** Deletes specified category.
     * @param category The category to delete.
     */
    void deleteCategory(Category category);
    
    /**
     * This is an overload of the name lookup below. A null Integer argument cannot go to the
     * String version, so it unboxes to int and throws NullPointerException before the call starts.
     */
    Category findCategory(int categoryId);
    
    /**
     * A literal null name binds to this overload, because the int version cannot take null.
     */
    Category findCategory(String categoryName);
    
    Monitor[] listMonitorsbyCategoryId(int categoryId);
        
    Schedule getSchedule(int id);
    
    /** Retrieves current count of Warnings and Alarms.
     * @return AlarmCount objects.
     */
    AlarmCount[] getCurrentHistoryCounts();

    void importDesign (Design design);
    
    Design getDesign (String designName);
    
    Design[] listDesigns();
    
    String[] listGraphs(String server);
    
    /**
     * Like the other methods taking a UserEntry first, this follows the interface rule for calls
     * that change data or may be refused to the caller. The graph and design list calls around it
     * take no caller.
     */
    byte[] renderGraphPng(UserEntry user, Graph graph);
    
    /** Return the email target by name.
     * @param user Caller user record.
     * @param targetName Email target name.
     * @return The target requested.
     */
    EmailTarget getTarget(UserEntry user, String targetName);
    
    /** Return the email target by DB ID.
     * @param id DB ID.
     * @return The target requested.
     */
    EmailTarget getTarget(int id);
    
    /** Create target.
     * @param user Caller user record.
     * @param targetName Unique name. 
     * @param recipients Destination email addresses.
     * @return Created email target.
     */
    EmailTarget createTarget(UserEntry user, String targetName, String recipients);
    
    /** Update a target.
     * @param user Caller user record.
     * @param targetName Unique name.
     * @param recipients New recipients.
     */
    void updateTarget(UserEntry user, String targetName, String recipients);
    
    /** Delete a target.
     * @param user Caller user record.
     * @param targetName Unique name.
     */
    void deleteTarget(UserEntry user, String targetName);
    
    /** List all targets.
     * @param user Caller user record.
     * @return Array of all targets.
     */
    EmailTarget[] listTargets(UserEntry user);
    
    /** Send test traps to the trapsink indicated.
     * @param trapSink The trap sink to send to.
     * @param trapSinkPort The trap sink port.
     * @param trapSinkCommunity The SNMP community. 
     * @param traps TestTraps to simulate.
     */
    void testSnmp(String trapSink, int trapSinkPort, String trapSinkCommunity, TestTrap[] traps);
    
    /** Send a test trap to the trapsink indicated. Convenient version for single TestTrap.
     * @param trapSink The trap sink to send to.
     * @param trapSinkPort The trap sink port.
     * @param trapSinkCommunity The SNMP community. 
     * @param trap The test trap to simulate.
     */
    void testSnmp(String trapSink, int trapSinkPort, String trapSinkCommunity, TestTrap trap);
    
    /** Send a test email to this destination.
     */
    void testEmail(String toEmail, String fromEmail, String smtpHost, String smtpUsername, String smtpPassword, String subject, String textBody, String htmlBody, Map<String,String> headers) throws MessagingException, AddressException;
    
    /** Send an SNMP TRAP with this message.
     * 
     * @param msg The text message to send.
     */
    void sendUpDownTrap(String msg);
    
    /** Report this bug/exception.
     * @param cryForHelp The bug/exception to write info about.
     */
    void sendCryForHelp(Throwable cryForHelp);
    
    /** Retrieve a user property. 
     * User properties are (name, value) pairs indicating desired settings for the
     * particular user.
     * 
     * @param user The user whose settings we're interested in.
     * @param name The name of the property.
     * @return The Property entity.
     */
    Property getUserProperty(UserEntry user, String name);
    
    /** Retrieve this property as a String.
     * @param user The user whose settings we're interested in.
     * @param name Property name in the DB.
     * @return The string value.
     */
    String getUserPropertyAsString(UserEntry user, String name);
    
    /** Retrieve this property as an Integer.
     * @param user The user whose settings we're interested in.
     * @param name Property name in the DB.
     * @return The Integer property value.
     */
    Integer getUserPropertyAsInt(UserEntry user, String name);
    
    /** Retrieve this property as a Boolean.
     * @param user The user whose settings we're interested in.
     * @param name Property name in the DB.
     * @return The boolean property value.
     */
    Boolean getUserPropertyAsBoolean(UserEntry user, String name);

    /** Set this property using this String value.
     * @param user The user whose settings we're interested in.
     * @param name Property name in the DB.
     * @param value String value for the property.
     * @return The resulting value.
     */
    String setUserProperty(UserEntry user, String name, String value);
    
    /** Identify this user to MySQL Network.
     * @param login Login name.
     * @param md5hash Password MD5 hash.
     * @return The MySQL network user entity. 
     */
    MySQLNetworkUser setGlobalMySQLNetworkUser(String login, String md5hash);

    /** Retrieves the currently identified MySQL network user.
     * @return The MySQL network user.
     */
    MySQLNetworkUser getGlobalMySQLNetworkUser();

    /** Deletes MySQL network user.
     */
    void clearGlobalMySQLNetworkUser();
    
    /** Clear a server property.
     * 
     * @param name Name of property to delete.
     */
    void clearServerProperty(String name);
    
    /** Retrieve this server property.
     * @param name Property name in the DB.
     * @return The Property value.
     */
    Property getServerProperty(String name);
    
    /** Retrieve this server property as a String.
     * @param name Property name in the DB.
     * @return The String property value.
     */
    String getServerPropertyAsString(String name);
    
    /** Retrieve this server property as an Integer.
     * @param name Property name in the DB.
     * @return The Integer property value.
     */
    Integer getServerPropertyAsInt(String name);
    
    /** Retrieve this server property as a Boolean.
     * @param name Property name in the DB.
     * @return The Boolean property value.
     */
    Boolean getServerPropertyAsBoolean(String name);

    /** Use this String value to set the server property.
     * @param name Property name in the DB.
     * @param value String value for the property.
     */
    void setServerProperty(String name, String value);
    
    /** Use this boolean value to set the server property as boolean.
     * @param name Property name in the DB.
     * @param value Boolean value for the property.
     */
    void setServerProperty(String name, boolean value);
    
    /** Use this int value to set the server property as integer.
     * @param name Property name in the DB.
     * @param value Integer value for the property.
     */
    void setServerProperty(String name, int value);

    /** Returns system email credentials for notification object. */
    Notify getSystemEmailCredentials();
        
    /** True if SNMP is enabled. */
    boolean isSnmpEnabled();
    
    /** True if notification is enabled. */
    boolean isNotificationEnabled();
    
    /** Returns server log contents.
     * @param filters Optional filters for common fields.
     * @param pageContext The optional page position and page size.
     * @return The page query.
     */
    LogEntries getLogContents(QueryFilters filters, PagingSelector pageContext);
    
    /** Returns server log summary.
     * @return Log summary.
     */
    LogSummary getLogSummary();
    
    /** Sets a log level.
     * @param level Log level.
     * @param logName Log name in question.
     */
    void setLogLevel(LogLevel level, String logName);
    
    /** Sets level to all Merlin logs.
     * @param level Log level.
     * @return List of exceptions, if some logs don't respond to this new level.
     */
    List<Exception> setLogLevels(LogLevel level);

    /** Clears a server log.
     * @param logName The log to clear.
     */
    void clearLog(String logName);
    
    /** Create a new monitor agent.
     * @param name Host name of the agent.
     * @param uuid UUID provided by the agent.
     * @param version The agent version String.
     * @return The agent entry just created.
     */
    AgentEntry createAgent(String name, UUID uuid, String version);
    
    /** Create a server record.
     * @param agent The agent from which the data came from.
     * @param version MySQL version of the server.
     * @param hostname Host name of the database server.
     * @param port Port on which the database server is listening.
     * @return The server entry just created.
     */
    ServerEntry createServer(AgentEntry agent, String version, String hostname, int port);
    
    /** Create database record for this server and name.
     * @param server The server the database came from.
     * @param database The database to create.
     * @return The DatabaseEntry created.
     */
    DatabaseEntry createDatabase(ServerEntry server, String database);
        
    /** Inserts a single entry value.
     * @param agent The agent object being used.
     * @param monitorId Name of the entry.
     * @param result The value of the entry. 
     */
    void insertSingleEntry(AgentEntry agent, String monitorId, String result);
    
    /** Inserts a heartbeat record for an agent.
     * @param agent The agent object being used.
     * @param heartbeat The time of the heartbeat. 
     */
    void insertHeartbeat(AgentEntry agent, Date heartbeat);
      
    /** Superclass providing default behavior for many methods. */
    public static class Stub extends ResourceContainer.Stub implements ApplicationService {
        /**
         * Every method of Stub throws NotImplementedException. That exception is thrown from
         * methods with no throws clause, so it is unchecked. A subclass overrides only the calls
         * it serves. Any call it leaves out compiles but fails when it is made, and the exception
         * receives the call's own arguments.
         */
        @Override
        public void addElementToGroup(UserEntry user, String groupName, String serverName) {
            throw new NotImplementedException(user, groupName, serverName);
        }

        /**
         * The password hash is handed to the exception along with the user name, as in every Stub
         * method.
         */
        @Override
        public UserEntry authenticate(String userName, String passwordMd5Hash) {
            throw new NotImplementedException(userName, passwordMd5Hash);
        }

        @Override
        public UserEntry authorizeUserForServer(UserEntry user, String userName, String serverName) {
            throw new NotImplementedException(user, userName, serverName);
        }

        @Override
        public void blackout(String groupName, boolean blackoutValue) {
            throw new NotImplementedException(groupName, blackoutValue);
        }

        @Override
        public void clearGlobalMySQLNetworkUser() {
            throw new NotImplementedException();
        }

        @Override
        public void clearLog(String logName) {
            throw new NotImplementedException(logName);
        }

        @Override
        public void clearServerProperty(String name) {
            throw new NotImplementedException(name);
        }

        @Override
        public void closeMonitorIssue(UserEntry user, String monitorName, ServerEntry server, String scheduleId, String fixedBy, String fixedNotes) {
            throw new NotImplementedException(user, monitorName, server, scheduleId, fixedBy, fixedNotes);
        }

        @Override
        public Category createCategory(String name) {
            throw new NotImplementedException(name);
        }

        @Override
        public GroupNameEntry createGroup(UserEntry user, String groupName) {
            throw new NotImplementedException(user, groupName);
        }

        /**
         * The parameter names differ from the interface (shortName, frequency, deltaFrequency,
         * dc_frequency, ruleUuid), but the positions match it. The 7th String is the default
         * frequency, the 11th is the delta interval and the 12th is the data-collection frequency.
         */
        @Override
        public Monitor createMonitor(String category, boolean isCertified, String version, String shortName, String description, String expression, String frequency, String advice, String command, String info, String deltaFrequency, String dc_frequency, UUID ruleUuid, Collect[] collection, Threshold[] thresholdSet) {
            throw new NotImplementedException(category, isCertified, version, shortName, description, expression, frequency, advice, command, info, deltaFrequency, dc_frequency, ruleUuid, collection, thresholdSet);
        }

        @Override
        public EmailTarget createTarget(UserEntry user, String targetName, String recipients) {
            throw new NotImplementedException(user, targetName, recipients);
        }

        @Override
        public UserEntry createUser(UserEntry user, String userNameToCreate, String passwordMd5HashToCreate, String systemRole) {
            throw new NotImplementedException(user, userNameToCreate, passwordMd5HashToCreate, systemRole);
        }

        @Override
        public UserEntry createUser(String userNameToCreate, String passwordMd5HashToCreate, String systemRole) {
            throw new NotImplementedException(userNameToCreate, passwordMd5HashToCreate, systemRole);
        }

        @Override
        public DbOperations dbOps() {
            throw new NotImplementedException();
        }

        /**
         * The parameter is a Category object. Passing a name String does not
         * compile.
         */
        @Override
        public void deleteCategory(Category category) {
            throw new NotImplementedException(category);
        }

        @Override
        public GroupNameEntry deleteGroup(UserEntry user, String groupName) {
            throw new NotImplementedException(user, groupName);
        }

        /**
         * A literal null argument fits both this String overload and the Monitor one below, so it
         * needs a cast to compile.
         */
        @Override
        public void deleteMonitor(String monitorName) {
            throw new NotImplementedException(monitorName);
        }

        @Override
        public void deleteMonitor(Monitor monitor) {
            throw new NotImplementedException(monitor);
        }

        @Override
        public void deleteTarget(UserEntry user, String targetName) {
            throw new NotImplementedException(user, targetName);
        }

        /**
         * The int overload below takes the database ID. A null second argument can only bind to
         * this String version, because int cannot hold null.
         */
        @Override
        public UserEntry deleteUser(UserEntry user, String userNameToDelete) {
            throw new NotImplementedException(user, userNameToDelete);
        }

        @Override
        public UserEntry deleteUser(UserEntry user, int id) {
            throw new NotImplementedException(user, id);
        }

        @Override
        public List<Map<String, Object>> executeSQL(UserEntry user, String sql) {
            throw new NotImplementedException(user, sql);
        }

        @Override
        public Category findCategory(int categoryId) {
            throw new NotImplementedException(categoryId);
        }

        @Override
        public Category findCategory(String categoryName) {
            throw new NotImplementedException(categoryName);
        }

        /**
         * This is an overload of the UUID version below. A literal null argument matches both
         * String and UUID, so the call is ambiguous and does not compile without a cast.
         */
        @Override
        public Monitor findMonitorByUuid(String uuidString) {
            throw new NotImplementedException(uuidString);
        }

        @Override
        public Monitor findMonitorByUuid(UUID uuid) {
            throw new NotImplementedException(uuid);
        }

        @Override
        public MonitorImportInfo getAdvisorBundleInfo() {
            throw new NotImplementedException();
        }

        /**
         * This is overloaded on int ID and agent UUID. A null argument can only reach the UUID
         * version.
         */
        @Override
        public AgentEntry getAgent(int agentId) {
            throw new NotImplementedException(agentId);
        }

        @Override
        public AgentEntry getAgent(UUID uuid) {
            throw new NotImplementedException(uuid);
        }

        @Override
        public History[] getCurrentHistories(Monitor[] monitors, ServerEntry server) {
            throw new NotImplementedException(monitors, server);
        }

        @Override
        public AlarmCount[] getCurrentHistoryCounts() {
            throw new NotImplementedException();
        }

        @Override
        public MySQLNetworkAccountStatus getCurrentLicenseKey() {
            throw new NotImplementedException();
        }

        @Override
        public Design getDesign(String name) {
            throw new NotImplementedException(name);
        }

        @Override
        public MySQLNetworkUser getGlobalMySQLNetworkUser() {
            throw new NotImplementedException();
        }

        /**
         * A null group name binds here. A null Integer unboxes toward the int version below and
         * throws NullPointerException.
         */
        @Override
        public GroupNameEntry getGroupEntry(String groupName) {
            throw new NotImplementedException(groupName);
        }

        @Override
        public GroupNameEntry getGroupEntry(int groupId) {
            throw new NotImplementedException(groupId);
        }

        @Override
        public Item getItem(int itemId) {
            throw new NotImplementedException(itemId);
        }

        @Override
        public LogEntries getLogContents(QueryFilters filters, PagingSelector pageContext) {
            throw new NotImplementedException(filters, pageContext);
        }

        @Override
        public LogSummary getLogSummary() {
            throw new NotImplementedException();
        }

        @Override
        public Schedule getSchedule(int scheduleId) {
            throw new NotImplementedException(scheduleId);
        }

        @Override
        public ServerEntry getServer(UserEntry user, String serverName) {
            throw new NotImplementedException(user, serverName);
        }

        @Override
        public ServerEntry getServerByHostAndPort(String hostname, int port) {
            throw new NotImplementedException(hostname, port);
        }

        @Override
        public ServerEntry getServerById(int id) {
            throw new NotImplementedException(id);
        }

        @Override
        public ServerEntry getServerByName(String alias) {
            throw new NotImplementedException(alias);
        }

        @Override
        public Property getServerProperty(String name) {
            throw new NotImplementedException(name);
        }

        @Override
        public Boolean getServerPropertyAsBoolean(String name) {
            throw new NotImplementedException(name);
        }

        @Override
        public Integer getServerPropertyAsInt(String name) {
            throw new NotImplementedException(name);
        }

        @Override
        public String getServerPropertyAsString(String name) {
            throw new NotImplementedException(name);
        }

        @Override
        public ServerStatusInfo[] getServersStatus() {
            throw new NotImplementedException();
        }

        @Override
        public Notify getSystemEmailCredentials() {
            throw new NotImplementedException();
        }

        @Override
        public EmailTarget getTarget(UserEntry user, String targetName) {
            throw new NotImplementedException(user, targetName);
        }

        @Override
        public EmailTarget getTarget(int id) {
            throw new NotImplementedException(id);
        }

        /**
         * There are four getUser overloads. The two that take a UserEntry first check the caller,
         * and the two below do not. A null name selects a String version, because int cannot hold
         * null.
         */
        @Override
        public UserEntry getUser(UserEntry user, String userName) {
            throw new NotImplementedException(user, userName);
        }

        @Override
        public UserEntry getUser(UserEntry user, int id) {
            throw new NotImplementedException(user, id);
        }

        @Override
        public UserEntry getUser(String userName) {
            throw new NotImplementedException(userName);
        }

        @Override
        public UserEntry getUser(int id) {
            throw new NotImplementedException(id);
        }

        @Override
        public Property getUserProperty(UserEntry user, String name) {
            throw new NotImplementedException(user, name);
        }

        @Override
        public Boolean getUserPropertyAsBoolean(UserEntry user, String name) {
            throw new NotImplementedException(user, name);
        }

        @Override
        public Integer getUserPropertyAsInt(UserEntry user, String name) {
            throw new NotImplementedException(user, name);
        }

        @Override
        public String getUserPropertyAsString(UserEntry user, String name) {
            throw new NotImplementedException(user, name);
        }

        /**
         * Unlike getUser, this lookup does no existence or role check, according to the interface.
         * The int overload below has the same contract.
         */
        @Override
        public UserEntry getUserUnchecked(String userName) {
            throw new NotImplementedException(userName);
        }

        @Override
        public UserEntry getUserUnchecked(int userId) {
            throw new NotImplementedException(userId);
        }

        /**
         * This throws rather than answering false, so existence checks on a Stub subclass fail
         * unless they are overridden. The int overload below has the same behavior.
         */
        @Override
        public boolean groupExists(String groupName) {
            throw new NotImplementedException(groupName);
        }

        /**
         * A null Integer passed here unboxes and throws NullPointerException before the call. A
         * null literal binds to the String overload above.
         */
        @Override
        public boolean groupExists(int groupId) {
            throw new NotImplementedException(groupId);
        }

        @Override
        public MonitorImportInfo importAdvisors(String mNetUser, String mNetPass) {
            throw new NotImplementedException(mNetUser, mNetPass);
        }

        @Override
        public void importDesign(Design design) {
            throw new NotImplementedException(design);
        }

        @Override
        public void importLicenseKey(String xml) {
            throw new NotImplementedException(xml);
        }

        @Override
        public MonitorImportInfo importResources(File blob) {
            throw new NotImplementedException(blob);
        }

        /**
         * This throws instead of returning false, so code that checks the flag before sending
         * notifications fails here rather than skipping the send.
         */
        @Override
        public boolean isNotificationEnabled() {
            throw new NotImplementedException();
        }

        /**
         * This throws instead of returning false, the same as isNotificationEnabled above.
         */
        @Override
        public boolean isSnmpEnabled() {
            throw new NotImplementedException();
        }

        @Override
        public AgentMonitorEntry[] listAgentMonitors() {
            throw new NotImplementedException();
        }

        @Override
        public Item[] listAllItems() {
            throw new NotImplementedException();
        }

        @Override
        public UserEntry[] listAllUsers(UserEntry user) {
            throw new NotImplementedException(user);
        }

        @Override
        public UserEntry[] listAllUsers() {
            throw new NotImplementedException();
        }

        @Override
        public Design[] listDesigns() {
            throw new NotImplementedException();
        }

        @Override
        public String[] listGraphs(String server) {
            throw new NotImplementedException(server);
        }

        @Override
        public GroupNameEntry[] listGroups(UserEntry user) {
            throw new NotImplementedException(user);
        }

        @Override
        public Histories listHistory(Monitor monitor, ServerEntry server, QueryFilters filters, PagingSelector pageContext) {
            throw new NotImplementedException(monitor, server, filters, pageContext);
        }

        @Override
        public ServerEntry[] listMembersForGroup(String groupName) {
            throw new NotImplementedException(groupName);
        }

        @Override
        public Category[] listMonitorCategories() {
            throw new NotImplementedException();
        }

        @Override
        public MonitorDetail[] listMonitorDetails(ServerEntry server, String monitorName) {
            throw new NotImplementedException(server, monitorName);
        }

        @Override
        public MonitorDetail[] listMonitorDetails(int serverId) {
            throw new NotImplementedException(serverId);
        }

        @Override
        public Monitor[] listMonitors(String category, String shortName, UUID ruleUuid) {
            throw new NotImplementedException(category, shortName, ruleUuid);
        }

        @Override
        public Monitor[] listMonitorsbyCategoryId(int categoryId) {
            throw new NotImplementedException(categoryId);
        }

        @Override
        public ServerEntry[] listServers() {
            throw new NotImplementedException();
        }

        @Override
        public ServerEntry[] listServersForUser(UserEntry user, String userName) {
            throw new NotImplementedException(user, userName);
        }

        @Override
        public EmailTarget[] listTargets(UserEntry user) {
            throw new NotImplementedException(user);
        }

        /**
         * The Stub gives no hashing, so any code path that hashes a password before createUser,
         * updateUser or authenticate fails here until this is overridden.
         */
        @Override
        public String md5Hash(String toHash) {
            throw new NotImplementedException(toHash);
        }

        @Override
        public void removeElementFromGroup(UserEntry user, String groupName, String serverName) {
            throw new NotImplementedException(user, groupName, serverName);
        }

        @Override
        public GroupNameEntry renameGroup(UserEntry user, String oldGroupName, String newGroupName) {
            throw new NotImplementedException(user, oldGroupName, newGroupName);
        }

        @Override
        public byte[] renderGraphPng(UserEntry user, Graph graph) {
            throw new NotImplementedException(user, graph);
        }

        @Override
        public UserEntry revokeUserFromServer(UserEntry user, String userName, String serverName) {
            throw new NotImplementedException(user, userName, serverName);
        }

        @Override
        public void scheduleByServer(UserEntry user, String category, String serverName, Interval frequency) {
            throw new NotImplementedException(user, category, serverName, frequency);
        }

        @Override
        public void sendCryForHelp(Throwable cryForHelp) {
            // The Throwable being reported goes into a new NotImplementedException. That new
            // exception is what propagates, so the caller's original failure is not the one that
            // surfaces.
            throw new NotImplementedException(cryForHelp);
        }

        @Override
        public void sendUpDownTrap(String msg) {
            throw new NotImplementedException(msg);
        }

        @Override
        public MySQLNetworkUser setGlobalMySQLNetworkUser(String mySQLnetworkUser, String mySQLnetworkMd5Pass) {
            throw new NotImplementedException(mySQLnetworkUser, mySQLnetworkMd5Pass);
        }

        @Override
        public void setLogLevel(LogLevel level, String logName) {
            throw new NotImplementedException(level, logName);
        }

        /**
         * The interface returns the per-log failures as a list, but this throws before any list
         * exists. A caller that collects those failures gets the exception instead.
         */
        @Override
        public List<Exception> setLogLevels(LogLevel level) {
            throw new NotImplementedException(level);
        }

        @Override
        public void setMySQLNetworkCredentials(String mySQLNetworkUserName, String mySQLNetworkUserMd5Password, boolean checkValid) {
            throw new NotImplementedException(mySQLNetworkUserName, mySQLNetworkUserMd5Password, checkValid);
        }

        /**
         * Of the three setServerProperty overloads, only this one accepts null, so
         * setServerProperty(name, null) always lands here.
         */
        @Override
        public void setServerProperty(String name, String value) {
            throw new NotImplementedException(name, value);
        }

        /**
         * A Boolean object binds here by unboxing, because Boolean is not assignable to String. A
         * null Boolean then throws NullPointerException before the call.
         */
        @Override
        public void setServerProperty(String name, boolean value) {
            throw new NotImplementedException(name, value);
        }

        /**
         * A char or short widens to this int version. A long matches none of the three overloads
         * and does not compile.
         */
        @Override
        public void setServerProperty(String name, int value) {
            throw new NotImplementedException(name, value);
        }

        @Override
        public String setUserProperty(UserEntry user, String name, String value) {
            throw new NotImplementedException(user, name, value);
        }

        /**
         * The throws clause lets a subclass report mail failures as MessagingException or
         * AddressException. The stub itself throws only the unchecked NotImplementedException.
         */
        @Override
        public void testEmail(String toEmail, String fromEmail, String smtpHost, String smtpUsername, String smtpPassword, String subject, String textBody, String htmlBody, Map<String, String> headers) throws MessagingException, AddressException {
            throw new NotImplementedException(toEmail, fromEmail, smtpHost, smtpUsername, smtpPassword, subject, textBody, htmlBody, headers);
        }

        /**
         * This is an overload of the single-trap version below. A literal null as the fourth
         * argument fits both TestTrap[] and TestTrap, and neither is more specific, so such a call
         * does not compile without a cast.
         */
        @Override
        public void testSnmp(String trapSink, int trapSinkPort, String trapSinkCommunity, TestTrap [] traps) {
            throw new NotImplementedException(trapSink, trapSinkPort, trapSinkCommunity, traps);
        }

        /**
         * This is the single-trap overload. A variable of type TestTrap selects this version,
         * while a TestTrap[] selects the one above.
         */
        @Override
        public void testSnmp(String trapSink, int trapSinkPort, String trapSinkCommunity, TestTrap trap) {
            throw new NotImplementedException(trapSink, trapSinkPort, trapSinkCommunity, trap);
        }

        @Override
        public Category updateCategory(Category category) {
            throw new NotImplementedException(category);
        }

        /**
         * For a certified monitor, only the frequency and thresholds are passed, unlike the full
         * argument list of updateMonitor.
         */
        @Override
        public void updateCertifiedMonitor(Monitor monitor, String frequency, Threshold [] thresholds) {
            throw new NotImplementedException(monitor, frequency, thresholds);
        }

        /**
         * The three frequency Strings are at positions 8, 9 and 10, all before advice, command and
         * info. In createMonitor the frequency is 7th and the delta and data-collection values are
         * 11th and 12th, so an argument list copied from one call to the other shifts these values
         * silently.
         */
        @Override
        public void updateMonitor(Monitor monitor, String category, boolean isCertified, String version, String shortName, String description, String expression, String frequency, String deltaFrequency, String dc_frequency, String advice, String command, String info, Collect[] collectList, Threshold[] thresholdList) {
            throw new NotImplementedException(monitor, category, isCertified, version, shortName, description, expression, frequency, deltaFrequency, dc_frequency, advice, command, info, collectList, thresholdList);
        }

        @Override
        public void updateTarget(UserEntry user, String targetName, String recipients) {
            throw new NotImplementedException(user, targetName, recipients);
        }

        @Override
        public UserEntry updateUser(UserEntry user, UserEntry userToUpdate, String passwordMd5HashToUpdate, String systemRole, String userName) {
            throw new NotImplementedException(user, userToUpdate, passwordMd5HashToUpdate, systemRole, userName);
        }

        /**
         * This throws instead of returning false, so a subclass that leaves it alone cannot be
         * used to mean that no user exists. A caller that probes with it gets an exception rather
         * than a default.
         */
        @Override
        public boolean userExists(UserEntry user, String userNameToGet) {
            throw new NotImplementedException(user, userNameToGet);
        }

        @Override
        public void validatePassword(String password) {
            throw new NotImplementedException(password);
        }

        @Override
        public void validateRole(String role) {
            throw new NotImplementedException(role);
        }

        @Override
        public MySQLNetworkAccountStatus validateSubscription() {
            throw new NotImplementedException();
        }

        @Override
        public void validateUser(String name) {
            throw new NotImplementedException(name);
        }

        @Override
        public Collection<Design> autoScheduleGraphs() {
            throw new NotImplementedException();
        }

        @Override
        public Interval dataCollectionInterval() {
            throw new NotImplementedException();
        }

        @Override
        public AdvisorJobEventDispatcher eventDispatch() {
            throw new NotImplementedException();
        }

        @Override
        public DataCollectionEventFilterer eventFilterer() {
            throw new NotImplementedException();
        }

        @Override
        public ActionExecutor getActionExecutor() {
            throw new NotImplementedException();
        }

        @Override
        public HeartbeatAcceptor getHeartbeatAcceptor() {
            throw new NotImplementedException();
        }

        @Override
        public Settings getSettings() {
            throw new NotImplementedException();
        }

        @Override
        public com.mysql.util.Version getVersion() {
            throw new NotImplementedException();
        }

        @Override
        public Integer getNumHosts() {
            throw new NotImplementedException();
        }

        @Override
        public void log(String type, Throwable ex) {
            // The same applies here: the exception being logged becomes an argument of a new
            // NotImplementedException, which is thrown in place of any logging.
            throw new NotImplementedException(type, ex);
        }

        @Override
        public void log(String type, LogLevel level, String msg) {
            throw new NotImplementedException(type, level, msg);
        }

        @Override
        public NLS nls() {
            throw new NotImplementedException();
        }

        @Override
        public void scheduleRunnable(Runnable runnable) {
            throw new NotImplementedException(runnable);
        }

        @Override
        public void sendAdvisorStateChangeTrap(MonitorOutput output) {
            throw new NotImplementedException(output);
        }

        /**
         * The map carries extra values for the message next to the text and HTML bodies. Like
         * every other argument here, it goes to the exception untouched.
         */
        @Override
        public void sendEmail(String to, String subject, String textMessage, String htmlMessage, Map<String, String> args) {
            throw new NotImplementedException(to, subject, textMessage, htmlMessage, args);
        }

        @Override
        public Str str() {
            throw new NotImplementedException();
        }

        @Override
        public ThreadPool threadPool() {
            throw new NotImplementedException();
        }

        /**
         * This throws rather than returning a default, so a caller cannot read the flag from a
         * Stub subclass that leaves it alone.
         */
        @Override
        public boolean tolerantDataCollection() {
            throw new NotImplementedException();
        }

        public void stop() {
            throw new NotImplementedException();
        }

        @Override
        public int getJobQueueSize() {
            throw new NotImplementedException();
        }

        @Override
        public ServerInfo getServerInfo() {
            throw new NotImplementedException();
        }

        @Override
        public String[] getRoleList() {
            throw new NotImplementedException();
        }

        @Override
        public AgentEntry createAgent(String name, UUID uuid, String version) {
            throw new NotImplementedException(name, uuid, version);
        }

        @Override
        public DatabaseEntry createDatabase(ServerEntry server, String database) {
            throw new NotImplementedException(server, database);
        }

        @Override
        public ServerEntry createServer(AgentEntry agent, String version, String hostname, int port) {
            throw new NotImplementedException(agent, version, hostname, port);
        }

        @Override
        public void insertSingleEntry(AgentEntry agent, String monitorId, String result) {
            throw new NotImplementedException(agent, monitorId, result);
        }

        @Override
        public void insertHeartbeat(AgentEntry agent, Date heartbeat) {
            throw new NotImplementedException(agent, heartbeat);
        }
    }
}
