/*
 * JUnit tests for Manager, each run against a fresh in-memory Persistence built in setUp. They
 * cover agent registration, type import, users and groups, cache loading after a restart,
 * automatic rule and graph scheduling, alarm level history and substitution, and the default
 * resource bundle. setUp wires a TestContainer with string utilities, NLS and a test log, then
 * builds a Manager over the store, and tearDown shuts the current manager down. Several tests shut
 * down and construct a second Manager over the same store, so its startup must pick up objects
 * written directly through Persistence. The rule tests install a TestScheduleRunner so evaluation
 * results are fed in by hand.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.bo.rule.Alarm;
import com.mysql.etools.scratch.bo.rule.AlarmFilter;
import com.mysql.etools.scratch.bo.rule.AlarmLevel;
import com.mysql.etools.scratch.bo.rule.Alarms;
import com.mysql.etools.scratch.bo.rule.Rule;
import com.mysql.etools.scratch.bo.rule.Schedule;
import com.mysql.etools.scratch.bo.rule.TestScheduleRunner;
import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.DcSchedule;
import com.mysql.etools.scratch.pom.DoubleCounter;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.LongCounter;
import com.mysql.etools.scratch.pom.NamedGroup;
import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.RuleSchedule;
import com.mysql.etools.scratch.pom.Type;
import com.mysql.etools.scratch.pom.TypeTest;
import com.mysql.etools.scratch.pom.mem.MemoryPersistence;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.agent.AgentMonitoringException;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.db.TestContainer;
import com.mysql.util.Interval;
import com.mysql.util.Str;
import com.mysql.util.Version;
import com.mysql.util.jdbctemplate.TestLog;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import junit.framework.TestCase;

public class BoTest extends TestCase {
    /**
     * Replaced by the tests that restart it, and tearDown shuts down whichever instance is
     * current.
     */
    Manager manager;

    private UUID uuid;
    private Agent agent;

    private Persistence db;
    /**
     * The same container is passed to every Manager a test builds, including restarted ones.
     */
    TestContainer rc;

    @Override
    protected void setUp() {
        rc = new TestContainer();
        rc.setStr(new Str());
        rc.setNLS(NLS.getInstance());
        rc.setLog(new TestLog());

        // newPersistence is an overridable hook. Here it gives each test a new MemoryPersistence,
        // so no state carries between tests.
        db = newPersistence();
        manager = new Manager(db, rc);

        uuid = UUID.fromString("ffffffff-0000-0001-0001-ffffffffffff");
        agent = null;
    }

    @Override
    protected void tearDown() {
        manager.shutdown();
        manager = null;
    }

    Persistence newPersistence() {
        return new MemoryPersistence();
    }

    public void testCreateAgent() {
        // Before registration the lookup fails two ways: hasAgent is false and getAgent throws
        // AgentMonitoringException.
        assertFalse(manager.hasAgent(uuid));
        try {
            manager.getAgent(uuid);
            fail("agent should not exist");
        } catch (AgentMonitoringException e) {
            // pass
        }

        agent = manager.registerAgent("localhost", uuid, "1.2.0");
        assertTrue(manager.hasAgent(uuid));
        // Registration must return the very Agent object that later lookups return, not an equal
        // copy.
        assertSame(agent, manager.getAgent(uuid));
    }

    /**
     * Registers the fixed-uuid agent, ensures a String version attribute on the server type and
     * wraps the "localhost" instance in a Server.
     */
    Server createTestServer() {
        agent = manager.registerAgent("localhost", uuid, "1.2.0");
        Type type = db.getType("mysql", "server");
        type.ensureAttribute("version", String.class);
        InventoryObject obj = type.getInstance("localhost");
        return new Server(agent, obj, manager);
    }

    public void testImportTypes() {
        List<Item> items = new LinkedList<Item>();
        final String version = "version";
        // Item fields here are type namespace, type name, attribute, SQL type and a counter flag.
        // Judging by the asserts below, VARCHAR maps to String, INTEGER to Long or LongCounter and
        // FLOAT to Double or DoubleCounter, depending on that flag.
        items.add(new Item("mysql", "server", version, "VARCHAR", false));
        items.add(new Item("mysql", "server", "displayName", "VARCHAR", false));

        items.add(new Item("mysql", "database", "name", "VARCHAR", false));

        items.add(new Item("mysql", "table", "name", "VARCHAR", false));
        items.add(new Item("mysql", "table", "rows", "INTEGER", false));
        items.add(new Item("mysql", "table", "scans", "INTEGER", true));

        items.add(new Item("mysql", "innodbstatus", "innodb_reads_per_sec", "FLOAT", false));
        items.add(new Item("mysql", "innodbstatus", "bogus", "FLOAT", true));

        manager.importTypes(items, true);

        Type type = db.getType("mysql", "server");
        List<Attribute> attrs = Arrays.asList(type.getAttributes());
        // Each type gets one attribute per item: server gets 2, database 1, table 3 (name, rows,
        // scans) and innodbstatus 2.
        assertEquals(2, attrs.size());
        assertContains(version, type, attrs, String.class);
        assertContains("displayName", type, attrs, String.class);

        type = db.getType("mysql", "database");
        attrs = Arrays.asList(type.getAttributes());
        assertEquals(1, attrs.size());
        assertContains("name", type, attrs, String.class);

        type = db.getType("mysql", "table");
        attrs = Arrays.asList(type.getAttributes());
        assertEquals(3, attrs.size());
        assertContains("name", type, attrs, String.class);
        assertContains("rows", type, attrs, Long.class);
        assertContains("scans", type, attrs, LongCounter.class);

        type = db.getType("mysql", "innodbstatus");
        attrs = Arrays.asList(type.getAttributes());
        assertEquals(2, attrs.size());
        assertContains("innodb_reads_per_sec", type, attrs, Double.class);
        assertContains("bogus", type, attrs, DoubleCounter.class);

        // Don't change counter to long unless asked to.
        items.clear();
        items.add(new Item("mysql", "table", "scans", "INTEGER", false));
        items.add(new Item("mysql", "table", "new_item", "FLOAT", true));
        // With false, scans keeps its LongCounter type even though the new item marks it
        // non-counter, while new_item is still added, so table grows from 3 to 4 attributes.
        manager.importTypes(items, false);

        type = db.getType("mysql", "table");
        attrs = Arrays.asList(type.getAttributes());
        assertEquals(4, attrs.size());
        assertContains("name", type, attrs, String.class);
        assertContains("rows", type, attrs, Long.class);
        assertContains("scans", type, attrs, LongCounter.class);
        assertContains("new_item", type, attrs, DoubleCounter.class);

        // Change counter to long if asked to.
        manager.importTypes(items, true);

        type = db.getType("mysql", "table");
        attrs = Arrays.asList(type.getAttributes());
        // Re-importing the same two items adds nothing, so the count stays 4. With true, scans
        // becomes Long, and new_item stays DoubleCounter because its item is still a counter.
        assertEquals(4, attrs.size());
        assertContains("name", type, attrs, String.class);
        assertContains("rows", type, attrs, Long.class);
        assertContains("scans", type, attrs, Long.class);
        assertContains("new_item", type, attrs, DoubleCounter.class);
    }

    /**
     * Passes if any attribute matches the type, the name case-insensitively and the exact value
     * class. Class identity is compared, so a subclass would not match.
     */
    private void assertContains(final String attributeName, Type type, List<Attribute> attrs, Class<?> cls) {
        boolean found = false;
        for (Attribute attr : attrs) {
            if (TypeTest.equals(type, attr.getType()) &&
                    attributeName.equalsIgnoreCase(attr.getName()) &&
                    cls == attr.getValueType()) {
                found = true;
            }
        }
        assertTrue(found);
    }

    public void testImportResources() {
        manager.importResources();
    }

    public void testUserManagement() {
        try {
            // Unknown users are rejected by id and by name with a RuntimeException rather than a
            // null result.
            manager.getUser(-1);
            fail("did not throw User Does Not Exist");
        } catch (RuntimeException e) {
            //pass
        }

        try {
            manager.getUser("no user");
            fail("did not throw User Does Not Exist");
        } catch (RuntimeException e) {
            //pass
        }

        User user = manager.createUser("tester", "password", "manager");

        try {
            // A duplicate name is rejected even with a different password and role.
            manager.createUser("tester", "", "");
            fail("did not throw User Already Exists");
        } catch (RuntimeException e) {
            //pass
        }
        assertSame(user, manager.getUser(user.getId()));
        assertSame(user, manager.getUser(user.getName()));
        User user2 = manager.createUser("root", "mysql", "dba");
        Collection<User> users = manager.getUsers();
        // Only a lower bound is asserted, so users the manager or store may already hold do not
        // fail the test.
        assertTrue(users.size() >= 2);
        assertTrue(users.contains(user2));
        assertTrue(users.contains(user));
        try {
            // The collection returned by getUsers is unmodifiable.
            users.add(null);
            fail("should not be able to modify returned user collection");
        } catch (UnsupportedOperationException e) {
            // pass
        }
    }

    public void testGroupManagement() {
        try {
            manager.getGroup(-1);
            fail("get a group that doesn't exist?");
        } catch (RuntimeException e) {
            // pass
        }

        try {
            manager.getGroup("nope");
            fail("get a group that doesn't exist?");
        } catch (RuntimeException e) {
            // pass
        }

        Group group = manager.createGroup("All");

        try {
            //group names can't be dup
            manager.createGroup("All");
            fail("should fail on a dup group");
        } catch (RuntimeException e) {
            // pass
        }

        assertTrue(manager.getGroups().contains(group));

        // Relies on "All" being the only group, which the size check after deletion also confirms.
        assertSame(group, manager.getGroups().iterator().next());

        assertTrue(group.getServers().isEmpty());

        assertSame(group, manager.getGroup(group.getId()));
        assertSame(group, manager.getGroup(group.getName()));

        Server server = createTestServer();

        group.add(server);
        // Membership changes are made with add or remove followed by update, and they show up in
        // getServers.
        group.update();
        assertEquals(1, group.getServers().size());
        assertSame(server, group.getServers().iterator().next());

        group.remove(server);
        group.update();
        assertTrue(group.getServers().isEmpty());

        try {
            group.getServers().add(server);
            fail("should not be able to modify returned group collection");
        } catch (RuntimeException e) {
            // pass
        }

        manager.delete(group);
        // Deleting the one group leaves none, so the manager created no groups of its own in this
        // test.
        assertEquals(0, manager.getGroups().size());
    }

    public void testAgentCache() {
        int count = 10;
        List<UUID> uuids = new LinkedList<UUID>();
        Type type = db.getType("mysql", "agent");
        for (int i = 0; i < count; ++i) {
            // For i from 0 to 9 the digit fills the fourth group, e.g. i = 3 gives
            // ffffffff-0000-0001-0003-ffffffffffff, so each of the ten UUIDs is distinct.
            UUID uid = UUID.fromString("ffffffff-0000-0001-000" + i + "-ffffffffffff");
            InventoryObject obj = type.getInstance(uid.toString());
            uuids.add(uid);
            obj.saveAttribute(Agent.name, new Date(), "agent " + i);
        }

        // don't acquire them at the agent level to test Manager's startup with the cache
        for (UUID uid : uuids) {
            // The manager was built in setUp, before these instances were written, so getAgent
            // must find them in the store. The test passes if no lookup throws.
            manager.getAgent(uid);
        }
    }

    public void testServerCache() {
        int count = 10;
        Type type = db.getType("mysql", "server");
        Type agentType = db.getType("mysql", "agent");
        List<InventoryObject> objs = new LinkedList<InventoryObject>();
        for (int i = 0; i < count; ++i) {
            UUID uid = UUID.fromString("ffffffff-0000-0002-000" + i + "-ffffffffffff");
            InventoryObject ag = agentType.getInstance(uid.toString());
            InventoryObject obj = type.getInstance("mysqld " + i);
            // adopt returns the object to keep using, and only that returned object is stored for
            // the lookups below.
            obj = ag.adopt(obj);
            objs.add(obj);
        }

        manager.shutdown();
        // The restart makes the new manager load the adopted servers at startup, and each must
        // then resolve by both id and name.
        manager = new Manager(db, rc);

        // don't acquire them at the agent level to test Manager's startup with the cache
        for (InventoryObject obj : objs) {
            manager.getServer(obj.getId());
            manager.getServer(obj.getName());
        }
    }

    public void testUserCache() {
        int count = 10;
        List<User> users = new LinkedList<User>();
        for (int i = 0; i < count; ++i) {
            // Users are created through the store, not the manager, and with no restart, yet the
            // manager must still resolve each by id and name.
            User user = db.createUser("user " + i, "pass", "dba");
            users.add(user);
        }

        for (User user : users) {
            assertEquals(user, manager.getUser(user.getId()));
            assertEquals(user, manager.getUser(user.getName()));
        }
        assertTrue(manager.getUsers().size() >= count);
    }

    public void testGroupCache() {
        int count = 10;
        List<NamedGroup> groups = new LinkedList<NamedGroup>();
        for (int i = 0; i < count; ++i) {
            NamedGroup sg = new NamedGroup("group " + i);
            db.save(sg);
            groups.add(sg);
        }

        manager.shutdown();
        manager = new Manager(db, rc);

        for (NamedGroup sg : groups) {
            assertEquals(sg.getId(), manager.getGroup(sg.getId()).getId());
            assertEquals(sg.getName(), manager.getGroup(sg.getName()).getName());
        }
        // test adding a servers group
        manager.getDefaultGroup();
        // The ten stored groups plus the one added by getDefaultGroup give 10 + 1 = 11.
        assertEquals(count + 1, manager.getGroups().size());

        manager.shutdown();
        // test adding the servers group from the db
        manager = new Manager(db, rc);
        // After a second restart the default group already exists in the store, and
        // getDefaultGroup must succeed on top of it.
        manager.getDefaultGroup();
    }

    public void testRuleAndGraphCache() {
        ResourceLoader res = manager.loadDefaultResources();
        manager.importTypes(res.getItems(), true);

        manager.ruleManager().importRules(res.getRules().subList(0, 1));
        manager.importGraphs(res.getGraphs().subList(0, 1));

        manager.shutdown();
        manager = new Manager(db, rc);

        // Importing the same first rule and first graph again after a restart must succeed against
        // the copies already stored.
        manager.ruleManager().importRules(res.getRules().subList(0, 1));
        manager.importGraphs(res.getGraphs().subList(0, 1));
    }

    public void testAutoScheduleRule() {
        ResourceLoader res = manager.loadDefaultResources();
        manager.importTypes(res.getItems(), true);

        manager.ruleManager().importRules(res.getRules().subList(0, 1));

        Type type = db.getType("mysql", "server");

        agent = manager.registerAgent("localhost", uuid, "1.2");

        InventoryObject server = type.getInstance("localhost");
        server.setSupported("server.reachable");
        server.setSupported("server.last_error");
        server.setSupported("server.connected");

        // DB ensures this when adopting.
        server = agent.getInstance().adopt(server);

        Collection<RuleSchedule> rs = db.getRuleSchedules();
        // No rule schedule exists before ensureServer, and exactly one exists after, for the
        // single imported rule and a server supporting these attributes.
        assertEquals(0, rs.size());

        manager.ensureServer(agent, server);

        rs = db.getRuleSchedules();
        assertEquals(1, rs.size());
    }

    public void testAutoScheduleGraph() {
        ResourceLoader res = manager.loadDefaultResources();
        manager.importTypes(res.getItems(), true);

        manager.importGraphs(res.getGraphs().subList(0, 1));

        Type type = db.getType("mysql", "server");

        agent = manager.registerAgent("localhost", uuid, "1.2");

        InventoryObject server = type.getInstance("localhost");
        server.setSupported("threads_running");
        server.setSupported("threads_connected");
        server.setSupported("aborted_connects");

        // DB ensures this when adopting.
        server = agent.getInstance().adopt(server);

        Collection<DcSchedule> dc = server.getCollections();
        // The adopted server has no collections until ensureServer, which schedules 3 for the
        // first imported graph.
        assertEquals(0, dc.size());

        manager.ensureServer(agent, server);

        dc = server.getCollections();
        assertEquals(3, dc.size());
    }

    public void testAgentReachable() {
        agent = manager.registerAgent("localhost", uuid, "1.2");
        // Registration alone marks the agent's instance as supporting Agent.reachable.
        assertTrue(agent.getInstance().isSupported(Agent.reachable));
    }

    public void testSevereAndCurrentHistory() {
        TestScheduleRunner runner = new TestScheduleRunner(manager);
        manager.ruleManager().setScheduleRunner(runner);

        Schedule s = getRuleScheduled();

        Map<String, String> emptyVars = Collections.emptyMap();

        // Current tracks the latest level. Severe is the highest level since the alarm was last
        // closed, e.g. SUCCESS, INFO, WARNING, CRITICAL, INFO leaves current INFO with severe
        // CRITICAL.
        runner.evaluated(s, AlarmLevel.SUCCESS, emptyVars);
        checkAlarmLevels(s, AlarmLevel.SUCCESS, AlarmLevel.SUCCESS);

        runner.evaluated(s, AlarmLevel.INFO, emptyVars);
        checkAlarmLevels(s, AlarmLevel.INFO, AlarmLevel.INFO);

        runner.evaluated(s, AlarmLevel.WARNING, emptyVars);
        checkAlarmLevels(s, AlarmLevel.WARNING, AlarmLevel.WARNING);

        runner.evaluated(s, AlarmLevel.CRITICAL, emptyVars);
        checkAlarmLevels(s, AlarmLevel.CRITICAL, AlarmLevel.CRITICAL);

        runner.evaluated(s, AlarmLevel.INFO, emptyVars);
        checkAlarmLevels(s, AlarmLevel.INFO, AlarmLevel.CRITICAL);

        // close the alarm
        User user = manager.createUser("foo", "p", "role");
        Alarms alarms = manager.getAlarms(new AlarmFilter());
        // With a default filter the first alarm returned is the one this schedule raised. Closing
        // it is what lets the next INFO reset severe to INFO.
        alarms.alarms.iterator().next().close(user, "fixed notes");

        //    reset alarm history
        runner.evaluated(s, AlarmLevel.INFO, emptyVars);
        checkAlarmLevels(s, AlarmLevel.INFO, AlarmLevel.INFO);

        runner.evaluated(s, AlarmLevel.WARNING, emptyVars);
        checkAlarmLevels(s, AlarmLevel.WARNING, AlarmLevel.WARNING);

        runner.evaluated(s, AlarmLevel.INFO, emptyVars);
        checkAlarmLevels(s, AlarmLevel.INFO, AlarmLevel.WARNING);

        // be sure we can alarm again
        runner.evaluated(s, AlarmLevel.CRITICAL, emptyVars);
        checkAlarmLevels(s, AlarmLevel.CRITICAL, AlarmLevel.CRITICAL);
    }

    @SuppressWarnings("deprecation")
	public void testAlarmSubstitution() {
        TestScheduleRunner runner = new TestScheduleRunner(manager);
        manager.ruleManager().setScheduleRunner(runner);

        Schedule s = getRuleScheduled();
        Rule rule = s.getRule();

        Map<String, String> vars = new HashMap<String, String>();
        // Keys carry the %name% markers that Str.substitute replaces. The empty value for
        // last_error is substituted like any other.
        vars.put("%server.reachable%", "sure");
        vars.put("%server.last_error%", "");
        vars.put("%server.connected%", "maybe");

        runner.evaluated(s, AlarmLevel.CRITICAL, vars);

        Alarms alarms = manager.getAlarms(new AlarmFilter());
        Alarm alarm = alarms.alarms.iterator().next();

        Str str = new Str();
        // Keep the original info, command, etc, but alarm should have them substituted.
        String advice = str.substitute(rule.getAdvice(), vars);
        String command = str.substitute(rule.getCommand(), vars);
        String expression = str.substitute(rule.getExpression(), vars);
        String info = str.substitute(rule.getInfo(), vars);

        assertEquals(advice, alarm.getAdvice());
        assertEquals(command, alarm.getCommand());
        assertEquals(expression, alarm.getExpression());
        assertEquals(info, alarm.getInfo());

        // the rule expression itself is kept unsubstituted
        assertEquals(rule.getExpression(), alarm.getRuleExpression());

        Type type = db.getType("mysql", "server");
        InventoryObject obj = type.getInstance("localhost");
        // The alarm must reference the same Server object the manager returns for the localhost
        // instance's id.
        Server server = manager.getServer(obj.getId());
        assertSame(server, alarm.getServer());
    }

    /**
     * Shared setup: imports the default types and first rule, registers the agent, adopts a
     * supporting "localhost" server and runs ensureServer.
     */
    private Schedule getRuleScheduled() {
        ResourceLoader res = manager.loadDefaultResources();
        manager.importTypes(res.getItems(), true);

        manager.ruleManager().importRules(res.getRules().subList(0, 1));

        Type type = db.getType("mysql", "server");

        agent = manager.registerAgent("localhost", uuid, "1.2");

        InventoryObject server = type.getInstance("localhost");
        server.setSupported("server.reachable");
        server.setSupported("server.last_error");
        server.setSupported("server.connected");

        server = agent.getInstance().adopt(server);

        manager.ensureServer(agent, server);

        // ensureServer has just created exactly one rule schedule, so the first one in the store
        // is it, and the manager's Schedule for that id is returned.
        int id = db.getRuleSchedules().iterator().next().getId();
        return manager.ruleManager().getSchedule(id);
    }

    private void checkAlarmLevels(Schedule schedule, AlarmLevel currentLevel, AlarmLevel severeLevel) {
        AlarmLevel severeAlarm = schedule.getSevereAlarmLevel();
        AlarmLevel currentAlarm = schedule.getCurrentAlarmLevel();
        assertEquals(currentLevel, currentAlarm);
        assertEquals(severeLevel, severeAlarm);

    }

    public void testAgentEnsureDataCollection() {
        agent = manager.registerAgent("local", uuid, "1.2");
        Type type = db.getType("mysql", "server");
        type.ensureAttribute("uptime", Long.class);

        InventoryObject server = type.getInstance("localhost");
        server.setSupported("uptime");

        server = agent.getInstance().adopt(server);
        manager.ensureServer(agent, server);

        // ensureServer by itself schedules no collection for uptime here.
        assertEquals(0, server.getCollections().size());
        agent.ensureDataCollection(server, "uptime", Interval.FIVE_MINUTES_INTERVAL);
        assertEquals(1, server.getCollections().size());

        agent.ensureDataCollection(server, "uptime", Interval.FIVE_MINUTES_INTERVAL);
        // A second call with the same attribute and interval is idempotent and leaves the count at
        // 1.
        assertEquals(1, server.getCollections().size());
    }

    public void testResourceLoader() {
        ResourceLoader res = manager.loadDefaultResources();
        // The default bundle must carry a real version, not 0.0.0, the "basic" subscription, a
        // non-empty readme and at least one graph, item and rule.
        assertFalse(new Version("0.0.0").equals(res.getVersion()));
        assertEquals("basic", res.getSubscription());
        assertTrue(res.getReadme().length() > 0);
        assertFalse(res.getGraphs().isEmpty());
        assertFalse(res.getItems().isEmpty());
        assertFalse(res.getRules().isEmpty());
    }
}
