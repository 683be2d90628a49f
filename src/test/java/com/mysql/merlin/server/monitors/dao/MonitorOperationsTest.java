/*
 * Exercises the monitor, schedule, category and bundle-info operations of DbOperations against the
 * database provided by OperationsTestCase, through its dbOps and rc fields. Helpers build fixtures
 * lazily and keep them in fields: createTestMonitor makes one monitor with a fixed UUID, and
 * opsOnlyCreateTestSchedule adds an agent, a server and optional email targets, then schedules
 * that monitor on that server. tearDown deletes whatever monitor, server and agent a test left in
 * those fields; testListMonitors and testListSchedules expect no monitors or schedules when they
 * start. The static createTestMonitor, getUpdatedThresholds and assertEquals are public.
 */
package com.mysql.merlin.server.monitors.dao;

import com.mysql.merlin.TestUtil;
import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.AgentOperationsTest;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.collect.dao.ItemsOperationsTest;
import com.mysql.merlin.server.db.DbOperations;
import com.mysql.merlin.server.db.OperationsTestCase;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntryOperationsTest;
import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.util.Interval;
import com.mysql.util.jdbctemplate.SQLRuntimeException;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import junit.framework.Assert;

public class MonitorOperationsTest extends OperationsTestCase {
    /**
     * Fixed UUID given to every monitor built by createTestMonitor, so lookups by UUID can use
     * this value.
     */
    private static final UUID monitorUUID = UUID.fromString("12345678-0000-0000-0001-ffeeddccbbaa");
    /**
     * No test creates a monitor with this UUID, so testListSchedulesForMonitor expects no
     * schedules for it.
     */
    private static final UUID bogusMonitor = UUID.fromString("12345678-0000-4bad-c0de-ffeeddccbbaa");

    /**
     * Used both as monitor defaults, passed as strings, and as schedule settings, passed as
     * Interval values.
     */
    public static final Interval TEST_DC_INTERVAL = new Interval("00:01:00");
    public static final Interval TEST_DELTA_INTERVAL = new Interval("00:10:00");
    public static final Interval TEST_SCHED_FREQ = new Interval("00:03:30");

    private AgentEntry agent;
    ServerEntry server;
    private Monitor monitor;
    private EmailTarget[] targets;

    /**
     * Snapshot of the schedule fields a test expects, compared field by field against a Schedule
     * the database returned.
     */
    private static class SchedVals {
        private final Interval freq;
        private final Interval deltaInterval;
        private final Interval dcFreq;
        private final boolean enabled;
        private final boolean snmpEnabled;
        private EmailTarget[] targets;

        /**
         * Takes a snapshot of an existing schedule, so later lookups can be checked against what
         * was created.
         */
        public SchedVals(Schedule sched) {
            this(sched.getFrequency(), sched.getEnabled(), sched.getSnmpEnabled(),
                    sched.getDcFrequency(), sched.getDeltaInterval(),
                    sched.getNotifyTargets());
        }

        public SchedVals(Interval freq, boolean enabled, boolean snmpEnabled,
                         Interval dcFreq, Interval deltaInterval,
                         EmailTarget[] targets) {
            this.freq = freq;
            this.enabled = enabled;
            this.snmpEnabled = snmpEnabled;
            this.dcFreq = dcFreq;
            this.deltaInterval = deltaInterval;
            this.targets = targets;
        }

        public void assertEquals(Schedule recv) {
            Assert.assertEquals(freq, recv.getFrequency());
            Assert.assertEquals(enabled, recv.getEnabled());
            Assert.assertEquals(snmpEnabled, recv.getSnmpEnabled());
            Assert.assertEquals(dcFreq, recv.getDcFrequency());
            Assert.assertEquals(deltaInterval, recv.getDeltaInterval());
            // Notify targets are compared as arrays, so null and an empty array are not treated
            // alike here.
            TestUtil.assertArraysEqual(targets, recv.getNotifyTargets());
        }
    }

    @Override
    protected void setUp() {
        super.setUp();
        // Clears the monitor so that createTestMonitor() builds a new one for this test.
        monitor = null;
    }

