/*
 * Runs the application service in memory, so the UI can be driven with no database, agents or mail
 * server behind it. The constructor builds the empty maps and then calls setup, which seeds users,
 * agents, servers, groups, databases, monitor categories, monitors, notification targets and one
 * scheduled, open critical event. Most state is held twice, keyed by name and by id, and the
 * methods that write it keep both maps in step. Every server belongs to the group "All Servers",
 * which must exist before the first createServer call; listServers, getServerById and group
 * membership all read it. Ids come from counters that only count up.
 */
package com.mysql.merlin;

import com.mysql.etools.exception.CannotDeleteAdminAccountException;
import com.mysql.etools.exception.IncorrectPasswordException;
import com.mysql.etools.exception.UserDoesNotExistException;
import com.mysql.etools.exception.UserRoleChangeNotAllowedException;
import com.mysql.etools.exception.UserUnauthorizedException;
import com.mysql.etools.scratch.bo.ResourceLoader;
import com.mysql.etools.util.HtmlWikiFilter;
import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.ApplicationService;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.ServerInfo;
import com.mysql.merlin.server.Settings;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.db.PagingSelector;
import com.mysql.merlin.server.db.QueryFilter;
import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.merlin.server.graph.Design;
import com.mysql.merlin.server.graph.Graph;
import com.mysql.merlin.server.group.GroupException;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.InventoryException;
import com.mysql.merlin.server.inventory.dao.DatabaseEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.ui.ServerStatusInfo;
import com.mysql.merlin.server.log.LogEntries;
import com.mysql.merlin.server.log.LogException;
import com.mysql.merlin.server.log.LogInfo;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.log.LogService;
import com.mysql.merlin.server.log.LogSummary;
import com.mysql.merlin.server.monitors.MonitorException;
import com.mysql.merlin.server.monitors.ScheduleAndWarnings;
import com.mysql.merlin.server.monitors.dao.AlarmCount;
import com.mysql.merlin.server.monitors.dao.AlarmLevel;
import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.server.monitors.dao.Collect;
import com.mysql.merlin.server.monitors.dao.Histories;
import com.mysql.merlin.server.monitors.dao.History;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.MonitorImportInfo;
import com.mysql.merlin.server.monitors.dao.Schedule;
import com.mysql.merlin.server.monitors.dao.Threshold;
import com.mysql.merlin.server.monitors.ui.MonitorDetail;
import com.mysql.merlin.server.network.dao.MySQLNetworkException;
import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.merlin.server.notification.NotificationException;
import com.mysql.merlin.server.notification.TestTrap;
import com.mysql.merlin.server.preferences.dao.Property;
import com.mysql.merlin.server.security.dao.MySQLNetworkAccountStatus;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.merlin.util.cipher.MD5;
import com.mysql.util.DateUtil;
import com.mysql.util.Interval;
import com.mysql.util.Str;
import com.mysql.util.TEA;
import com.mysql.util.Version;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Fake ApplicationService for use in boundary-testing the UI.
 * 
 */
public class UITestFakeService extends ApplicationService.Stub {
    /**
     * Users by name, kept in step with userCacheById by createUser, updateUser and deleteUser;
     * authenticate and userExists look users up here.
     */
    private Map<String, UserEntry> userCacheByName;
    
    private Map<Integer, UserEntry> userCacheById;
    
    /**
     * Parsed from the license XML by setMySQLNetworkCredentials or importLicenseKey, and handed
     * out as-is by getCurrentLicenseKey and validateSubscription.
     */
    private MySQLNetworkAccountStatus accountStatus;
    
    /**
     * Server properties by name; each setter replaces the whole Property, so a name holds at most
     * one value, stored as a string.
     */
    private Map<String, Property> serverProperties;
    
    /**
     * Per-user preferences: user id to a map of property name to raw string. For "smtp.password"
     * the stored string is the TEA-encrypted form.
     */
    private Map<Integer, Map<String, String>> userProperties;
    
    private Settings settings;
    
    /**
     * Built from the test settings' key bytes. setUserProperty encrypts and getUserProperty
     * decrypts the "smtp.password" user property with it; no other property passes through it.
     */
    private TEA symmetricSwizzler;
    
    
    /**
     * Keeps a group's servers in two maps, by name and by id. Adding a server to any group also
     * adds it to "All Servers", so that group always holds every server of every group.
     */
    private class FakeGroupNameEntry extends GroupNameEntry {
        private Map<String, ServerEntry> serverCacheName;
        
        private Map<Integer, ServerEntry> serverCacheId;
        
        private static final long serialVersionUID = 1L;
        
        public FakeGroupNameEntry(int group_id, String group_name, ResourceContainer rc) {
            super(group_id, group_name, rc);
            
            serverCacheName = new HashMap<String, ServerEntry>();
            serverCacheId = new HashMap<Integer, ServerEntry>();
        }
        
        @Override
        public void addServer(UserEntry user, ServerEntry serverEntry) {
            // Membership is decided by server name alone: a second server with a name already in
            // the group is ignored, and is not put in the id map either.
            if (!serverCacheName.containsKey(serverEntry.getServerName())) {
                serverCacheName.put(serverEntry.getServerName(), serverEntry);
                serverCacheId.put(serverEntry.getServerId(), serverEntry);
                
                // Needs the "All Servers" group to exist and to be of this class; setup creates it
                // before any server. For a server made by createServer the default group already
                // holds the name, so this nested call does nothing.
                FakeGroupNameEntry defaultGroup = (FakeGroupNameEntry) groupCacheByName.get("All Servers");
                // Without this check, adding to the default group would call itself again; with
                // it, the default group is the only one that does not forward.
                if (this != defaultGroup) {
                    defaultGroup.addServer(user, serverEntry);
                }
            }
        }
        
        @Override
        public ServerEntry[] getServers() {
            // Order follows the HashMap of ids, so callers should not depend on the order of the
            // returned servers.
            return serverCacheId.values().toArray(new ServerEntry[0]);
        }
    }
    
    /**
     * Server that keeps its schedules and its deletion in the fake's maps instead of the database.
     */
    private class FakeServerEntry extends ServerEntry {
        private static final long serialVersionUID = 1L;
        
        /**
         * Made only by createServer, which gives the id from currentServerId and the name
         * "hostname:port".
         */
        FakeServerEntry(int serverId, AgentEntry agent, String name, String version,
                String hostname, int port) {
            super(null, serverId, agent, name, version, hostname, port, false, null);
        }
        
        /**
         * As the service: a monitor already scheduled here is updated under its id; a new schedule
         * needs a frequency, so a zero one without a default is refused. Every item counts as
         * supported, so there are no warnings. The notification targets are not kept.
         */
        @Override
        public ScheduleAndWarnings createOrUpdateSchedule(Monitor monitor, Interval frequency,
                Interval deltaInterval, Interval dcFreq, boolean enabled, boolean snmpEnabled,
                EmailTarget[] notifyTargets, boolean useDefaultFrequency) {
            // The label names the value in any message from Schedule.normalizeInterval; the result
            // may be null, which the next check handles.
            frequency = Schedule.normalizeInterval(monitor.getName() + " frequency", frequency,
                    useDefaultFrequency, monitor.getDefaultFrequency(), true);
            Schedule schedule = getSchedule(monitor);
            // Only a new schedule must have a frequency; an update of an existing one goes on with
            // a null frequency.
            if (schedule == null && frequency == null) {
                throw new IllegalArgumentException(monitor + " frequency: null");
            }
            // An update keeps the old id; a new schedule takes the counter and advances it. The
            // seed schedule made in setup gets id 0, the next one 1.
            int id = (schedule == null) ? currentScheduleId++ : schedule.getId();
            // The arguments go to the one Schedule constructor in its declared order, with this
            // fake service first; the new object replaces any earlier one under the same id.
            schedule = build(Schedule.class, UITestFakeService.this, id, monitor, this, frequency,
                    deltaInterval, dcFreq, enabled, snmpEnabled);
            schedules.put(id, schedule);
            return new ScheduleAndWarnings(schedule, new Exception[0]);
        }
        
        @Override
        public Schedule getSchedule(Monitor monitor) {
            // Linear search that relies on equals of Monitor and ServerEntry; the first match in
            // the HashMap's order is returned.
            for (Schedule schedule : schedules.values()) {
                if (schedule.getMonitor().equals(monitor) && schedule.getServer().equals(this)) {
                    return schedule;
                }
            }
            return null;
        }
        
        /**
         * The agents are down, so the server may go: it leaves every group, "All Servers" too,
         * which stands for the removal the service runs shortly after.
         */
        @Override
        public void delete(UserEntry user) {
            // The role check comes before any change, so the groups are only touched once it has
            // returned.
            user.checkDbaOrAdmin();
            // Covers every group by id, "All Servers" among them, so afterwards listServers and
            // getServerById no longer find the server.
            for (GroupNameEntry group : groupCacheById.values()) {
                ((FakeGroupNameEntry) group).serverCacheName.remove(getServerName());
                ((FakeGroupNameEntry) group).serverCacheId.remove(getServerId());
            }
        }
    }
    
