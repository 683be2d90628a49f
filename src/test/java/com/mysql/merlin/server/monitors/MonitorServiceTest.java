/*
 * Tests advisors through the MonitorService of a test manager. setUp takes the service from the
 * service manager, and tearDown clears notification system properties. Helpers create a test
 * advisor with a warning and a critical threshold, schedule it on a server, and store collected
 * values through the data writer; waitForLevel then polls the schedule's current event until the
 * advisor's level matches. The notification tests run a loopback SMTP receiver or an SNMP trap
 * receiver to catch what the state change sends.
 */
package com.mysql.merlin.server.monitors;

import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.exception.VersionException;
import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.merlin.server.ServiceMgrServices;
import com.mysql.merlin.server.collect.dao.DC;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.collect.dao.ItemsOperationsTest;
import com.mysql.merlin.server.db.PagingSelector;
import com.mysql.merlin.server.db.QueryFilter;
import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.monitors.dao.AlarmCount;
import com.mysql.merlin.server.monitors.dao.AlarmLevel;
import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.server.monitors.dao.Collect;
import com.mysql.merlin.server.monitors.dao.History;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.MonitorImportInfo;
import com.mysql.merlin.server.monitors.dao.Schedule;
import com.mysql.merlin.server.monitors.dao.Threshold;
import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.merlin.server.notification.NotificationServiceTest;
import com.mysql.merlin.server.notification.SnmpTrapReceiver;
import com.mysql.util.Interval;
import com.mysql.util.StreamReader;
import com.mysql.util.ThreadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.snmp4j.PDU;

/**
 * Advisors through the MonitorService of a test manager: the built-in advisors, bundles, advisor
 * and category changes, scheduling, and evaluation of collected data into events and
 * notifications.
 */
