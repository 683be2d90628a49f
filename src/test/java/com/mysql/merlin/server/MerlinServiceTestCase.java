/*
 * Base for server tests. setUp prepares the test database, obtains the application service, sets
 * the default logs to INFO, installs the silver license and creates an admin user. The
 * createXForTest helpers record everything they create so that tearDown can delete it: servers
 * first, then agents once the servers are gone, then groups and users. tearDown always finishes
 * with TestUtil.tearDownForTesting. Subclasses can override dropTables and useDefaultUsers to
 * change how setUp prepares the database.
 */
package com.mysql.merlin.server;

import com.mysql.etools.ApplicationFactory;
import com.mysql.merlin.TestUtil;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.AgentOperationsTest;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.log.LogService;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.merlin.server.security.dao.UserEntryOperationsTest;
import com.mysql.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import junit.framework.TestCase;

/**
 * TestCase for all server-side test cases that use the ApplicationService.
 */
public abstract class MerlinServiceTestCase extends TestCase {

    /**
     * License documents written directly into the "license" server property by the setters below;
     * the silver one is installed in every setUp, the gold one only when a test asks for it.
     */
    private static String SILVER_KEY =
        "<?xml version=\"1.0\"?>"
            + "<ACCOUNTS>"
            + "  <ACCOUNT>"
            + "    <CONTRACT_NUMBER>1234-6578</CONTRACT_NUMBER>"
            + "    <USER_EMAIL>test_silver@merlin.example</USER_EMAIL>"
            + "    <STATUS>active</STATUS>"
            + "    <EXPIRATION>2008-12-31</EXPIRATION>"
            + "    <SUBSCRIPTION>MySQL Network Silver</SUBSCRIPTION>"
            + "    <LICENSES>1</LICENSES>"
            + "    <SIGNATURE>LNqnbFUzlIdAHXQ8XWGyfPW96jai+AEj4w4A+zMftmYSn28OlyZa7xMFSRgF2CQEPhxPNrB4iLbz+J4SRcEJzDWDlvlkF8R1NQdYHzqZCV0VR4ESELDkkvn4x1epLi6QqirJBF02BHb/SQy3wtMU0XWUEx9RJquz6ZWS6/PAfVs=</SIGNATURE>"
            + "  </ACCOUNT>" + "</ACCOUNTS>";

    private static String GOLD_KEY =
        "<?xml version=\"1.0\"?>"
            + "<ACCOUNTS>"
            + "  <ACCOUNT>"
            + "    <CONTRACT_NUMBER>1234-6578</CONTRACT_NUMBER>"
            + "    <USER_EMAIL>test_gold@merlin.example</USER_EMAIL>"
            + "    <STATUS>active</STATUS>"
            + "    <EXPIRATION>2008-12-31</EXPIRATION>"
            + "    <SUBSCRIPTION>MySQL Network Gold</SUBSCRIPTION>"
            + "    <LICENSES>1</LICENSES>"
            + "    <SIGNATURE>4w0/qF+Ghs+plJ3/9vYRPa58jUPpE55EE1wewlBXOOp8z8D8SKToGLZ4xSCbjAG9Vp0UYDOg9G9132aKSnE//ERSOxtSCCT4Ky7WTgFx602w01GCGvtadq0/EyNKQ8nd+IpVA0afHOxKaQJ774qkP2CqtnKkrDatBHk5AhyVREo=</SIGNATURE>"
            + "  </ACCOUNT>" + "</ACCOUNTS>";

    protected ApplicationService mgr;
    protected UserEntry root;
    /**
     * Records of what each test created; tearDown deletes the recorded items and clears these
     * lists.
     */
    protected List<UserEntry> users;
    protected List<GroupNameEntry> groups;

    protected final String password = "password1234";
    protected List<UUID> agentUuids;
    protected List<String> serverUris;

    protected UserEntry admin;
    protected UserEntry dba;
    protected UserEntry agent;

    /**
     * Reset to 3306 in each setUp and incremented for each real server, so the first server is
     * recorded as hostname:3306 and the next as hostname:3307.
     */
    private int port; // for giving out unique values to serverUris

    @Override
    protected void setUp() throws Exception {

        System.setProperty("java.awt.headless", "true");

        // The dropTables() result tells TestUtil whether to drop and recreate the tables, before
        // the application service is obtained.
        TestUtil.setupForTesting(dropTables());
        mgr = ApplicationFactory.getApplicationService();

        setLogLevels(LogLevel.INFO);

        // The root lookup and the admin creation below rely on a root user, so a subclass whose
        // useDefaultUsers returns false has to supply one some other way.
        if (useDefaultUsers()) UserEntryOperationsTest.createRootAndAgentUsers(mgr.dbOps());

        setSilverLicenseKey();

        port = 3306;

        root = mgr.dbOps().getUser("root");

        users = new ArrayList<UserEntry>();
        groups = new ArrayList<GroupNameEntry>();
        agentUuids = new ArrayList<UUID>();
        serverUris = new ArrayList<String>();

        // an admin user always exists, e.g. for creating users
        admin = createUserForTest("manager1", "password1234", "manager");
    }