    /**
     * One logged message with its level. log appends these, logSize counts them and clearLog
     * empties the lists; getLogContents does not read them.
     */
    private class FakeLogEntry {
        LogLevel logLevel;
        
        String message;
        
        FakeLogEntry(LogLevel level, String msg) {
            logLevel = level;
            message = msg;
        }
    }
    
    /**
     * Next agent id, starting at 0; createAgent advances it only for a new UUID.
     */
    private int currentAgentId = 0;
    
    /**
     * Each agent is stored twice, under its UUID and under its Integer id, which is why the key
     * type is Object.
     */
    private Map<Object, AgentEntry> agentCache;
    
    /**
     * Next schema id for createDatabase, starting at 0.
     */
    private int currentSchemaId = 0;
    
    /**
     * Next server id, starting at 0; the first server setup creates (svr2) gets id 0.
     */
    private int currentServerId = 0;
    
    /**
     * Each schema is stored under its name and under its id, like the agent cache.
     */
    private Map<Object, DatabaseEntry> schemaCache;
    
    private Map<Integer, Map<String, String>> entryCache;
    
    /**
     * Groups by name; createServer, listServers and getServerById look up "All Servers" here, so
     * that group must keep its name.
     */
    private Map<String, GroupNameEntry> groupCacheByName;
    
    /**
     * Groups by id; listGroups and FakeServerEntry.delete walk this map.
     */
    private Map<Integer, GroupNameEntry> groupCacheById;
    
    /**
     * Next group id; "All Servers" is made first in setup and gets 0, "Group 1" to "Group 5" get 1
     * to 5.
     */
    private int currentGroupId = 0;
    
    /**
     * Shared helper; its nullOrEmpty decides defaults in updateUser and closeMonitorIssue, and
     * str() hands it out.
     */
    private Str str;
    
    /**
     * Null until importResources succeeds; setMySQLNetworkCredentials sets it back to null.
     */
    private MonitorImportInfo advisorInfo = null;
    
    /**
     * One list per name in LogService.DEFAULT_LOG_LIST, filled in the constructor; validateLogName
     * rejects any other name.
     */
    private Map<String, List<FakeLogEntry>> logs;
    
    /**
     * Reports fixed figures: 14 agents and 14 servers, the numbers setup seeds. They stay at 14
     * after later creates or deletes.
     */
    class FakeServerInfo extends ServerInfo {
        FakeServerInfo() {
            super(null);
        }
        
        @Override
        public int getAgentCount() {
            return 14;
        }
        
        @Override
        public String getAppVersion() {
            // Read through the outer instance, so it always matches getVersion.
            return UITestFakeService.this.getVersion().toString();
        }
        
        @Override
        public int getServerCount() {
            return 14;
        }
        
        @Override
        public Date getUpTime() {
            // A fixed time parsed by DateUtil.toDate, so the uptime shown never moves.
            return DateUtil.toDate("2007-04-01T13:02:03");
        }
        
        /**
         * Nothing to reload, since every value is fixed.
         */
        @Override
        public void refresh() {
        }
    }
    
    private ServerInfo serverInfo;
    
    // UI Monitor support
    private Design design;
    
    /**
     * Categories by name, used by createMonitor and findCategory(String); updateCategory re-keys
     * an entry here when its name changes.
     */
    private Map<String, Category> monitorCategoriesName;
    
    /**
     * Categories by id, filled with ids 0 to 6 by setup.
     */
    private Map<Integer, Category> monitorCategoriesId;
    
    /**
     * Monitors by name; a second monitor with the same name replaces the first here.
     * findMonitorByUuid and listMonitorDetails search this map.
     */
    private Map<String, Monitor> monitorCacheName;
    
    private int currentCategoryId = 0;
    
    /**
     * Category name to its monitors in creation order; a category gets a list only when its first
     * monitor is made.
     */
    private final Map<String, List<Monitor>> categoryMap;
    
    /**
     * Next monitor id, starting at 0; setup's five monitors get 0 to 4.
     */
    private int currentMonitorId = 0;
    
    /**
     * Made by FakeServerEntry.createOrUpdateSchedule; ids count up from 0.
     */
    private final Map<Integer, Schedule> schedules = new HashMap<Integer, Schedule>();
    
    /**
     * Next id for a new schedule; only FakeServerEntry.createOrUpdateSchedule advances it.
     */
    private int currentScheduleId = 0;
    
    /**
     * Events in id order; closeMonitorIssue replaces an event by its closed copy.
     */
    private final List<History> events = new ArrayList<History>();
    
    /**
     * Notification targets in id order, seeded with ids 1 to 4.
     */
    private final Map<Integer, EmailTarget> targets = new TreeMap<Integer, EmailTarget>();
    
    /**
     * Pre-incremented in createTarget, so the first target gets id 1.
     */
    private int currentTargetId = 0;
    
    /**
     * Pre-incremented in createUser, so ids start at 1.
     */
    private int currentUserId = 0;
    
    /**
     * Every map and the TEA instance are made before setup runs, because setup calls the public
     * methods that write them.
     */
    public UITestFakeService() {
        serverProperties = new HashMap<String, Property>();
        userProperties = new HashMap<Integer, Map<String, String>>();
        
        userCacheByName = new HashMap<String, UserEntry>();
        userCacheById = new HashMap<Integer, UserEntry>();
        
        settings = TestUtil.testSettings();
        
        agentCache = new HashMap<Object, AgentEntry>();
        schemaCache = new HashMap<Object, DatabaseEntry>();
        
        entryCache = new HashMap<Integer, Map<String, String>>();
        
        groupCacheById = new HashMap<Integer, GroupNameEntry>();
        groupCacheByName = new HashMap<String, GroupNameEntry>();
        
        str = new Str();
        
        serverInfo = new FakeServerInfo();
        
        categoryMap = new HashMap<String, List<Monitor>>();
        
        logs = new HashMap<String, List<FakeLogEntry>>();
        
        // One empty list per known log; a log name outside this list is later refused with
        // LogException.
        for (String log : LogService.DEFAULT_LOG_LIST) {
            logs.put(log, new ArrayList<FakeLogEntry>());
        }
        
        symmetricSwizzler = TEA.getInstance(settings.getKeyBytesForTEA());
        
        monitorCategoriesName = new HashMap<String, Category>();
        monitorCategoriesId = new HashMap<Integer, Category>();
        
        monitorCacheName = new HashMap<String, Monitor>();
        
        // Must stay last: it relies on all the maps above.
        setup();
    }
    
    /**
     * Returns the loader's subscription string unchanged; importResources puts it into the import
     * info.
     */
    private String checkBundleSubscriptionCompatibility(ResourceLoader rl) {
        return rl.getSubscription();
    }
    