public class MonitorServiceTest extends MerlinServiceTestCase {
    /**
     * Category of the test advisors; testCreateUpdateDeleteAdvisor expects it empty once its
     * advisor is deleted.
     */
    private static final String CATEGORY = "Test Category";
    private MonitorService svc;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        svc = ((ServiceMgrServices) mgr).getServiceMgr().getMonitorService();
    }

    @Override
    protected void tearDown() {
        // Removed before the base tear-down so a setting made during a test does not carry into
        // the next one.
        System.getProperties().remove("notification.enabled");
        System.getProperties().remove("snmp.enabled");
        super.tearDown();
    }

    /**
     * Builds a monitor as reading it from XML would, without storing it.
     */
    public static Monitor fauxDeserialize(boolean certified, String version, UUID uuid, String name,
            String expression, String description, String defaultFrequency, String defaultDeltaInterval,
            String defaultDcFrequency, String advice, String command, String info, boolean dirty,
            Category cat, Collect[] collects, Threshold[] thresholds) {
        // Id 0 marks a monitor that has not been stored.
        Monitor monitor = new Monitor(0, certified, version, uuid, name, expression, description,
                defaultFrequency, defaultDeltaInterval, defaultDcFrequency, advice, command, info, dirty);
        // Category, collects and thresholds are not constructor arguments and are attached
        // afterwards.
        monitor.setForTests(cat, collects, thresholds);
        return monitor;
    }

    public void testBuiltInAdvisors() {
        // A fresh install has 12 built-in advisors, 10 of them in the heat chart category.
        assertEquals(12, svc.listMonitors(null, null, null).length);
        assertEquals(10, svc.listMonitors(MonitorService.HEAT_CHART, null, null).length);
        // the key cache advisor fires below its thresholds, so the most severe must come first
        Monitor keyCache = svc.findMonitorByUuid("fac12b14-b1c0-4695-ae50-79bb2d152142");
        assertTrue(keyCache.isCertified());
        assertEquals(Merlin.CRITICAL, keyCache.getThresholdsList()[0].getAlarmLevel().getLevelName());
        // a new server gets the heat chart, whose advisors then work on the collected data
        ServerEntry server = createRealServerForTest(0);
        // One schedule per heat chart advisor, so 10.
        assertEquals(10, server.listSchedules().length);
        Monitor connections = svc.findMonitorByUuid("6d229010-69b5-4dae-9bdd-84ffa3cd4f50");
        Date now = new Date();
        DC[] data = new DC[2];
        for (int i = 0; i < 2; i++) {
            Collect collect = connections.getCollectList()[i];
            int collectId = mgr.dbOps().getCollectionScheduleId(server, collect.getItem(), "local");
            // The variable whose name contains "max" reads 100 and the other reads 96; the test
            // expects this pair to reach critical.
            data[i] = new DC(collectId, Long.valueOf(collect.getVariableName().contains("max") ? 100 : 96), now, "INTEGER");
        }
        mgr.dbOps().putCollectedValues(data);
        waitForLevel(server, connections, Merlin.CRITICAL);
    }

    public void testImportResources() throws Exception {
        // A random UUID keeps the imported advisor from replacing the built-in one, and the new
        // name lets it be found below.
        String rule = new StreamReader().getResourceAsString("/en/US/agent_not_reachable.xml")
                .replaceFirst("<uuid>.*</uuid>", "<uuid>" + UUID.randomUUID() + "</uuid>")
                .replace("Agent Not Reachable", "Bundled Advisor");
        String graph = new StreamReader().getResourceAsString("/en/US/graphs/connections.xml")
                .replace("<name>Connections</name>", "<name>Bundled Graph</name>");
        MonitorImportInfo info = svc.importResources(bundle("1.2.9", rule, graph));
        assertEquals("1.2.9", info.getVersion());
        assertEquals(1, info.getCount());
        assertEquals(1, info.getGraphCount());
        assertEquals(1, svc.listMonitors(null, "Bundled Advisor", null).length);
        try {
            // Version 0.9 is refused while 1.2.9 was accepted, which shares the server's major and
            // minor version.
            svc.importResources(bundle("0.9", rule, graph));
            fail("a bundle of another version must be refused");
        } catch (VersionException e) {
        }
    }

    /**
     * The advisor bundle that the build packs has the server's major and minor version.
     */
    public void testImportBuiltBundle() throws Exception {
        File jar = new File(getClass().getResource("/com/mysql/etools/scratch/bo/BasicRules.jar").toURI());
        // The built bundle's version is 1.2.0.
        assertEquals("1.2.0", svc.importResources(jar).getVersion());
    }

    /**
     * An imported advisor replaces the stored one when its version is newer part by part.
     */
    public void testImportNewerVersion() {
        UUID uuid = UUID.randomUUID();
        Item item = mgr.dbOps().getDataCollectItem("mysql", "server", "Threads_connected");
        Collect[] collects = { new Collect(0, item, "%v%", "local") };
        Threshold[] thresholds = { new Threshold(0, new AlarmLevel(0, Merlin.WARNING), "THRESHOLD", "50") };
        // Compared part by part, 10 is greater than 9, so 1.10 is newer than 1.9, although "1.10"
        // sorts before "1.9" as text.
        for (String version : new String[] { "1.9", "1.10" }) {
            // The description is set to the version, so the assertion below shows which import was
            // kept.
            svc.importMonitor(fauxDeserialize(false, version, uuid, "Versioned Advisor", "%v% > THRESHOLD",
                    version, "00:05:00", null, null, "", "", "", false, new Category(0, CATEGORY), collects,
                    thresholds));
        }
        assertEquals("1.10", svc.findMonitorByUuid(uuid).getDescription());
    }

    /**
     * Writes a temporary jar holding a version file, a README, one advisor under en/US and one
     * graph under en/US/graphs; the import counts one advisor and one graph, so the README is not
     * counted.
     */
    private File bundle(String version, String rule, String graph) throws IOException {
        File jar = File.createTempFile("advisors", ".jar");
        jar.deleteOnExit();
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(jar));
        String[][] entries = { { "version.props", "version=" + version }, { "README", "read me" },
                { "en/US/bundled.xml", rule }, { "en/US/graphs/bundled.xml", graph } };
        for (String[] entry : entries) {
            zos.putNextEntry(new ZipEntry(entry[0]));
            zos.write(entry[1].getBytes("UTF-8"));
        }
        // Closing writes the zip's central directory; without it the jar cannot be read back.
        zos.close();
        return jar;
    }

    public void testCreateUpdateDeleteAdvisor() {
        Monitor monitor = createTestAdvisor();
        try {
            // A second advisor with the same name is refused with MonitorException.
            createTestAdvisor();
            fail("the name is taken");
        } catch (MonitorException e) {
        }
        // Changes version, description and frequency while keeping the name, expression, collects
        // and thresholds.
        svc.updateMonitor(monitor, CATEGORY, false, "1.1", monitor.getName(), "changed", monitor.getExpression(),
                "00:10:00", null, null, "", "", "", monitor.getCollectList(), monitor.getThresholdsList());
        assertEquals("changed", svc.findMonitorByUuid(monitor.getUuid()).getDescription());
        svc.deleteMonitor(monitor.getName());
        assertEquals(0, svc.listMonitors(CATEGORY, null, null).length);
    }

    public void testCategories() {
        Category category = svc.createCategory("Mine");
        Category renamed = svc.updateCategory(new Category(category.getId(), "Ours"));
        assertEquals("Ours", svc.findCategory(category.getId()).getName());
        svc.deleteCategory(renamed);
        assertNull(svc.findCategory("Ours"));
        try {
            // The heat chart is a system category and cannot be deleted.
            svc.deleteCategory(svc.findCategory(MonitorService.HEAT_CHART));
            fail("a system category must stay");
        } catch (MonitorException e) {
        }
    }

    public void testScheduleCategory() {
        Monitor monitor = createTestAdvisor();
        ServerEntry server = createRealServerForTest(0);
        // Schedules every advisor of the category on the server, evaluated each second.
        svc.scheduleByServer(admin, CATEGORY, server.getServerName(), new Interval("00:00:01"));
        assertNotNull(server.getSchedule(monitor));
        // the advisor job runs on the collected data
        collect(server, monitor, 60, Merlin.WARNING);
        try {
            // Deleting by monitor is refused while the advisor is scheduled; the unscheduled
            // advisor in testCreateUpdateDeleteAdvisor is deleted by name.
            svc.deleteMonitor(monitor);
            fail("a scheduled advisor must not be deleted");
        } catch (MonitorException e) {
        }
    }

    public void testEvaluation() {
        ServerEntry server = createRealServerForTest(0);
        Monitor monitor = schedule(server, false, null);
        // 60 is above the warning threshold of 50 only, 95 is above the critical 90 as well, and 5
        // is below both, giving success.
        collect(server, monitor, 60, Merlin.WARNING);
        collect(server, monitor, 95, Merlin.CRITICAL);
        collect(server, monitor, 5, Merlin.SUCCESS);
        // The most severe event stays critical even after the level returned to success.
        History event = server.getSchedule(monitor).findSevereHistory();
        assertEquals(Merlin.CRITICAL, event.getSevereAlarmLevel().getLevelName());
        // Closing the issue by its schedule id clears the severe event.
        svc.closeMonitorIssue(admin, monitor.getName(), server, "" + event.getScheduleId(), null, "fixed");
        assertNull(server.getSchedule(monitor).findSevereHistory());
    }

    public void testEventHistory() {
        ServerEntry server = createRealServerForTest(0);
        Monitor monitor = schedule(server, false, null);
        collect(server, monitor, 95, Merlin.CRITICAL);
        // An open event has no fixed time.
        QueryFilter open = new QueryFilter("monitor_history.fixed_time", "IS", null);
        assertEquals(1, history(monitor, server, open).getCount());
        // One entry holding a single critical event.
        AlarmCount[] counts = svc.getCurrentHistoryCounts();
        assertEquals(1, counts.length);
        assertEquals(1, counts[0].criticalCount);
        svc.closeMonitorIssue(admin, monitor.getName(), server, "" + server.getSchedule(monitor).getId(), null, null);
        assertEquals(0, history(monitor, server, open).getCount());
        // With no filter the closed event is still counted, so closing keeps it in the history.
        assertEquals(1, svc.listHistory(monitor, server, new QueryFilters(new QueryFilter[0]),
                new PagingSelector()).getCount());
    }

    /**
     * Lists events with the single filter given and the default paging.
     */
    private com.mysql.merlin.server.monitors.dao.Histories history(Monitor monitor, ServerEntry server,
            QueryFilter filter) {
        return svc.listHistory(monitor, server, new QueryFilters(new QueryFilter[] { filter }), new PagingSelector());
    }

    public void testStateChangeMail() throws Exception {
        // The receiver binds and starts listening in its constructor, so the port is known before
        // the SMTP properties point at it.
        SmtpReceiver smtp = new SmtpReceiver();
        mgr.setServerProperty("notification.enabled", "true");
        mgr.setServerProperty("email.from", "monitor@example.com");
        mgr.setServerProperty("smtp.server", "127.0.0.1:" + smtp.socket.getLocalPort());
        mgr.setServerProperty("smtp.login", "");
        EmailTarget target = mgr.dbOps().createTarget("dba", "dba@example.com");
        ServerEntry server = createRealServerForTest(0);
        Monitor monitor = schedule(server, false, new EmailTarget[] { target });
        collect(server, monitor, 60, Merlin.WARNING);
        // Waits up to 10 s for the receiver thread to finish its session.
        smtp.join(10000);
        // The transcript is the failure message, so a mismatch shows what the client sent.
        assertTrue(smtp.mail, smtp.mail.contains("Subject: MySQL Network Warning Alert: Test Advisor"));
        assertTrue(smtp.mail, smtp.mail.contains("RCPT TO:<dba@example.com>"));
    }

    public void testStateChangeTrap() {
        // The receiver listens on the same port the SNMP target is configured with below.
        SnmpTrapReceiver receiver = new SnmpTrapReceiver(10162);
        try {
            NotificationServiceTest.configureSnmpTarget(mgr, "127.0.0.1", 10162);
            ServerEntry server = createRealServerForTest(0);
            Monitor monitor = schedule(server, true, null);
            collect(server, monitor, 95, Merlin.CRITICAL);
            // Waits up to 2 s for a trap; its first variable holds the server name and its second
            // the level.
            PDU trap = receiver.getLastReceived(2000);
            assertEquals(server.getServerName(), trap.get(0).getVariable().toString());
            assertEquals(Merlin.CRITICAL, trap.get(1).getVariable().toString());
        } finally {
            // Closed in finally so the port is freed even when an assertion fails.
            receiver.close();
        }
    }

    /**
     * The macros and the copyright filter registered for the wiki renderer, in HTML and plain text.
     */
    public void testAdvisorTexts() {
        Monitor monitor = fauxDeserialize(true, "1.0", UUID.randomUUID(), "Texts", "%v% > 0",
                "{formatNumber:%v%} in use", null, null, null, "{moreInfo:Manual|http://example.com/m}",
                null, null, false, new Category(0, CATEGORY), new Collect[0], new Threshold[0]);
        Map<String, String> vars = Collections.singletonMap("%v%", "2048");
        MonitorOutput html = new HtmlMonitorOutput(monitor, "db1", Merlin.WARNING, vars, mgr, new Date());
        // "%v%" is 2048 and the formatNumber macro renders it as 2 kB, that is 2048 / 1024.
        assertEquals("2 kB in use", html.getDescription());
        // The moreInfo macro's "label|link" becomes an HTML link here and "label: link" in plain
        // text.
        assertEquals("<a href=\"http://example.com/m\" target=\"_blank\">Manual</a>", html.getAdvice());
        assertTrue(html.getCopyright(), html.getCopyright().contains("&#169;"));
        MonitorOutput plain = new PlainTextMonitorOutput(monitor, "db1", Merlin.WARNING, vars, mgr, new Date());
        assertEquals("Manual: http://example.com/m", plain.getAdvice());
        assertTrue(plain.getCopyright(), plain.getCopyright().contains("(c)"));
    }

    /**
     * Warns above 50 and is critical above 90 connections; the thresholds are given least severe
     * first.
     */
    private Monitor createTestAdvisor() {
        Item item = mgr.dbOps().getDataCollectItem("mysql", "server", "Threads_connected");
        Threshold[] thresholds = { new Threshold(0, new AlarmLevel(0, Merlin.WARNING), "THRESHOLD", "50"),
                new Threshold(0, new AlarmLevel(0, Merlin.CRITICAL), "THRESHOLD", "90") };
        return svc.createMonitor(CATEGORY, false, "1.0", "Test Advisor", "%v% connections on %server.0",
                "%v% > THRESHOLD", "00:05:00", "Advice", "", "Info", null, null, UUID.randomUUID(),
                new Collect[] { new Collect(0, item, "%v%", "local") }, thresholds);
    }

    private Monitor schedule(ServerEntry server, boolean snmp, EmailTarget[] targets) {
        Monitor monitor = createTestAdvisor();
        // The collected item is marked as known to the server's agent before the advisor is
        // scheduled on it.
        ItemsOperationsTest.makeItemKnown(mgr.dbOps(), monitor.getCollectList()[0].getItem(), server.getAgent());
        // Scheduled every second, with the SNMP flag and e-mail targets passed through.
        server.createOrUpdateSchedule(monitor, new Interval("00:00:01"), null, null, true, snmp, targets, false);
        return monitor;
    }

    /**
     * Hands the value to the data collection writer, as a heartbeat does, and waits until the
     * advisor's current level is the expected one (5 s at most).
     */
    private void collect(ServerEntry server, Monitor monitor, long value, String level) {
        Item item = monitor.getCollectList()[0].getItem();
        int collectId = mgr.dbOps().getCollectionScheduleId(server, item, "local");
        // The value is stored under the collection schedule of instance "local", typed INTEGER and
        // dated now.
        mgr.dbOps().putCollectedValues(new DC[] { new DC(collectId, Long.valueOf(value), new Date(), "INTEGER") });
        waitForLevel(server, monitor, level);
    }

    private void waitForLevel(ServerEntry server, Monitor monitor, String level) {
        // Polls at most 100 times 50 ms, about 5 s.
        for (int i = 0; i < 100 && !level.equals(currentLevel(server, monitor)); i++) {
            ThreadUtil.sleep(50);
        }
        // A final assertion gives a readable failure when the level was never reached.
        assertEquals(level, currentLevel(server, monitor));
    }

    private String currentLevel(ServerEntry server, Monitor monitor) {
        Schedule schedule = server.getSchedule(monitor);
        // A missing schedule or current event gives null, which counts as no level reached yet.
        History history = schedule == null ? null : schedule.findCurrentHistoryRaw();
        return history == null ? null : history.getCurrentAlarmLevel().getLevelName();
    }

    /**
     * Takes one SMTP session on loopback and keeps what the client sent.
     */
    private static class SmtpReceiver extends Thread {
        final ServerSocket socket;
        String mail = "";

        SmtpReceiver() throws IOException {
            // Port 0 lets the system pick a free port; the backlog is 1 and only loopback is
            // bound.
            socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            // Started here so accept is already waiting when the client connects.
            start();
        }

        public void run() {
            try {
                Socket s = socket.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
                OutputStream out = s.getOutputStream();
                // The greeting goes out before the client says anything.
                out.write("220 test\r\n".getBytes());
                boolean data = false;
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    mail += line + "\n";
                    String reply = data ? (line.equals(".") ? "250 ok" : null)
                            : line.startsWith("DATA") ? "354 go" : line.startsWith("QUIT") ? "221 bye" : "250 ok";
                    // The data state starts at a DATA line and lasts until the lone "." line.
                    data = data ? !line.equals(".") : line.startsWith("DATA");
                    if (reply != null) {
                        out.write((reply + "\r\n").getBytes());
                    }
                    // The session ends after QUIT is answered.
                    if (line.startsWith("QUIT")) {
                        break;
                    }
                }
                s.close();
                socket.close();
            } catch (IOException e) {
                // The error text joins the transcript so the test's assertion message shows it.
                mail += e;
            }
        }
    }
}