    @Override
    protected void tearDown() {
        // Deletion order is monitor, then server, then agent. A failed monitor delete is printed
        // and swallowed, so server and agent cleanup still run, and super.tearDown always runs in
        // the finally block.
        try {
            if (monitor != null) {
                try {
                    dbOps.deleteMonitor(monitor.getName());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                monitor = null;
            }

            if (server != null)
                dbOps.deleteServer(server.getServerId());

            if (agent != null)
                dbOps.deleteAgent(agent.getUUID());
        } finally {
            super.tearDown();
        }
    }

    public void testCreateMonitor() {
        // The first create goes through the cached helper, so the monitor exists before the
        // duplicate attempt below.
        Monitor recv = createTestMonitor();
        assertEquals(monitor, recv);
        
        SQLRuntimeException se = null;
        // Calls createMonitor again with every value copied from the stored monitor. The test
        // passes only if that duplicate create throws SQLRuntimeException.
        try {
            String categoryName = monitor.getCategory().getName();
            boolean certified = monitor.isCertified();
            String version = monitor.getVersion();
            String name = monitor.getName();
            String description = monitor.getDescription();
            String expression = monitor.getExpression();
            String defaultFrequency = monitor.getDefaultFrequency();
            String advice = monitor.getAdvice();
            String command = monitor.getCommand();
            String info = monitor.getInfo();
            String defaultDeltaInterval = monitor.getDefaultDeltaInterval();
            String defaultDcFrequency = monitor.getDefaultDcFrequency();
            UUID uuid = monitor.getUuid();
            Collect[] collectList = monitor.getCollectList();
            Threshold[] thresholdList = monitor.getThresholdsList();

            dbOps.createMonitor(categoryName, certified, version,
                    name, description, expression, defaultFrequency,
                    advice, command, info, defaultDeltaInterval,
                    defaultDcFrequency, uuid, collectList,
                    thresholdList);
        } catch (SQLRuntimeException e) {
            se = e;
        }
        assertNotNull(se);
    }

    /**
     * Creates the certified test monitor once per test and caches it in the field, so tearDown
     * deletes it. Callers that need a new one set the field to null first.
     */
    private Monitor createTestMonitor() {
        if (monitor == null) {
            monitor = createTestMonitor(dbOps, true);
        }
        return monitor;
    }

    public void testUpdateMonitor() {
        createTestMonitor();
        Threshold[] th = getUpdatedThresholds();
        Item item = ItemsOperationsTest.createTestItem(dbOps);
        // Replaces the single collect of the original monitor with a new item and different
        // attribute values, so the collect-list comparison below checks that the update took
        // effect.
        Collect[] c = { new Collect(0, item, "number_of_rows", "mysql.user") };
        Monitor recv = dbOps.updateMonitor(monitor, "1.1", monitor.isCertified(), "Security",
                monitor.getName(), "new description", "num_rows < 0", TEST_DELTA_INTERVAL.toString(),
                null, "00:05:00", "new advice", "new command", "new info", c, th);
        // Compares against the field monitor after the update. This passes only if updateMonitor
        // also brought the given Monitor object up to date, not just the returned one.
        assertEquals(monitor, recv);
        // Reads the monitor back from storage to check that the update was persisted, not just
        // returned.
        recv = dbOps.findMonitorRaw(monitor.getName());
        assertEquals(monitor, recv);
    }

    public void testDeleteMonitor() {
        // Deleting a name that does not exist is expected to finish without throwing.
        dbOps.deleteMonitor("None");
        createTestMonitor();
        Monitor recv = dbOps.findMonitorRaw(monitor.getName());
        assertNotNull(recv);
        dbOps.deleteMonitor(monitor.getName());
        recv = dbOps.findMonitorRaw(monitor.getName());
        assertNull(recv);
        // Clears the field so the next createTestMonitor() builds a new monitor after the manual
        // delete.
        monitor = null;
        createTestMonitor();
        dbOps.deleteMonitor(monitor.getName());
        // Once deleted, the monitor must not be listed under its category either.
        Monitor[] mons = dbOps.listMonitors(monitor.getCategory().getName());
        assertEquals(0, mons.length);
        
        // Renames the category the deleted monitor used, after the monitor is gone.
        dbOps.updateCategory(new Category(monitor.getCategory().getId(), "foo"));
    }

    public void testFindMonitor() {
        Monitor recv = dbOps.findMonitorRaw("none");
        assertNull(recv);
        createTestMonitor();
        recv = dbOps.findMonitorRaw(monitor.getName());
        assertEquals(monitor, recv);
    }

    public void testListMonitors() {
        // A null category lists monitors of every category; none exist before the helper runs.
        Monitor[] recv = dbOps.listMonitors(null);
        assertEquals(0, recv.length);
        createTestMonitor();
        recv = dbOps.listMonitors(null);
        assertEquals(1, recv.length);
        assertEquals(monitor, recv[0]);
        recv = dbOps.listMonitors(monitor.getCategory().getName());
        assertEquals(1, recv.length);
        assertEquals(monitor, recv[0]);
        // An existing category with no test monitor and an unknown category name both give an
        // empty array, not null.
        recv = dbOps.listMonitors("Security");
        assertEquals(0, recv.length);
        recv = dbOps.listMonitors("No Such Category");
        assertEquals(0, recv.length);
    }

    public void testCreateSchedule() {
        SchedVals sv = new SchedVals(TEST_SCHED_FREQ, true, true,
                TEST_DC_INTERVAL, TEST_DELTA_INTERVAL,
                opsOnlyCreateTargets());
        Schedule recv = opsOnlyCreateTestSchedule();
        sv.assertEquals(recv);
    }

    public void testCreateScheduleNoNotifyTargets() {
        SchedVals sv = new SchedVals(TEST_SCHED_FREQ, true, true,
                TEST_DC_INTERVAL, TEST_DELTA_INTERVAL,
                new EmailTarget[0]);
        // With doTargets false the helper passes null targets. The stored schedule is expected to
        // come back with a non-null, empty target array, which is why the expected values use new
        // EmailTarget[0].
        Schedule recv = opsOnlyCreateTestSchedule(false);
        sv.assertEquals(recv);
        assertNotNull(recv.getNotifyTargets());
        assertEquals(0, recv.getNotifyTargets().length);
    }

    /**
     * Creates the two email targets only on the first call in a test; every call then re-reads all
     * targets and caches them in the field. For example, testUpdateSchedule creates them through
     * opsOnlyCreateTestSchedule(), and its later call only lists them again.
     */
    private EmailTarget[] opsOnlyCreateTargets() {
        if (targets == null) {
            rc.dbOps().createTarget("foo", "foo@mail.example, x@y.example");
            rc.dbOps().createTarget("bar", "bar@mail.example, x@y.example");
        }
        targets = rc.dbOps().listTargets();
        return targets;
    }

    Schedule opsOnlyCreateTestSchedule() {
        return opsOnlyCreateTestSchedule(true);
    }

    /**
     * Reuses any monitor, agent and server a test already made, so calling it after the test set
     * agent and server does not create a second server.
     */
    Schedule opsOnlyCreateTestSchedule(boolean doTargets) {
        createTestMonitor();
        if (agent == null) {
            agent = AgentOperationsTest.createTestAgent(dbOps, 0);
        }
        if (server == null)
            server = ServerEntryOperationsTest.createTestServer(dbOps, 0, agent);
        Interval frequency = TEST_SCHED_FREQ;
        Interval deltaInterval = TEST_DELTA_INTERVAL;
        Interval dcFreq = TEST_DC_INTERVAL;
        boolean enabled = true;
        boolean snmpEnabled = true;
        // Null rather than an empty array is passed when targets are off;
        // testCreateScheduleNoNotifyTargets checks how that comes back.
        EmailTarget[] notifyTargets = doTargets ? opsOnlyCreateTargets() : null;
        return rc.dbOps().createSchedule(monitor, server, frequency,
                deltaInterval, dcFreq, enabled, snmpEnabled, notifyTargets);
    }

    public void testListSchedules() {
        agent = AgentOperationsTest.createTestAgent(dbOps, 0);
        server = ServerEntryOperationsTest.createTestServer(dbOps, 0, agent);
        // The agent and server exist but nothing is scheduled yet, so the listing must be empty.
        Schedule[] scheds = dbOps.listSchedules();
        assertEquals(0, scheds.length);

        Schedule sched = opsOnlyCreateTestSchedule();
        SchedVals sv = new SchedVals(sched);

        scheds = dbOps.listSchedules();
        assertEquals(1, scheds.length);
        sv.assertEquals(scheds[0]);
    }

    public void testListSchedulesServerEntry() {
        agent = AgentOperationsTest.createTestAgent(dbOps, 0);
        server = ServerEntryOperationsTest.createTestServer(dbOps, 0, agent);
        // Same as testListSchedules, but the listing is limited to one server.
        Schedule[] scheds = dbOps.listSchedules(server);
        assertEquals(0, scheds.length);

        Schedule sched = opsOnlyCreateTestSchedule();
        SchedVals sv = new SchedVals(sched);

        scheds = dbOps.listSchedules(server);
        assertEquals(1, scheds.length);
        sv.assertEquals(scheds[0]);
    }

    public void testFindSchedule() {
        createTestMonitor();
        Exception expected = null;
        // A null server is expected to make findSchedule throw; any Exception type is accepted.
        try {
            dbOps.findSchedule(monitor, null);
        } catch (Exception e) {
            expected = e;
        }
        assertNotNull(expected);
        agent = AgentOperationsTest.createTestAgent(dbOps, 0);
        server = ServerEntryOperationsTest.createTestServer(dbOps, 0, agent);
        
        // The monitor and server both exist, but no schedule links them yet, so the lookup returns
        // null rather than throwing.
        Schedule sched = dbOps.findSchedule(monitor, server);
        assertNull(sched);
        sched = opsOnlyCreateTestSchedule();
        SchedVals sv = new SchedVals(sched);
        Schedule recv = dbOps.findSchedule(monitor, server);
        sv.assertEquals(recv);
    }

    public void testUpdateSchedule() {
        // JUnit 3 runs each test on a new instance and setUp clears monitor, so monitor and server
        // are still null here. Creating or updating a schedule without them is expected to throw
        // IllegalArgumentException.
        Interval frequency = TEST_DC_INTERVAL;
        boolean scheduleEnabled = true;
        Interval deltaInterval = TEST_DC_INTERVAL;
        Interval dcFrequency = TEST_DC_INTERVAL;
        boolean snmpEnabled = false;

        IllegalArgumentException iae = null;
        try {
            Schedule sched = rc.dbOps().createSchedule(monitor, server,
                    frequency, deltaInterval, dcFrequency, scheduleEnabled,
                    snmpEnabled, null);
            dbOps.updateSchedule(sched, frequency, scheduleEnabled,
                    deltaInterval, dcFrequency, snmpEnabled, null);
        } catch (IllegalArgumentException e) {
            iae = e;
        }
        assertNotNull(iae);

        createTestMonitor();
        iae = null;
        agent = AgentOperationsTest.createTestAgent(dbOps, 0);
        server = ServerEntryOperationsTest.createTestServer(dbOps, 0, agent);
        Schedule sched = opsOnlyCreateTestSchedule();
        // Expected values after the first update: disabled, SNMP off, a new dc frequency, and no
        // targets because null is passed below.
        SchedVals sv = new SchedVals(
                TEST_SCHED_FREQ, false, false,
                new Interval("11:11:11"), TEST_DELTA_INTERVAL,
                new EmailTarget[0]);

        frequency = TEST_SCHED_FREQ;
        scheduleEnabled = false;
        deltaInterval = TEST_DELTA_INTERVAL;
        dcFrequency = new Interval("11:11:11");
        snmpEnabled = false;
        // assertSame below shows that updateSchedule returns the very Schedule object it was
        // given, changed in place.
        ScheduleAndSupported saw = dbOps.updateSchedule(sched, frequency,
                scheduleEnabled, deltaInterval, dcFrequency, snmpEnabled, null);
        Schedule recv = saw.getSchedule();
        assertSame(sched, recv);
        sv.assertEquals(recv);

        // The second update passes the cached targets, which were made when the schedule was
        // created, so the expected target array is the full listing.
        sv = new SchedVals(
                TEST_SCHED_FREQ, false, false,
                new Interval("11:11:11"), TEST_DELTA_INTERVAL,
                opsOnlyCreateTargets());
        saw = dbOps.updateSchedule(sched, frequency, scheduleEnabled,
                deltaInterval, dcFrequency, snmpEnabled, targets);
        recv = saw.getSchedule();
        assertSame(sched, recv);
        sv.assertEquals(recv);
    }

    public void testDeleteSchedule() {
        createTestMonitor();
        agent = AgentOperationsTest.createTestAgent(dbOps, 0);
        server = ServerEntryOperationsTest.createTestServer(dbOps, 0, agent);
        Schedule sched = opsOnlyCreateTestSchedule();
        // After deletion the monitor/server lookup returns null, the same result as when no
        // schedule was ever created.
        dbOps.deleteSchedule(sched);
        sched = dbOps.findSchedule(monitor, server);
        assertNull(sched);
    }

    public void testListSchedulesForMonitor() {
        Schedule[] scheds = dbOps.listSchedules(bogusMonitor);
        assertEquals(0, scheds.length);

        createTestMonitor();
        scheds = dbOps.listSchedules(monitor.getUuid());
        assertEquals(0, scheds.length);

        opsOnlyCreateTestSchedule();
        scheds = dbOps.listSchedules(monitor.getUuid());
        assertEquals(1, scheds.length);
    }

    public void testUpdateMonitor_frequencyThresholdsDirty() {
        createTestMonitor();
        Threshold[] thresholds = getUpdatedThresholds();
        String freq = "12:34:56";
        // This overload changes only the frequency and thresholds. The test expects the monitor to
        // be flagged dirty and the change to be persisted.
        Monitor recv = dbOps.updateMonitor(monitor, freq, thresholds);
        assertEquals(monitor, recv);
        assertTrue(monitor.isDirty());

        recv = dbOps.findMonitorRaw(monitor.getName());
        assertEquals(monitor, recv);
    }

    public void testCreateCategory() {
        Category[] cats1 = dbOps.listCategories();
        // The probe has id 0, so finding it with contains after creation depends on
        // Category.equals matching it to the stored entry.
        Category newCat = new Category(0, "Super Rules");
        assertFalse(Arrays.asList(cats1).contains(newCat));

        Category recv1 = dbOps.createCategory(newCat.getName());
        cats1 = dbOps.listCategories();
        assertTrue(Arrays.asList(cats1).contains(newCat));

        // Creating an existing name a second time is expected to return an equal category rather
        // than fail.
        Category recv2 = dbOps.createCategory(newCat.getName());
        assertEquals(recv1, recv2);
    }

    public void testUpdateCategory() {
        String oldName = "i am a category";
        String newName = "new category name";
        Category cat = dbOps.createCategory(oldName);
        // Updating by id renames the stored category, so the old name drops out of the listing and
        // the new one appears.
        Category updater = new Category(cat.getId(), newName);
        dbOps.updateCategory(updater);
        List<Category> cats = Arrays.asList(dbOps.listCategories());
        assertFalse(cats.contains(cat));
        assertTrue(cats.contains(updater));

        // Renaming the test monitor's category must move the monitor: it is listed under the new
        // name and no longer under the old one.
        createTestMonitor();
        Category category1 = monitor.getCategory();
        String newCatName = "New Cat";
        Category update = new Category(category1.getId(), newCatName);
        dbOps.updateCategory(update);
        Monitor mon = dbOps.findMonitorRaw(monitor.getName());
        assertEquals(newCatName, mon.getCategory().getName());
        assertEquals(1, dbOps.listMonitors(newCatName).length);
        assertEquals(0, dbOps.listMonitors(category1.getName()).length);
    }

    public void testDeleteCategory() {
        Category cat = dbOps.createCategory("foo");
        List<Category> cats = Arrays.asList(dbOps.listCategories());
        assertTrue(cats.contains(cat));
        dbOps.deleteCategory(cat);
        cats = Arrays.asList(dbOps.listCategories());
        assertFalse(cats.contains(cat));
    }

    public void testMonitorBundleInfo() {
        // Round-trips the bundle info through storage. The second constructor argument is not
        // among the fields compared below.
        MonitorImportInfo set = new MonitorImportInfo("1234", "trial", "read me", 1, 2);
        dbOps.setMonitorBundleInfo(set);

        MonitorImportInfo get = dbOps.getMonitorBundleInfo();
        assertEquals(set.getVersion(), get.getVersion());
        assertEquals(set.getReadme(), get.getReadme());
        assertEquals(set.getCount(), get.getCount());
        assertEquals(set.getGraphCount(), get.getGraphCount());
    }
    
    /**
     * Creates one item, one collect and three thresholds with values "50", "" and null, all under
     * category "User Category" and the fixed monitorUUID. The default dc frequency is left null.
     */
    public static Monitor createTestMonitor(DbOperations dbOps, boolean certified) {
        Item item = ItemsOperationsTest.createTestItem(dbOps);
        AlarmLevel warning = new AlarmLevel(0, Merlin.WARNING);
        AlarmLevel info = new AlarmLevel(0, Merlin.INFO);
        AlarmLevel critical = new AlarmLevel(0, Merlin.CRITICAL);
        Threshold[] th = {
            new Threshold(0, warning, "THRESHOLD", "50"),
            new Threshold(0, info, "THRESHOLD", ""),
            new Threshold(0, critical, "THRESHOLD", null)
        };
        Collect[] collects = { new Collect(0, item, "num_rows", "mysql.users") };
        return dbOps.createMonitor("User Category", certified, "1.0",
            "Monitor Name", "Description", "TRUE", 
            TEST_DC_INTERVAL.toString(), "Advice",
            "Command", "Info",
            TEST_DELTA_INTERVAL.toString(), null, monitorUUID, collects, th);
    }
    
    /**
     * Compared with createTestMonitor, the warning value becomes empty while info and critical get
     * "10" and "20", so the assertEquals check then covers a different set of thresholds.
     */
    public static Threshold[] getUpdatedThresholds() {
        AlarmLevel warning = new AlarmLevel(0, Merlin.WARNING);
        AlarmLevel info = new AlarmLevel(0, Merlin.INFO);
        AlarmLevel critical = new AlarmLevel(0, Merlin.CRITICAL);
        Threshold[] th = {
            new Threshold(0, warning, "THRESHOLD", ""),
            new Threshold(0, info, "THRESHOLD", "10"),
            new Threshold(0, critical, "THRESHOLD", "20")
        };
        return th;
    }

    /**
     * Compares every scalar field and the collect list exactly. Thresholds are checked only one
     * way: each expected threshold with a value must be among the received ones.
     */
    public static void assertEquals(Monitor exp, Monitor recv) {
        assertEquals(exp.isCertified(), recv.isCertified());
        assertEquals(exp.getName(), recv.getName());
        assertEquals(exp.getVersion(), recv.getVersion());
        assertEquals(exp.getExpression(), recv.getExpression());
        assertEquals(exp.getDescription(), recv.getDescription());
        assertEquals(exp.getAdvice(), recv.getAdvice());
        assertEquals(exp.getCommand(), recv.getCommand());
        assertEquals(exp.getInfo(), recv.getInfo());
        assertEquals(exp.getCategory(), recv.getCategory());
        assertEquals(exp.getDefaultFrequency(), recv.getDefaultFrequency());
        assertEquals(exp.getDefaultDeltaInterval(), recv.getDefaultDeltaInterval());
        assertEquals(exp.getDefaultDcFrequency(), recv.getDefaultDcFrequency());

        TestUtil.assertArraysEqual(exp.getCollectList(), recv.getCollectList());

        // thresholds without a value are not required to come back
        List<Threshold> recvt = Arrays.asList(recv.getThresholdsList());
        for (Threshold t : exp.getThresholdsList()) {
            // Skips null and empty values. For createTestMonitor only the warning "50" is checked;
            // for getUpdatedThresholds only info "10" and critical "20" are checked.
            if (t.getValue() != null && !"".equals(t.getValue())) {
                assertTrue(t + " not in " + recvt, recvt.contains(t));
            }
        }
    }
}