    /**
     * Order matters here: the login has to be set before anything reads the license, users before
     * groups and preferences, "All Servers" before any createServer, and categories before
     * createMonitor, which returns null for an unknown category.
     */
    private void setup() {
        
        // Stored as strings; getServerPropertyAsInt parses them when asked.
        setServerProperty("AdvisorsLogLevel", "4");
        setServerProperty("AgentMonitoringLogLevel", "8");
        setServerProperty("AgentTasksLogLevel", "8");
        setServerProperty("data.lifespan", "2");
        setServerProperty("DataCollectionLogLevel", "4");
        setServerProperty("email.from", "sender@example.com");
        setServerProperty("GraphsLogLevel", "4");
        setServerProperty("GroupsLogLevel", "4");
        // Not an integer, so getServerPropertyAsInt on this name throws NumberFormatException; use
        // getServerPropertyAsString.
        setServerProperty("inventory.frequency", "4:00:00");
        setServerProperty("InventoryLogLevel", "4");
        setServerProperty("logs.lifespan", "9");
        setServerProperty("MiscLogLevel", "4");
        setServerProperty("notification.enabled", "true");
        setServerProperty("NotificationLogLevel", "4");
        setServerProperty("PreferencesLogLevel", "4");
        setServerProperty("SecurityLogLevel", "4");
        setServerProperty("smtp.login", "mailer@smtp.example");
        setServerProperty("smtp.password", "SMTP_PASSWORD_PLACEHOLDER");
        setServerProperty("smtp.server", "smtp.example");
        setServerProperty("snmp.community", "public");
        setServerProperty("snmp.enabled", "false");
        setServerProperty("snmp.port", "162");
        
        // setup our default login info
        setMySQLNetworkCredentials("test_platinum@mail.example", "testing", true);
        
        // Ids come out 1, 2 and 3 in call order, because createUser counts them up from 1.
        UserEntry admin = createUser("admin", "admin", "manager");
        createUser("agent", "agent", "agent");
        UserEntry mike = createUser("Mike", "mysql", "dba");
        
        // Only admin and Mike get preferences; the "agent" user has none, so its lookups return a
        // Property with a null value.
        setUserProperty(admin, "graph.height.default", "300");
        setUserProperty(admin, "graph.interval.hours.default", "23");
        setUserProperty(admin, "graph.interval.minutes.default", "59");
        setUserProperty(admin, "graph.width.default", "800");
        setUserProperty(admin, "ui.firstRun", "false");
        setUserProperty(admin, "user.locale", "en");
        setUserProperty(admin, "user.timezone", "Europe/Berlin");
        setUserProperty(mike, "ui.firstRun", "true");
        
        // Each call gets a fresh random UUID, so every call makes a new agent; ids come out 0 to
        // 13 in call order.
        AgentEntry agent1 = createAgent("Dev Laptop - 2 - W2K3_3307",
                UUID.randomUUID(), "1.1.1.5736");
        AgentEntry agent2 = createAgent("Dev Laptop - 3 - W2K3",
                UUID.randomUUID(), "1.1.1.5736");
        
        AgentEntry agent3 = createAgent("win2003a-x86 - 1 - 4.1",
                UUID.randomUUID(), "1.1.1.5646");
        AgentEntry agent4 = createAgent("win2003a-x86 - 3 - 4.1",
                UUID.randomUUID(), "1.1.1.5646");
        AgentEntry agent5 = createAgent("win2003a-x86 - 2 - 4.1",
                UUID.randomUUID(), "1.1.1.5646");
        AgentEntry agent6 = createAgent("win2003a-x86 - 5 - 4.1",
                UUID.randomUUID(), "1.1.1.5646");
        AgentEntry agent7 = createAgent("win2003a-x86 - 4 - 4.1",
                UUID.randomUUID(), "1.1.1.5646");
        
        AgentEntry agent8 = createAgent("win2003a-x86 - 2 - 5.0",
                UUID.randomUUID(), "1.1.1.5646");
        AgentEntry agent9 = createAgent("win2003a-x86 - 3 - 5.0",
                UUID.randomUUID(), "1.1.1.5646");
        AgentEntry agent10 = createAgent("win2003a-x86 - 1 - 5.1",
                UUID.randomUUID(), "1.1.1.5646");
        AgentEntry agent11 = createAgent("win2003a-x86 - 2 - 5.1",
                UUID.randomUUID(), "1.1.1.5646");
        AgentEntry agent12 = createAgent("win2003a-x86 - 4 - 5.0",
                UUID.randomUUID(), "1.1.1.5646");
        AgentEntry agent13 = createAgent("win2003a-x86 - 5 - 5.0",
                UUID.randomUUID(), "1.1.1.5646");
        AgentEntry agent14 = createAgent("1.1.1.5370_13_rhas4-x86_net-qa1_21",
                UUID.randomUUID(), "1.1.1.5370");
        
        // Group id 0. It must come before the first createServer, which adds each server to this
        // group.
        createGroup(admin, "All Servers");
        
        // Servers get ids 0 to 13 in call order and the name "hostname:port", here "Dev Laptop - 3
        // - W2K3:3351".
        ServerEntry svr2 = createServer(agent2, "5.1.15-beta-community-nt",
                "Dev Laptop - 3 - W2K3", 3351);
        
        ServerEntry svr3 = createServer(agent3, "4.1.15-nt",
                "win2003a-x86 - 1 - 4.1", 3304);
        
        // This server and the next carry punctuation and non-ASCII characters in their names.
        ServerEntry svr4 = createServer(agent4, "4.1.15-nt", "@#*$%", 3304);
        
        ServerEntry svr5 = createServer(agent5, "4.1.15-nt", "\u00e4\u00f6\u00fc", 3304);
        
        ServerEntry svr6 = createServer(agent6, "4.1.15-nt",
                "win2003a-x86 - 5 - 4.1", 3304);
        
        ServerEntry svr7 = createServer(agent7, "4.1.15-nt",
                "win2003a-x86 - 4 - 4.1", 3304);
        
        ServerEntry svr10 = createServer(agent10, "5.1.15-beta-community-nt",
                "win2003a-x86 - 1 - 5.1", 3351);
        
        ServerEntry svr11 = createServer(agent11, "5.1.15-beta-community-nt",
                "win2003a-x86 - 2 - 5.1", 3351);
        
        ServerEntry svr12 = createServer(agent12, "5.0.28-enterprise-nt",
                "win2003a-x86 - 4 - 5.0", 3307);
        
        ServerEntry svr13 = createServer(agent13, "5.0.28-enterprise-nt",
                "win2003a-x86 - 5 - 5.0", 3307);
        
        ServerEntry svr14 = createServer(agent14, "5.0.28-enterprise-nt",
                "1.1.1.5370_13_rhas4-x86_net-qa1_21", 3307);
        
        // The variable numbers no longer follow the agent numbers from here on: svr15 runs on
        // agent8, svr16 on agent9, svr17 on agent1.
        ServerEntry svr15 = createServer(agent8, "5.0.28-enterprise-nt",
                "win2003a-x86 - 2 - 5.0", 3307);
        
        ServerEntry svr16 = createServer(agent9, "5.0.28-enterprise-nt",
                "win2003a-x86 - 3 - 5.0", 3307);
        
        ServerEntry svr17 = createServer(agent1, "5.0.28-enterprise-nt",
                "Dev Laptop - 2 - W2K3_3307", 3307);
        
        // These servers are already in "All Servers"; adding them here only fills this group's
        // maps. Some servers sit in several groups, such as svr12 in Group 2 and Group 3.
        GroupNameEntry group1 = createGroup(admin, "Group 1");
        group1.addServer(admin, svr2);
        group1.addServer(admin, svr3);
        group1.addServer(admin, svr4);
        
        GroupNameEntry group2 = createGroup(admin, "Group 2");
        group2.addServer(admin, svr10);
        group2.addServer(admin, svr11);
        group2.addServer(admin, svr12);
        
        // Owned in name by Mike, but createGroup does not record the user, so this group behaves
        // like the ones admin makes.
        GroupNameEntry group3 = createGroup(mike, "Group 3");
        group3.addServer(mike, svr12);
        group3.addServer(mike, svr17);
        group3.addServer(mike, svr7);
        
        GroupNameEntry group4 = createGroup(mike, "Group 4");
        group4.addServer(mike, svr2);
        group4.addServer(mike, svr11);
        group4.addServer(mike, svr17);
        
        GroupNameEntry group5 = createGroup(admin, "Group 5");
        group5.addServer(admin, svr15);
        group5.addServer(admin, svr14);
        group5.addServer(admin, svr13);
        
        createDatabase(svr2, "information_schema");
        createDatabase(svr2, "mysql");
        createDatabase(svr2, "devdb");
        createDatabase(svr2, "devdb_win2003_3351");
        createDatabase(svr2, "\u212c\u03d3\u03d7\u03db\u03dd\u03f9\u03f4\u03f2");
        createDatabase(svr2, "test2");
        
        createDatabase(svr3, "mysql");
        
        createDatabase(svr4, "mysql");
        
        createDatabase(svr5, "mysql");
        
        createDatabase(svr6, "mysql");
        
        createDatabase(svr7, "mysql");
        
        createDatabase(svr10, "information_schema");
        createDatabase(svr10, "mysql");
        createDatabase(svr10, "devdb");
        createDatabase(svr10, "devdb_win2003_3351");
        createDatabase(svr10, "\u0444\u0434\u0448\u043e\u043c\u044a\u0432\u0472\u046d\u046a\u048e");
        createDatabase(svr10, "test2");
        
        createDatabase(svr11, "information_schema");
        createDatabase(svr11, "mysql");
        createDatabase(svr11, "devdb");
        createDatabase(svr11, "devdb_win2003_3351");
        createDatabase(svr11, "test");
        createDatabase(svr11, "test2");
        
        createDatabase(svr12, "information_schema");
        createDatabase(svr12, "merlin");
        createDatabase(svr12, "mysql");
        createDatabase(svr12, "devdb_win2003a_x86_3307");
        createDatabase(svr12, "test");
        
        createDatabase(svr13, "information_schema");
        createDatabase(svr13, "merlin");
        createDatabase(svr13, "mysql");
        createDatabase(svr13, "devdb_win2003a_x86_3307");
        createDatabase(svr13, "test");
        
        createDatabase(svr14, "information_schema");
        createDatabase(svr14, "merlin");
        createDatabase(svr14, "mysql");
        createDatabase(svr14, "devdb_win2003a_x86_3307");
        createDatabase(svr14, "test");
        
        createDatabase(svr15, "information_schema");
        createDatabase(svr15, "merlin");
        createDatabase(svr15, "mysql");
        createDatabase(svr15, "devdb_win2003a_x86_3307");
        createDatabase(svr15, "test");
        
        createDatabase(svr16, "information_schema");
        createDatabase(svr16, "merlin");
        createDatabase(svr16, "mysql");
        createDatabase(svr16, "devdb_win2003a_x86_3307");
        createDatabase(svr16, "test");
        
        createDatabase(svr17, "information_schema");
        createDatabase(svr17, "merlin");
        createDatabase(svr17, "mysql");
        createDatabase(svr17, "devdb_win2003a_x86_3307");
        createDatabase(svr17, "test");
        
        // Monitor Categories
        createCategory("Security");
        createCategory("Administration");
        createCategory("Schema");
        createCategory("Performance");
        createCategory("Replication");
        createCategory("Memory Usage");
        createCategory("Heat Chart");
        
        // Monitors
        AlarmLevel warning = new AlarmLevel(0, Merlin.WARNING);
        AlarmLevel info = new AlarmLevel(0, Merlin.INFO);
        AlarmLevel critical = new AlarmLevel(0, Merlin.CRITICAL);
        Threshold[] thresholdList = {
                new Threshold(0, warning, "THRESHOLD", "50"),
                new Threshold(0, info, "THRESHOLD", ""),
                new Threshold(0, critical, "THRESHOLD", null) };
        
        // 1
        Item item = new Item(0, "category", "subcategory", "mysql", "server",
                "uptime", "INTEGER", false);
        Collect[] collectList = { new Collect(0, item, "uptimeValue", "local") };
        // Kept so setup can schedule it on svr3 and give it an event.
        Monitor monitor1 = createMonitor("Security", true, "1.2.3",
                "monitor 1", "A dummy", "y = 0", "1", "do nothing", "go",
                "nothing", "00:01:00", "00:01:00", UUID.randomUUID(),
                collectList, thresholdList);
        
        // 2
        createMonitor("Administration", true, "1.2.3",
                "monitor 2", "A dummy", "y = 0", "1", "do nothing", "go",
                "nothing", "00:01:00", "00:01:00", UUID.randomUUID(),
                collectList, thresholdList);
        
        // 3
        createMonitor("Schema", true, "1.2.3", "monitor 3",
                "A dummy", "y = 0", "1", "do nothing", "go", "nothing",
                "00:01:00", "00:01:00", UUID.randomUUID(), collectList,
                thresholdList);
        
        // 4
        createMonitor("Security", true, "1.2.3", "monitor 4",
                "A dummy", "y = 0", "1", "do nothing", "go", "nothing",
                "00:01:00", "00:01:00", UUID.randomUUID(), collectList,
                thresholdList);
        
        // 5
        createMonitor("Schema", true, "1.2.3", "monitor 5",
                "A dummy", "y = 0", "1", "do nothing", "go", "nothing",
                "00:01:00", "00:01:00", UUID.randomUUID(), collectList,
                thresholdList);
        
        // Ids 1 to 4 in call order; a repeated name would throw NotificationException.
        createTarget(admin, "target 1", "jdoe@mail.example");
        createTarget(admin, "target 2", "admin@mail.example");
        createTarget(admin, "target 3", "jdoe@mail.example, agent@mail.example");
        createTarget(admin, "target 4", "jdoe@mail.example");
        
        // One open critical event of "monitor 1", scheduled on a server of Group 1.
        Schedule schedule = svr3.createOrUpdateSchedule(monitor1, new Interval("00:05:00"), null,
                null, true, false, null, false).schedule;
        Date now = new Date();
        // History id 10 with severe and current level both critical at the same moment; the null
        // fixed time, fixer and notes keep it open for closeMonitorIssue. The arguments follow the
        // one History constructor in its declared order.
        events.add(build(History.class, 10, schedule.getId(), monitor1, svr3, critical, now,
                critical, now, null, null, null, false));
    }
    
