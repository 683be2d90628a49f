/*
 * Exercises the command API by building the servlets' command processors and feeding them string
 * parameter maps as a given user. main builds a new MainServlet processor on each call. run turns
 * alternating key and value arguments into the map and returns the result's toString, or null when
 * the result is null. Tests look for expected fragments in the text and expect null from commands
 * that answer nothing. For refused requests they check the exception and the error code in its
 * message.
 */
package com.mysql.merlin.server;

import com.mysql.merlin.TestUtil;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.util.ThreadUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The jobs of the command API, run through the processors that MainServlet and PublicAPIServlet
 * build (behind the servlets' licence check).
 */
public class MainCommandProcessorTest extends MerlinServiceTestCase {

    private ServiceMgr serviceMgr;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // The parent's setUp must run first so that mgr exists. mgr is then cast to reach the
        // ServiceMgr that the processors are built with.
        serviceMgr = ((ServiceMgrServices) mgr).getServiceMgr();
    }

    private String main(UserEntry user, String... keysAndValues) throws Exception {
        return run(new MainServlet().newCommandProcessor(serviceMgr), user, keysAndValues);
    }

    private String run(CommandProcessor processor, UserEntry user, String... keysAndValues)
            throws Exception {
        Map<String, String> parameters = new HashMap<String, String>();
        // Arguments are read in pairs. An odd count throws ArrayIndexOutOfBoundsException, and a
        // repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            parameters.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Serializable out = processor.processRequest(user, parameters);
        return out == null ? null : out.toString();
    }

    public void testUsage() throws Exception {
        TestUtil.assertContainsIgnoreCase(main(root, "command", "usage"), "<command>list_logs</command>");
    }

    public void testSetLogLevel() throws Exception {
        // A null answer means the command returned nothing, and the new level is expected in the
        // system property MiscLogLevel for the Misc log.
        assertNull(main(root, "command", "set_log_level", "level", "8", "log", "Misc"));
        assertEquals("8", System.getProperty("MiscLogLevel"));
        try {
            main(root, "command", "set_log_level", "level", "8", "log", "NoSuchLog");
            fail();
        } catch (RuntimeException e) {
            TestUtil.assertContainsIgnoreCase(e.getMessage(), "E1600");
        }
    }

    /** Covers get_log, get_log_info, list_logs and clear_log on one logged message. */
    public void testLogCommands() throws Exception {
        // The timestamp makes the message unique, so finding it proves that this run logged it.
        String msg = "log command test " + System.currentTimeMillis();
        serviceMgr.log("Misc", LogLevel.ERROR, msg);
        String log = "";
        // The message may appear in the log later, so get_log is polled up to 100 times until the
        // message shows up.
        for (int i = 0; i < 100 && log.indexOf(msg) < 0; i++) {
            ThreadUtil.sleepNoThrow(50L, serviceMgr);
            log = main(root, "command", "get_log");
        }
        TestUtil.assertContainsIgnoreCase(log, msg);
        TestUtil.assertContainsIgnoreCase(main(root, "command", "get_log_info"), "Misc");
        TestUtil.assertContainsIgnoreCase(main(root, "command", "list_logs"), "<log>Misc</log>");

        assertNull(main(root, "command", "clear_log", "log", "Misc"));
        assertTrue(main(root, "command", "get_log").indexOf(msg) < 0);
    }

    public void testListVersions() throws Exception {
        String versions = main(root, "command", "list_versions");
        TestUtil.assertContainsIgnoreCase(versions, serviceMgr.getAppVersion());
        TestUtil.assertContainsIgnoreCase(versions, new com.mysql.merlin.server.db.GeneralOperations(serviceMgr).getMySQLVersion());
    }

    public void testListServlets() throws Exception {
        TestUtil.assertContainsIgnoreCase(main(root, "command", "list_servlets"), "/merlin/rest");
    }

    public void testSetAndListProperties() throws Exception {
        // set_property is expected to echo the value, and list_properties to show it as an XML
        // property element.
        String set = main(root, "command", "set_property", "property", "test.command.prop", "value", "v42");
        TestUtil.assertContainsIgnoreCase(set, "v42");
        TestUtil.assertContainsIgnoreCase(main(root, "command", "list_properties"),
                "<property name=\"test.command.prop\" value=\"v42\"/>");
        // The property is cleared so it does not carry over into other tests.
        mgr.clearServerProperty("test.command.prop");
    }

    public void testQuery() throws Exception {
        String rows = main(root, "command", "query", "sql", "SELECT 6*7 AS answer", "format", "plain");
        TestUtil.assertContainsIgnoreCase(rows, "answer");
        TestUtil.assertContainsIgnoreCase(rows, "42");
        try {
            // A statement that is not a SELECT must be refused with a SecurityException, even for
            // root.
            main(root, "command", "query", "sql", "DELETE FROM users");
            fail();
        } catch (SecurityException e) {
            TestUtil.assertContainsIgnoreCase(e.getMessage(), "E1202");
        }
        // The kind of read query root may run is refused for a user created with the dba role.
        UserEntry dba = createUserForTest("dba1", password, "dba");
        try {
            main(dba, "command", "query", "sql", "SELECT 1");
            fail();
        } catch (RuntimeException e) {
            TestUtil.assertContainsIgnoreCase(e.getMessage(), "E1007");
        }
    }

    public void testLogDataCollection() throws Exception {
        // contains compares with equals, so this separately built reporter must equal the job that
        // the command schedules and later removes.
        Runnable reporter = new PoolSizeReporter(serviceMgr);
        TestUtil.assertContainsIgnoreCase(main(root, "command", "log_datacollection", "value", "true",
                "frequency", "600000"), "Current ThreadPoll size: ");
        assertTrue(serviceMgr.threadPool().cacheJobs().contains(reporter));
        main(root, "command", "log_datacollection", "value", "false");
        assertFalse(serviceMgr.threadPool().cacheJobs().contains(reporter));
    }

    public void testGetInfo() throws Exception {
        createServerForTest(0);
        String info = main(root, "command", "get_info");
        TestUtil.assertContainsIgnoreCase(info, "<agents>1</agents>");
        TestUtil.assertContainsIgnoreCase(info, "<servers>1</servers>");
    }

    public void testCredits() throws Exception {
        TestUtil.assertContainsIgnoreCase(main(root, "command", "credits"), "<html>");
    }

    public void testJvmMemoryInfo() throws Exception {
        TestUtil.assertContainsIgnoreCase(main(root, "command", "jvm_memory_info", "as_html", "true",
                "as_megabytes", "true"), " MB</td>");
    }

    public void testBlackout() throws Exception {
        String serverName = createServerForTest(0);
        // Blackout goes through the public API processor as admin. The effect is checked on the
        // stored server, since the answer itself is null.
        CommandProcessor rest = new PublicAPIServlet().newCommandProcessor(serviceMgr);
        assertNull(run(rest, admin, "command", "blackout", "blackout_state", "true", "server_name", serverName));
        assertTrue(mgr.getServerByName(serverName).isBlackout());
        UserEntry agentUser = mgr.dbOps().getUser("agent");
        try {
            // The built-in agent user may not change blackout state and gets the same E1007 as the
            // dba user does for query.
            run(rest, agentUser, "command", "blackout", "blackout_state", "false", "server_name", serverName);
            fail();
        } catch (RuntimeException e) {
            TestUtil.assertContainsIgnoreCase(e.getMessage(), "E1007");
        }
    }
}