    // override and return false for tests that don't want to drop and recreate
    // the tables
    protected boolean dropTables() {
        return true;
    }

    protected void setSilverLicenseKey() {
        backdoorSetLicenseKey(SILVER_KEY);
    }

    /**
     * Tests call this to switch the server to the gold license.
     */
    protected void setGoldLicenseKey() {
        backdoorSetLicenseKey(GOLD_KEY);
    }

    /**
     * Writes the key as the "license" server property through the application service.
     */
    private void backdoorSetLicenseKey(String key) {
        mgr.setServerProperty("license", key);
    }

    protected boolean useDefaultUsers() {
        return true;
    }

    protected UserEntry getUserEntryFromId(int user_id) {
        return mgr.dbOps().getUser(user_id);
    }

    /**
     * Servers are deleted before the agents they were created on, and groups and users come last,
     * deleted with root as the acting user.
     */
    @Override
    protected void tearDown() {
        try {

            setLogLevels(LogLevel.NONE);

            // delete servers, agents, groups, users (in that order)
            for (String serverUri : serverUris) {
                ServerEntry server = mgr.getServerByName(serverUri);
                server.delete(admin);
            }

            serverUris.clear();

            // wait for all servers to be removed before removing agents,
            // polling at most 20 times
            for (int i = 0; (i < 20) && (mgr.listServers().length > 0); i++) {
                // Each poll sleeps 25 before checking listServers() again; if servers remain after
                // the last poll, agents are deleted anyway.
                ThreadUtil.sleepNoThrow(25L, mgr);
            }

            for (UUID agentUuid : agentUuids)
                mgr.dbOps().deleteAgent(agentUuid);
            agentUuids.clear();

            for (GroupNameEntry gne : groups)
                mgr.deleteGroup(root, gne.getGroupName());
            groups.clear();

            for (UserEntry user : users) {
                try {
                    mgr.deleteUser(root, user.getUserName());
                }
                catch (Exception e) {
                    // A failed user deletion is logged, and the loop still tries the remaining
                    // users.
                    mgr.log(MerlinService.SECURITY_LOG, e);
                }
            }
            users.clear();

        }
        catch (Exception e) {
            // don't let cleanup failures mask the exception of the test
            e.printStackTrace();
        }
        finally {
            // Runs even when cleanup throws, so the test environment is always torn down.
            TestUtil.tearDownForTesting();
        }
    }

    /**
     * Applies the level to each log in LogService.DEFAULT_LOG_LIST; a failure on one log is
     * printed and the remaining logs are still set.
     */
    protected void setLogLevels(LogLevel logLevel) {
        for (String logName : LogService.DEFAULT_LOG_LIST) {
            try {
                mgr.setLogLevel(logLevel, logName);
            }
            catch (Exception e) {
                // Don't let hickups in setting log levels prevent the test from
                // being prepared
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the user as creator and records it so that tearDown deletes it, acting as root.
     */
    protected UserEntry createUserForTest(UserEntry creator, String name, String pass, String role) {
        UserEntry user = mgr.createUser(creator, name, pass, role);
        users.add(user);
        return user;
    }

    protected UserEntry createUserForTest(String name, String pass, String role) {
        return createUserForTest(root, name, pass, role);
    }

    /**
     * Creates an agent with the i-th UUID from AgentOperationsTest.uuids and then a server on it
     * named "hostname" at the next port. Both the UUID and the "hostname:port" string are
     * recorded, and tearDown looks the server up by that string. i must be a valid index into that
     * UUID array.
     */
    protected ServerEntry createRealServerForTest(int i) {
        // Real servers can create their own agent
        UUID agentUuid = AgentOperationsTest.uuids[i];
        AgentEntry agentEntry = mgr.dbOps().createAgent("hostname", agentUuid, "0.5");
        agentUuids.add(agentUuid);

        final String serverName = "hostname";
        final int serverPort = port++; // let serverUris get a unique value
        serverUris.add(serverName + ":" + serverPort);

        return agentEntry.createOrUpdateServer("5.0.21", serverName, serverPort);
    }

    /**
     * Returns only the name of the server created by createRealServerForTest.
     */
    protected String createServerForTest(int i) {
        ServerEntry server = createRealServerForTest(i);
        return server.getServerName();
    }

    /**
     * Creates the group as the given user and records it so that tearDown deletes it, acting as
     * root.
     */
    protected GroupNameEntry createGroupForTest(UserEntry user, String name) {
        GroupNameEntry ge = mgr.createGroup(user, name);
        groups.add(ge);
        return ge;
    }

}