    /**
     * Schedules and events are made by the monitor store alone, whose constructors the fake
     * reaches by reflection. Each of the two classes has one constructor.
     */
    private <T> T build(Class<T> type, Object... args) {
        try {
            // Relies on the class having exactly one declared constructor, since
            // getDeclaredConstructors gives no order.
            Constructor<?> constructor = type.getDeclaredConstructors()[0];
            // Opens non-public constructors to reflection.
            constructor.setAccessible(true);
            return type.cast(constructor.newInstance(args));
        } catch (Exception e) {
            // Any reflection failure, including an exception from the constructor, surfaces
            // unchecked.
            throw new RuntimeException(e);
        }
    }
    
    private void validateLogName(String logName) {
        if (!logs.containsKey(logName)) {
            throw new LogException("Invalid log name: " + logName);
        }
    }
    
    /**
     * Passwords are kept as given and compared with equals, so setup's admin logs in with "admin".
     * An unknown name throws UserDoesNotExistException; a wrong password throws
     * IncorrectPasswordException.
     */
    public UserEntry authenticate(String userName, String password) {
        if (!userCacheByName.containsKey(userName)) {
            throw new UserDoesNotExistException(userName);
        }
        
        UserEntry user = userCacheByName.get(userName);
        
        if (user.getUserPass().equals(password)) {
            return user;
        }
        
        throw new IncorrectPasswordException(user);
    }
    
    public Category createCategory(String name) {
        // Ids come from the counter in call order; the category is stored under its name and its
        // id.
        Category result = new Category(currentCategoryId++, name);
        monitorCategoriesName.put(name, result);
        monitorCategoriesId.put(result.getId(), result);
        
        return result;
    }
    
    public void clearLog(String logName) {
        // A null name clears every log; any other name must be a known log.
        if (logName == null) {
            for (List<FakeLogEntry> log : logs.values()) {
                log.clear();
            }
        } else {
            validateLogName(logName);
            
            logs.get(logName).clear();
        }
    }
    
    public void clearServerProperty(String prop) {
        // Removing an unknown name leaves the map unchanged.
        serverProperties.remove(prop);
    }
    
    public AgentEntry createAgent(String hostname, UUID uuid, String version) {
        
        // The same UUID returns the stored agent; the given hostname and version then do not
        // replace its own.
        AgentEntry agent = agentCache.get(uuid);
        
        if (agent != null) {
            return agent;
        }
        
        int agentId = currentAgentId++;
        
        agent = new AgentEntry(null, agentId, hostname, uuid, version);
        
        agentCache.put(uuid, agent);
        // Stored under both keys, so a lookup by UUID or by Integer id finds the same object.
        agentCache.put(new Integer(agentId), agent);
        
        return agent;
    }
    
    public DatabaseEntry createDatabase(ServerEntry server, String name) {
        DatabaseEntry schema = schemaCache.get(name);
        
        if (schema != null) {
            return schema;
        }
        
        schema = new DatabaseEntry(server.getServerId(), currentSchemaId++,
                name);
        
        schemaCache.put(name, schema);
        schemaCache.put(schema.getDatabaseId(), schema);
        
        return schema;
    }
    
    /**
     * A name already in use returns that group; the user is not checked or recorded.
     */
    public GroupNameEntry createGroup(UserEntry user, String groupName) {
        GroupNameEntry group = groupCacheByName.get(groupName);
        
        if (group != null) {
            return group;
        }
        
        int groupId = currentGroupId++;
        
        // Groups are always of the fake class, as addServer and the group methods below cast to
        // it.
        group = new FakeGroupNameEntry(groupId, groupName, null);
        groupCacheById.put(groupId, group);
        groupCacheByName.put(groupName, group);
        
        return group;
    }
    
    public boolean groupExists(String groupName) {
        return groupCacheByName.containsKey(groupName);
    }
    
    /**
     * As the group service: a name in use is refused. The group keeps its id and its servers.
     */
    public GroupNameEntry renameGroup(UserEntry user, String oldGroupName, String newGroupName) {
        // The role check runs first; a name in use then throws GroupException before anything
        // changes.
        user.checkDbaOrAdmin();
        if (groupExists(newGroupName)) {
            throw new GroupException(nls().getString("GroupExists", newGroupName));
        }
        // Removing the old name first keeps the by-name map from holding the group twice.
        FakeGroupNameEntry group = (FakeGroupNameEntry) groupCacheByName.remove(oldGroupName);
        // A new entry with the same id takes over; the copied maps carry every server over.
        FakeGroupNameEntry renamed = new FakeGroupNameEntry(group.getGroupId(), newGroupName, null);
        renamed.serverCacheName.putAll(group.serverCacheName);
        renamed.serverCacheId.putAll(group.serverCacheId);
        // Replaces the old entry under the same id, so getGroupEntry(int) finds the renamed group.
        groupCacheById.put(renamed.getGroupId(), renamed);
        groupCacheByName.put(newGroupName, renamed);
        return renamed;
    }
    
    /**
     * As the group service: "All Servers" cannot be deleted, and the deleted entry loses its id.
     */
    public GroupNameEntry deleteGroup(UserEntry user, String groupName) {
        // Role check first, then the default group is refused with GroupException.
        user.checkDbaOrAdmin();
        GroupNameEntry group = groupCacheByName.get(groupName);
        if (group.isDefaultGroup()) {
            throw new GroupException(nls().getString("CannotDeleteDefaultGroup"));
        }
        // Removed from both maps before its id is cleared, since removal by id needs the old id.
        groupCacheByName.remove(groupName);
        groupCacheById.remove(group.getGroupId());
        group.clearId();
        return group;
    }
    
    /**
     * An unknown server name throws InventoryException, as for the group service.
     */
    public void addElementToGroup(UserEntry user, String groupName, String serverName) {
        // Searches "All Servers" by name; a match is added through the group's addServer, which
        // ignores a name already there.
        for (ServerEntry server : listServers()) {
            if (server.getServerName().equals(serverName)) {
                getGroupEntry(groupName).addServer(user, server);
                return;
            }
        }
        throw new InventoryException(nls().getString("ServerDoesNotExist", serverName));
    }
    
    /**
     * A server that is not in the group throws GroupException, as for the group service.
     */
    public void removeElementFromGroup(UserEntry user, String groupName, String serverName) {
        // Role check first; then the server leaves only this group, so it stays in "All Servers"
        // unless that is the group named.
        user.checkDbaOrAdmin();
        FakeGroupNameEntry group = (FakeGroupNameEntry) groupCacheByName.get(groupName);
        // Removal by name tells whether the server was there; the id map is cleared only after
        // that is known.
        ServerEntry server = group.serverCacheName.remove(serverName);
        if (server == null) {
            throw new GroupException(nls().getString("GroupElementDoesNotExist", serverName,
                    groupName));
        }
        group.serverCacheId.remove(server.getServerId());
    }
    
    /**
     * The fake runs no agents, so every server and its agent are reported down.
     */
    public ServerStatusInfo[] getServersStatus() {
        // Same order as listServers, with agent and server both "down".
        List<ServerStatusInfo> list = new ArrayList<ServerStatusInfo>();
        for (ServerEntry server : listServers()) {
            list.add(new ServerStatusInfo(server, "down", "down"));
        }
        return list.toArray(new ServerStatusInfo[0]);
    }
    
    public Monitor createMonitor(String categoryName, boolean certified,
            String version, String name, String description,
            String expression, String defaultFrequency, String advice,
            String command, String info, String defaultDeltaInterval,
            String defaultDcFrequency, UUID uuid, Collect[] collectList,
            Threshold[] thresholdList) {
        Monitor monitor;
        // An unknown category returns null before the counter moves, so no id is used up.
        Category category = findCategory(categoryName);
        
        if (category == null) {
            return null;
        }
        
        monitor = new Monitor(currentMonitorId++, certified, version, uuid,
                name, expression, description, defaultFrequency,
                defaultDeltaInterval, defaultDcFrequency, advice, command,
                info, false);
        // The category is set on the monitor, which deleteMonitor reads to find its list.
        monitor.setCategory(category);
        
        // The list is made on the first monitor of a category, keyed by the name given.
        List<Monitor> list = categoryMap.get(categoryName);
        if (list == null) {
            list = new ArrayList<Monitor>();
            categoryMap.put(categoryName, list);
        }
        list.add(monitor);
        monitorCacheName.put(name, monitor);
        
        return monitor;
    }
    
    public ServerEntry createServer(AgentEntry agent, String version,
            String hostname, int port) {
        
        // E.g. hostname "win2003a-x86 - 1 - 4.1" and port 3304 give "win2003a-x86 - 1 - 4.1:3304".
        String name = hostname + ":" + port;
        
        int serverId = currentServerId++;
        
        ServerEntry server = new FakeServerEntry(serverId, agent, name,
                version, hostname, port);
        
        GroupNameEntry defaultGroup = groupCacheByName
                .get("All Servers");
        // A null user is passed, as addServer does not read it; adding to the default group does
        // not forward again.
        defaultGroup.addServer(null, server);
        
        return server;
    }
    
    public UserEntry createUser(String userName, String pass, String role) {
        // Pre-increment gives 1 to the first user; the entry is stored under its id and its name.
        UserEntry user = new UserEntry(++currentUserId, userName,
                pass, role);
        
        userCacheById.put(new Integer(user.getUserId()), user);
        userCacheByName.put(userName, user);
        
        return user;
    }
    
    public UserEntry createUser(UserEntry caller, String userName, String pass, String role) {
        // Admin check first; then the same path as the unchecked overload.
        caller.checkIsAdmin();
        return createUser(userName, pass, role);
    }
    
    public boolean userExists(UserEntry caller, String userName) {
        // A non-admin caller gets UserUnauthorizedException carrying their role.
        if (!caller.isAdmin()) {
            throw new UserUnauthorizedException(caller.getUserRole());
        }
        return userCacheByName.containsKey(userName);
    }
    
    /**
     * As the security service: only an admin changes another user, nobody changes their own role,
     * and an empty name or password keeps the old one.
     */
    public UserEntry updateUser(UserEntry caller, UserEntry user, String pass, String role,
            String name) {
        // A null user throws UserDoesNotExistException naming the requested new name.
        if (user == null) {
            throw new UserDoesNotExistException(name);
        }
        // Changing another user needs an admin; changing yourself needs an unchanged role,
        // compared ignoring case. E.g. Mike (id 3) with role "DBA" passes; Mike with "manager"
        // throws UserRoleChangeNotAllowedException.
        if (user.getUserId() != caller.getUserId()) {
            caller.checkIsAdmin();
        } else if (!user.getUserRole().equalsIgnoreCase(role)) {
            throw new UserRoleChangeNotAllowedException();
        }
        // A null or empty name or password keeps the old value; the role is always the given one.
        UserEntry updated = new UserEntry(user.getUserId(),
                str.nullOrEmpty(name) ? user.getUserName() : name,
                str.nullOrEmpty(pass) ? user.getUserPass() : pass, role);
        // The old name key goes first, so a renamed user leaves no entry under the former name.
        userCacheByName.remove(user.getUserName());
        userCacheByName.put(updated.getUserName(), updated);
        userCacheById.put(updated.getUserId(), updated);
        return updated;
    }
    
    /**
     * As the security service: only an admin deletes, and not their own account.
     */
    public UserEntry deleteUser(UserEntry caller, int userId) {
        // Admin check first; an unknown id throws UserDoesNotExistException with the id as text.
        caller.checkIsAdmin();
        UserEntry user = userCacheById.get(userId);
        if (user == null) {
            throw new UserDoesNotExistException(Integer.toString(userId));
        }
        // The own account is matched by name, not by id.
        if (caller.getUserName().equals(user.getUserName())) {
            throw new CannotDeleteAdminAccountException();
        }
        userCacheById.remove(userId);
        userCacheByName.remove(user.getUserName());
        // The returned copy has id -1 and a masked password, so it cannot be mistaken for a stored
        // user.
        return new UserEntry(-1, user.getUserName(), "****", user.getUserRole());
    }
    
    public Category findCategory(int categoryId) {
        // Null for an unknown id.
        if (monitorCategoriesId.containsKey(categoryId)) {
            return monitorCategoriesId.get(categoryId);
        } else {
            return null;
        }
    }
    
    public Category findCategory(String categoryName) {
        // Null for an unknown name; createMonitor relies on this to skip unknown categories.
        if (monitorCategoriesName.containsKey(categoryName)) {
            return monitorCategoriesName.get(categoryName);
        } else {
            return null;
        }
    }
    
    /**
     * Null until importResources succeeds, and again after each setMySQLNetworkCredentials call.
     */
    public MonitorImportInfo getAdvisorBundleInfo() {
        return advisorInfo;
    }
    
    /**
     * Null only if no credentials were ever set; setup sets them.
     */
    public MySQLNetworkAccountStatus getCurrentLicenseKey() {
        return accountStatus;
    }
    
    /**
     * The name is ignored; every call returns the same lazily made design.
     */
    public Design getDesign(String name) {
        if (design == null) {
            design = new Design(1, "dummy", "title", null, null,
                    null, null, 100, 100, null, null, null,
                    null, null, null, null);
        }
        
        return design;
    }
    public GroupNameEntry getGroupEntry(int groupId) {
        return groupCacheById.get(groupId);
    }
    
    public GroupNameEntry getGroupEntry(String groupName) {
        return groupCacheByName.get(groupName);
    }
    
    public LogEntries getLogContents(QueryFilters filters, PagingSelector paging) {
        // Always an empty result; the filters and paging are not read and the stored log entries
        // are not returned.
        return new LogEntries(null, 0);
    }
    
    public LogSummary getLogSummary() {
        // Shadows the logs field; only the names of the known logs are used.
        TreeSet<LogInfo> logs = new TreeSet<LogInfo>();
        
        for (int i = 0; i < LogService.DEFAULT_LOG_LIST.length; i++) {
            String name = LogService.DEFAULT_LOG_LIST[i];
            // A size of i * 12345 gives each log a different figure: the first 0, the second
            // 12345. The order comes from LogInfo's own comparison in the TreeSet.
            LogInfo li = new LogInfo(name, 0, i * 12345,
                    LogLevel.DEBUG.getLogLevel());
            
            logs.add(li);
        }
        
        LogInfo[] li = logs.toArray(new LogInfo[logs.size()]);
        
        return new LogSummary(li, LogLevel.values());
    }
    
    public String[] getRoleList() {
        // Fixed role names, as createUser stores them.
        return new String[] { "agent", "dba", "manager" };
    }
    
    /**
     * Linear search of "All Servers"; null when no server has the id.
     */
    public ServerEntry getServerById(int serverId) {
        
        GroupNameEntry group = getGroupEntry("All Servers");
        ServerEntry[] servers = group.getServers();
        
        for (ServerEntry server : servers) {
            if (server.getServerId() == serverId) {
                return server;
            }
        }
        
        return null;
    }
    
    public ServerInfo getServerInfo() {
        return serverInfo;
    }
    
    /**
     * Null for an unknown name.
     */
    public Property getServerProperty(String propertyName) {
        return serverProperties.get(propertyName);
    }
    
    public Boolean getServerPropertyAsBoolean(String propertyName) {
        Property property = serverProperties.get(propertyName);
        
        if (property == null) {
            return null;
        }
        
        // Only "true", in any case, gives true; any other value gives false.
        return Boolean.parseBoolean(property.getPropValue());
    }
    
    public Integer getServerPropertyAsInt(String propertyName) {
        Property property = serverProperties.get(propertyName);
        
        if (property == null) {
            return null;
        }
        
        // A non-numeric value such as "4:00:00" throws NumberFormatException here.
        return Integer.parseInt(property.getPropValue());
    }
    
    public String getServerPropertyAsString(String propertyName) {
        Property property = serverProperties.get(propertyName);
        
        if (property == null) {
            return null;
        }
        
        return property.getPropValue();
    }
    
    public UserEntry getUser(int userId) {
        return userCacheById.get(userId);
    }
    
    public UserEntry getUser(String userName) {
        return userCacheByName.get(userName);
    }
    
    /**
     * Never returns null: a missing user or name yields a Property whose value is null.
     */
    public Property getUserProperty(UserEntry user, String propertyName) {
        Integer userId = new Integer(user.getUserId());
        Property property = null;
        
        if (!userProperties.containsKey(userId)) {
            property = new Property(propertyName, null);
        } else {
            property = new Property(propertyName, userProperties.get(userId)
                    .get(propertyName));
        }
        
        // Only this name is stored encrypted, so only it is decrypted; a null value is left as
        // null.
        if (propertyName.equals("smtp.password")) {
            String encrypted = property.getPropValue();
            
            if (encrypted != null) {
                property.setPropValue(symmetricSwizzler.decrypt(encrypted));
            }
        }
        
        return property;
    }
    
    public Boolean getUserPropertyAsBoolean(UserEntry user, String propertyName) {
        // Reads through getUserProperty, so "smtp.password" arrives decrypted.
        String value = getUserPropertyAsString(user, propertyName);
        
        if (value == null) {
            return null;
        }
        
        try {
            // Only "true", in any case, gives true; other values give false.
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            return null;
        }
    }
    
    public Integer getUserPropertyAsInt(UserEntry user, String propertyName) {
        String value = getUserPropertyAsString(user, propertyName);
        
        if (value == null) {
            return null;
        }
        
        try {
            // A value that is not an integer, e.g. "abc", gives null instead of an exception.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return null;
        }
    }
    
    public String getUserPropertyAsString(UserEntry user, String propertyName) {
        Property property = getUserProperty(user, propertyName);
        
        // getUserProperty never returns null, so a missing value surfaces as the null value below.
        if (property == null) {
            return null;
        }
        
        return property.getPropValue();
    }
    
    public Version getVersion() {
        // Fixed, and read by FakeServerInfo.getAppVersion.
        return new Version(1, 2, 0, 1234);
    }
    
    public MonitorImportInfo importAdvisors(String userName, String md5Password) {
        // The given value is hashed again before storage. Since setMySQLNetworkCredentials sets
        // advisorInfo to null, the value returned next is null.
        setMySQLNetworkCredentials(userName, md5Password, false);
        
        return advisorInfo;
    }
    
    public void importLicenseKey(String key) {
        // The account status is replaced before the checks, so a rejected key still changes it
        // while the "license" property keeps the previous key.
        accountStatus = MySQLNetworkAccountStatus.fromXml(key);
        
        accountStatus.checkValid(nls());
        
        // An expired key throws MySQLNetworkException with the NLS text "ExpiredProductKey".
        if (accountStatus.isExpired()) {
            throw new MySQLNetworkException(nls().getString(
                    "ExpiredProductKey"));
        }
        
        // Written only once the checks have passed.
        setServerProperty("license", key);
    }
    
    public MonitorImportInfo importResources(File jar) {
        try {
            FileInputStream input = new FileInputStream(jar);
            
            // The loader reads the jar and is given this service.
            ResourceLoader loader = new ResourceLoader(input, this);
            
            Version version = loader.getVersion();
            
            String subscriptionString = checkBundleSubscriptionCompatibility(loader);
            
            String readme = loader.getReadme();
            
            int monitorCount = loader.getRules().size();
            int graphCount = loader.getGraphs().size();
            // Read only so every part of the bundle is loaded; the count itself is not used.
            @SuppressWarnings("unused")
            int itemCount = loader.getItems().size();
            
            // build advisorInfo
            advisorInfo = new MonitorImportInfo(version.toString(),
                    subscriptionString, new HtmlWikiFilter(this).filter(readme),
                    monitorCount, graphCount);
            
            return advisorInfo;
        } catch (Exception e) {
            // Any failure returns null and leaves advisorInfo as the previous import left it.
            return null;
        }
    }
    
    public void insertSingleEntry(AgentEntry agent, String propertyName,
            String propertyValue) {
        Map<String, String> entries = entryCache.get(agent);
        
        if (entries == null) {
            entries = new HashMap<String, String>();
        }
        
        String value = entries.get(propertyName);
        
        if ((value == null) || !value.equals(propertyValue)) {
            entries.put(propertyValue, propertyValue);
        }
    }
    
    public UserEntry[] listAllUsers() {
        // Order follows the HashMap, and no role check is made.
        return userCacheByName.values().toArray(new UserEntry[0]);
    }
    
    public UserEntry[] listAllUsers(UserEntry caller) {
        // Same users as the unchecked overload, after an admin check.
        caller.checkIsAdmin();
        
        return userCacheByName.values().toArray(new UserEntry[0]);
    }
    
    public GroupNameEntry[] listGroups(UserEntry caller) {
        caller.checkIsAdmin();
        
        // Includes "All Servers"; the order follows the HashMap of ids.
        return groupCacheById.values().toArray(new FakeGroupNameEntry[0]);
    }
    
    public Category[] listMonitorCategories() {
        // Order follows the HashMap of names.
        return monitorCategoriesName.values().toArray(new Category[0]);
    }
    
    /**
     * Returns null for an unknown id, and an empty array for a category with no monitors, such as
     * "Replication", as the monitor service does.
     */
    public Monitor[] listMonitorsbyCategoryId(int categoryId) {
        
        Category category = findCategory(categoryId);
        if (category == null) {
            return null;
        }
        
        List<Monitor> list = categoryMap.get(category.getName());
        if (list == null) {
            return new Monitor[0];
        }
        
        return list.toArray(new Monitor[0]);
    }
    
    public ServerEntry[] listServers() {
        
        // Every server sits in this group, so it serves as the full server list.
        GroupNameEntry defaultGroup = groupCacheByName
                .get("All Servers");
        
        return defaultGroup.getServers();
        
    }
    
    public EmailTarget[] listTargets(UserEntry caller) {
        // The TreeMap gives id order; the caller is not checked.
        return targets.values().toArray(new EmailTarget[0]);
    }
    
    /**
     * Null for an unknown id, as for the notification service.
     */
    public EmailTarget getTarget(int id) {
        // Looks up by id in the TreeMap.
        return targets.get(id);
    }
    
    public EmailTarget getTarget(UserEntry caller, String name) {
        // Linear search by exact name; null when none matches.
        for (EmailTarget target : targets.values()) {
            if (target.getName().equals(name)) {
                return target;
            }
        }
        return null;
    }
    
    /**
     * A name in use is refused, as by the notification service. Recipients are kept as given;
     * the service's check and normalising of the addresses are left out.
     */
    public EmailTarget createTarget(UserEntry caller, String name, String recipients) {
        // Name check first, so a refused target uses no id.
        if (getTarget(caller, name) != null) {
            throw new NotificationException(nls().getString("TargetExists", name));
        }
        // Pre-increment gives ids from 1; setup's four targets are 1 to 4.
        EmailTarget target = new EmailTarget(++currentTargetId, name, recipients);
        targets.put(target.getId(), target);
        return target;
    }
    
    public void updateTarget(UserEntry caller, String name, String recipients) {
        // An unknown name throws NotificationException; the replacement keeps the id and so its
        // place in the order.
        EmailTarget target = getExistingTarget(caller, name);
        targets.put(target.getId(), new EmailTarget(target.getId(), name, recipients));
    }
    
    public void deleteTarget(UserEntry caller, String name) {
        // An unknown name throws before anything is removed.
        targets.remove(getExistingTarget(caller, name).getId());
    }
    
    private EmailTarget getExistingTarget(UserEntry caller, String name) {
        // Same lookup as getTarget, but a miss throws NotificationException with the NLS text
        // "TargetDoesNotExist".
        EmailTarget target = getTarget(caller, name);
        if (target == null) {
            throw new NotificationException(nls().getString("TargetDoesNotExist", name));
        }
        return target;
    }
    
    public void log(String logName, LogLevel logLevel, String msg) {
        // An unknown log name throws LogException before anything is stored.
        validateLogName(logName);
        
        List<FakeLogEntry> log = logs.get(logName);
        
        log.add(new FakeLogEntry(logLevel, msg));
    }
    
    public void log(String logName, Throwable t) {
        validateLogName(logName);
        
        List<FakeLogEntry> log = logs.get(logName);
        
        // Stored at ERROR level with the throwable's message, which may be null.
        log.add(new FakeLogEntry(LogLevel.ERROR, t.getMessage()));
    }

    public int logSize(String logName) {
        // A null name sums the sizes of every log.
        if (logName == null) {
            int result = 0;
            
            for (List<FakeLogEntry> log : logs.values()) {
                result += log.size();
            }
            
            return result;
        } else {
            validateLogName(logName);
            
            return logs.get(logName).size();
        }
    }
    
    public String md5Hash(String toHash) {
        // Used by setMySQLNetworkCredentials for the stored network password.
        return MD5.hash(toHash);
    }
    
    public NLS nls() {
        // The shared NLS instance supplies every message text this service throws.
        return NLS.getInstance();
    }
    
    public byte[] renderGraphPng(UserEntry user, Graph graph) {
        // Six fixed bytes whatever the graph; no image is drawn.
        return new byte[] { (byte) 1, (byte) 2, (byte) 3, (byte) 4,
                (byte) 5, (byte) 6 };
    }
    
    public void setMySQLNetworkCredentials(String user, String pass,
            boolean checkValid) {
        // Only three addresses are known; any other throws MySQLNetworkException before any state
        // changes.
        if (user.equals("test_platinum@mail.example")) {
            setServerProperty(
                    "license",
                    "<?xml version=\"1.0\"?>\n<ACCOUNTS>\n<ACCOUNT>\n<CONTRACT_NUMBER>1234-6578</CONTRACT_NUMBER>\n<USER_EMAIL>rroe@mail.example</USER_EMAIL>\n<STATUS>active</STATUS>\n<EXPIRATION>2010-05-24</EXPIRATION>\n<SUBSCRIPTION>MySQL Network Platinum</SUBSCRIPTION>\n<LICENSES>1234</LICENSES>\n<SIGNATURE>8vSx7z2t8ttvn8dEw7aevqd2jgvVHy/wsCrqsS4r1nQUnmZDJfeIl+nD6yk+T+BLjeNgWk9XKkEXGaKFQJkZJAZlnaZaAg4OgWmt6lF417NeC40YKmYpbf0/VR5tH6G5j1ZyypfiwBlI78Im25iDkQqpOZ4/l1nUHyVeUUV4Z/o=</SIGNATURE>\n</ACCOUNT>\n</ACCOUNTS>"
            );
        } else if (user.equals("test_silver@mail.example")) {
            setServerProperty(
                    "license",
                    "<?xml version=\"1.0\"?>\r\n<ACCOUNTS>\r\n<ACCOUNT>\r\n<CONTRACT_NUMBER>1234-7777</CONTRACT_NUMBER>\r\n<USER_EMAIL>rroe@mail.example</USER_EMAIL>\r\n<STATUS>active</STATUS>\r\n<EXPIRATION>2010-06-28</EXPIRATION>\r\n<SUBSCRIPTION>MySQL Network Silver</SUBSCRIPTION>\r\n<LICENSES>5</LICENSES>\r\n<SIGNATURE>nPVRxYeOM2epM0Ew8VIybBI7tICLnRFeGvHtiJdPifbN4jdciFWCcCK9o6ZUwncOxFpAIsLDR+sL6i9hZ15g7pLXiKdEwfctqQRJEDC1YGyNDHoMYcvx58VWj7Mr1DVLwnsHaga1nPjZQFt9VvCGUfu4fUUZUWuPimbvezuydKI=</SIGNATURE>\r\n</ACCOUNT>\r\n</ACCOUNTS>"
            );
        } else if (user.equals("expired_trial@mail.example")) {
            setServerProperty(
                    "license",
                    "<?xml version=\"1.0\"?>\r\n<ACCOUNTS>\r\n<ACCOUNT>\r\n<CONTRACT_NUMBER>1234-6578</CONTRACT_NUMBER>\r\n<USER_EMAIL>rroe@mail.example</USER_EMAIL>\r\n<STATUS>expired</STATUS>\r\n<EXPIRATION>2006-07-09</EXPIRATION>\r\n<SUBSCRIPTION>MySQL Network Trial</SUBSCRIPTION>\r\n<LICENSES>5</LICENSES>\r\n<SIGNATURE>mkAuyiA1HWN5Rhed+NItpTVIg09d+d8Dk9ASJFdBfGyndDhnRS5yUABE1XOS0YHZUJfjX7W9w5/W9If4TPabQjbirzLqIgqTJArbcPgtR5wV1Ow18sLZmXBmlaiTXe3K+qz2CoH3diMoNJAyDGhb1GqN+oBzQPTjzl9bCQGHkG0=</SIGNATURE>\r\n</ACCOUNT>\r\n</ACCOUNTS>"
            );
        } else {
            throw new MySQLNetworkException("E1008: User does not exist");
        }
        
        // Any earlier import info is dropped once new credentials are set.
        advisorInfo = null;
        
        // Parsed from the property just written, so the status always matches the stored license.
        accountStatus = MySQLNetworkAccountStatus.fromXml(getServerPropertyAsString("license"));
        
        setServerProperty("network.username", user);
        // The password is stored only as its MD5 hash.
        setServerProperty("network.md5password", md5Hash(pass));
    }
    
    public void setServerProperty(String propertyName, boolean propertyValue) {
        // Stored as "true" or "false" via Boolean.toString.
        Property property = new Property(propertyName, Boolean
                .toString(propertyValue));
        serverProperties.put(propertyName, property);
    }
    
    public void setServerProperty(String propertyName, int propertyValue) {
        // Stored as decimal text via Integer.toString.
        Property property = new Property(propertyName, Integer
                .toString(propertyValue));
        serverProperties.put(propertyName, property);
    }

    public void setServerProperty(String propertyName, String propertyValue) {
        // Replaces any earlier property of the same name.
        Property property = new Property(propertyName, propertyValue);
        serverProperties.put(propertyName, property);
    }
    
    public String setUserProperty(UserEntry user, String propertyName,
            String propertyValue) {
        
        if (propertyName.equals("smtp.password")) {
            // Encrypted before storage; getUserProperty decrypts it on the way out.
            propertyValue = symmetricSwizzler.encrypt(propertyValue);
        }
        
        Integer userId = new Integer(user.getUserId());
        
        // The first property of a user creates that user's map.
        if (!userProperties.containsKey(userId)) {
            userProperties.put(userId, new HashMap<String, String>());
        }
        
        Map<String, String> usersPrefs = userProperties.get(userId);
        
        usersPrefs.put(propertyName, propertyValue);
        
        // Always null.
        return null;
    }
    
    public Str str() {
        return str;
    }
    
    /**
     * Public so a test can check that testSnmp was called.
     */
    public boolean snmpTrapSent = false;
    
    public void testSnmp(String target, int port, String community,
            TestTrap testTrap) {
        // No trap is sent; only the flag is set, and nothing here resets it.
        this.snmpTrapSent = true;
    }
    
    public MySQLNetworkAccountStatus validateSubscription() {
        // The same status getCurrentLicenseKey returns; no check is made here.
        return accountStatus;
    }
    
    private static final String EXPIRED_TRIAL_KEY = 
            "<?xml version=\"1.0\"?>\r\n" + 
            "<ACCOUNTS>\r\n" + 
            "<ACCOUNT>\r\n" + 
            "<CONTRACT_NUMBER>1234-6578</CONTRACT_NUMBER>\r\n" + 
            "<USER_EMAIL>rroe@mail.example</USER_EMAIL>\r\n" + 
            "<STATUS>expired</STATUS>\r\n" + 
            "<EXPIRATION>2006-07-09</EXPIRATION>\r\n" + 
            "<SUBSCRIPTION>MySQL Network Trial</SUBSCRIPTION>\r\n" + 
            "<LICENSES>5</LICENSES>\r\n" + 
            "<SIGNATURE>mkAuyiA1HWN5Rhed+NItpTVIg09d+d8Dk9ASJFdBfGy" +
            "ndDhnRS5yUABE1XOS0YHZUJfjX7W9w5/W9If4TPabQjbirzLqIgqTJA" +
            "rbcPgtR5wV1Ow18sLZmXBmlaiTXe3K+qz2CoH3diMoNJAyDGhb1GqN+o" +
            "BzQPTjzl9bCQGHkG0=</SIGNATURE>\r\n" + 
            "</ACCOUNT>\r\n" + 
            "</ACCOUNTS>";
    
    private static final String SILVER_KEY = 
            "<?xml version=\"1.0\"?>\r\n" + 
            "<ACCOUNTS>\r\n" + 
            "<ACCOUNT>\r\n" + 
            "<CONTRACT_NUMBER>1234-7777</CONTRACT_NUMBER>\r\n" + 
            "<USER_EMAIL>rroe@mail.example</USER_EMAIL>\r\n" + 
            "<STATUS>active</STATUS>\r\n" + 
            "<EXPIRATION>2010-06-28</EXPIRATION>\r\n" + 
            "<SUBSCRIPTION>MySQL Network Silver</SUBSCRIPTION>\r\n" + 
            "<LICENSES>5</LICENSES>\r\n" + 
            "<SIGNATURE>nPVRxYeOM2epM0Ew8VIybBI7tICLnRFeGvHtiJdPifb" +
            "N4jdciFWCcCK9o6ZUwncOxFpAIsLDR+sL6i9hZ15g7pLXiKdEwfctqQ" +
            "RJEDC1YGyNDHoMYcvx58VWj7Mr1DVLwnsHaga1nPjZQFt9VvCGUfu4f" +
            "UUZUWuPimbvezuydKI=</SIGNATURE>\r\n" + 
            "</ACCOUNT>\r\n" + 
            "</ACCOUNTS>";
    
    private static final String PLATINUM_KEY = 
            "<?xml version=\"1.0\"?>\n" + 
            "<ACCOUNTS>\n" + 
            "<ACCOUNT>\n" + 
            "<CONTRACT_NUMBER>1234-6578</CONTRACT_NUMBER>\n" + 
            "<USER_EMAIL>rroe@mail.example</USER_EMAIL>\n" + 
            "<STATUS>active</STATUS>\n" + 
            "<EXPIRATION>2010-05-24</EXPIRATION>\n" + 
            "<SUBSCRIPTION>MySQL Network Platinum</SUBSCRIPTION>\n" + 
            "<LICENSES>1234</LICENSES>\n" + 
            "<SIGNATURE>8vSx7z2t8ttvn8dEw7aevqd2jgvVHy/wsCrqsS4r1nQ" +
            "UnmZDJfeIl+nD6yk+T+BLjeNgWk9XKkEXGaKFQJkZJAZlnaZaAg" +
            "4OgWmt6lF417NeC40YKmYpbf0/VR5tH6G5j1ZyypfiwBlI78Im25i" +
            "DkQqpOZ4/l1nUHyVeUUV4Z/o=</SIGNATURE>\n" + 
            "</ACCOUNT>\n" + 
            "</ACCOUNTS>";
    
    public MonitorDetail[] listMonitorDetails(ServerEntry server, String monitorName) {
        // The server is ignored; an unknown monitor name gives null.
        if (!monitorCacheName.containsKey(monitorName)) {
            return null;
        }
        
        Monitor monitor = monitorCacheName.get(monitorName);
        // One detail built from the monitor alone.
        MonitorDetail detail = new MonitorDetail(monitor);
        
        return new MonitorDetail[] { detail };
    }

    /**
     * An unknown uuid throws MonitorException, as the monitor service does.
     */
    public Monitor findMonitorByUuid(String uuidString) {
        // A malformed string throws IllegalArgumentException from UUID.fromString before any
        // search.
        return findMonitorByUuid(UUID.fromString(uuidString));
    }
    
    public Monitor findMonitorByUuid(UUID uuid) {
        // Linear search of the monitors by name-map; the first uuid match wins.
        for (Monitor monitor : monitorCacheName.values()) {
            if (monitor.getUuid().equals(uuid)) {
                return monitor;
            }
        }
        // No match throws MonitorException with the uuid in the message.
        throw new MonitorException("MonitorDoesNotExist " + uuid);
    }
    
    /**
     * The monitors of a category by name; the other arguments are ignored.
     */
    public Monitor[] listMonitors(String category, String shortName, UUID ruleUuid) {
        // An unknown category gives an empty array rather than null.
        List<Monitor> list = categoryMap.get(category);
        return list == null ? new Monitor[0] : list.toArray(new Monitor[0]);
    }
    
    public void deleteMonitor(Monitor monitor) {
        // The monitor leaves the name map and its category's list; schedules and events that hold
        // it keep it.
        monitorCacheName.remove(monitor.getName());
        categoryMap.get(monitor.getCategory().getName()).remove(monitor);
    }
    
    /**
     * The category keeps its id; its new name replaces the old one in the by-name map.
     */
    public Category updateCategory(Category category) {
        // values().remove drops one entry whose value equals the category, i.e. its old name key.
        // E.g. renaming "Schema" to "Schemas" removes "Schema" and adds "Schemas"; the id map
        // holds the same object and needs no change.
        monitorCategoriesName.values().remove(category);
        monitorCategoriesName.put(category.getName(), category);
        return category;
    }
    
    public void deleteCategory(Category category) {
        // Removed from both maps by its current name and id.
        monitorCategoriesName.remove(category.getName());
        monitorCategoriesId.remove(category.getId());
    }
    
    /**
     * An unknown id throws, as for the monitor service.
     */
    public Schedule getSchedule(int id) {
        // Reads the map FakeServerEntry.createOrUpdateSchedule fills; the seed schedule has id 0.
        Schedule schedule = schedules.get(id);
        if (schedule == null) {
            throw new MonitorException("ScheduleDoesNotExist " + id);
        }
        return schedule;
    }
    
    /**
     * All events, or those named by a "monitor_history.history_id" filter; the other filters and
     * the paging are not applied.
     */
    public Histories listHistory(Monitor monitor, ServerEntry server, QueryFilters filters, PagingSelector paging) {
        List<Object> ids = null;
        // Only the last matching filter counts, as each match starts a new list of ids.
        for (QueryFilter filter : filters.getQueryFilters()) {
            if (filter.getColumnName().equals("monitor_history.history_id")) {
                ids = new ArrayList<Object>();
                // The filter writes its values into the list; they are compared as strings below.
                filter.appendValues(this, ids);
            }
        }
        List<History> list = new ArrayList<History>();
        for (History event : events) {
            // E.g. a filter with value "10" matches the seed event, whose id 10 becomes "10".
            // Without such a filter every event is returned.
            if (ids == null || ids.contains(Integer.toString(event.getHistoryId()))) {
                list.add(event);
            }
        }
        // The total is the number of events returned, not a count before paging.
        return new Histories(list.size(), list.toArray(new History[0]));
    }
    
    /**
     * As the service: the open events of the schedule on the server are closed now, by the user
     * when fixedBy is empty.
     */
    public void closeMonitorIssue(UserEntry user, String monitorName, ServerEntry server,
            String scheduleId, String fixedBy, String fixedNotes) {
        // A null or empty fixedBy is replaced by the user's name.
        if (str.nullOrEmpty(fixedBy)) {
            fixedBy = user.getUserName();
        }
        for (int i = 0; i < events.size(); i++) {
            History event = events.get(i);
            // The schedule id is parsed only for open events on the given server; a non-numeric
            // value then throws NumberFormatException. The monitor name is not compared.
            if (event.getFixedTime() == null && event.getServerObj().equals(server)
                    && event.getScheduleId() == Integer.parseInt(scheduleId)) {
                // The event is replaced by a copy with the same fields plus the fix time, fixer
                // and notes; the list keeps its place.
                events.set(i, build(History.class, event.getHistoryId(), event.getScheduleId(),
                        event.getMonitorObj(), server, event.getSevereAlarmLevel(),
                        event.getSevereAlarmTimestamp(), event.getCurrentAlarmLevel(),
                        event.getCurrentAlarmTimestamp(), new Date(), fixedBy, fixedNotes,
                        event.isAlarmSent()));
            }
        }
    }
    
    public AlarmCount[] getCurrentHistoryCounts() {
        // Always empty; the events are not counted.
        return new AlarmCount[0];
    }
    
    /**
     * The one design getDesign builds.
     */
    public Design[] listDesigns() {
        // getDesign ignores its name, so null is enough to get the shared design.
        return new Design[] { getDesign(null) };
    }
    
}
