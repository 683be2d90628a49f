package com.mysql.merlin.ui.actions.settings.global;

import com.mysql.etools.ApplicationFactory;
import com.mysql.merlin.server.ServerInfo;
import com.mysql.merlin.ui.actions.ActionBaseTestCase;
import com.mysql.merlin.ui.helper.Option;

import java.util.Date;
import java.util.List;

/**
 * This TestCase tests the getters of the <code> GlobalSettings </code> class after the action has been executed.
 */
public class GlobalSettingsTest extends ActionBaseTestCase {
    private GlobalSettings settings;
    protected ServerInfo serverInfo;

    /**
     * Creates a GlobalSettings object to test.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // setUp runs the action before every test, so each test reads the getters after a fresh
        // execute().
        settings = createAction(GlobalSettings.class, "", "GlobalSettings");
        serverInfo = ApplicationFactory.getApplicationService().getServerInfo();
        String result = proxy.execute();
        assertEquals("success", result);

        // This runs after execute() has already read network.username, so it only affects what the
        // next setUp reads back.
        service.setMySQLNetworkCredentials("test_platinum@mail.example", "testing", false);
    }

    /**
     * Tests getting agent count.
     */
    public void testGetAgentCount() {
        Integer count = settings.getAgentCount();
        assertNotNull(count);
        // 14 agents and 14 servers are values of the test fixture, not computed here.
        assertEquals(14, count.intValue());
    }

    /**
     * Tests getting application version.
     */
    public void testGetAppVersion() {
        String version = settings.getAppVersion();

        assertNotSame(version.length(), 0);
        assertEquals(version, settings.getApplicationService().getVersion().toString());
    }

    /**
     * Tests getting data life span.
     */
    public void testGetDataLifeSpan() {
        Integer span = settings.getDataLifeSpan();
        assertNotNull(span);
        // 2 and the 9 below are the fixture's data.lifespan and logs.lifespan values.
        assertEquals(new Integer(2), span);
    }

    /**
     * Tests getting from address.
     */
    public void testGetFromAddress() {
        String eMailAddress = settings.getFromAddress();
        assertEquals("sender@example.com", eMailAddress);
    }

    /**
     * Tests getting host name.
     */
    public void testGetHostName() {
        String host = settings.getHostName();
        assertEquals(serverInfo.getHostName(), host);
    }

    /**
     * Tests getting inventory frequency.
     */
    public void testGetInventoryFrequency() {
        Integer frequency = settings.getReinventoryFrequency();

        assertNotNull(frequency);
        // 4 is the fixture's inventory frequency. Because it is nonzero, execute() does not fall
        // back to 12.
        assertEquals(new Integer(4), frequency);
    }

    /**
     * Tests getting ip.
     */
    public void testGetIp() {
        String address = settings.getIp();

        assertNotNull(address);
        assertEquals(serverInfo.getIP(), address);
    }

    /**
     * Tests getting data life span options.
     */
    public void testGetLifeSpanOptionsData() {
        List<Option> options = settings.getLifeSpanOptionsData();
        // 53 entries, for spans 0 through 52 inclusive.
        assertEquals(53, options.size());

        Integer selectedEntry = settings.getDataLifeSpan();
        // The list starts at 0, so a span's value is also its index.
        assertTrue(options.get(selectedEntry.intValue()).isSelected());
        for (int i = 0; i <= 52; i++) {
            assertEquals(Integer.toString(i), options.get(i).getValue().toString());
            // The label is compared as an Integer, while the value is compared via toString().
            assertEquals(new Integer(i), options.get(i).getLabel());
        }
    }

    /**
     * Tests getting log life span options.
     */
    public void testGetLifeSpanOptionsLogs() {
        List<Option> options = settings.getLifeSpanOptionsLogs();
        assertEquals(53, options.size());

        Integer selectedEntry = settings.getLogsLifeSpan();
        assertTrue(options.get(selectedEntry.intValue()).isSelected());
        for (int i = 0; i <= 52; i++) {
            assertEquals(Integer.toString(i), options.get(i).getValue().toString());
            assertEquals(new Integer(i), options.get(i).getLabel());
        }
    }

    /**
     * Tests getting log life span.
     */
    public void testGetLogsLifeSpan() {
        Integer span = settings.getLogsLifeSpan();
        assertNotNull(span);
        assertEquals(new Integer(9), span);
    }

    /**
     * Tests getting network credentials password.
     */
    public void testGetNetworkCredentialsPassword() {
        String password = settings.getNetworkCredentialsPassword();
        // execute() passes "" as the stored value for every password field, so these come back
        // empty.
        assertEquals("", password);
    }

    /**
     * Tests getting network credentials password confirm.
     */
    public void testGetNetworkCredentialsPasswordConfirm() {
        String password = settings.getNetworkCredentialsPasswordConfirm();
        assertEquals("", password);
    }

    /**
     * Tests getting network credentials user name.
     */
    public void testGetNetworkCredentialsUsername() {
        String name = settings.getNetworkCredentialsUsername();
        assertEquals("test_platinum@mail.example", name);
    }

    /**
     * Tests getting re-inventory options.
     */
    public void testGetReInventoryOptionsData() {
        List<Option> options = settings.getReinventoryOptionsData();
        // 12 entries: 4 to 48 in steps of 4.
        assertEquals(12, options.size());

        Integer selectedEntry = settings.getReinventoryFrequency();
        int i = 4;
        for (Option option : options) {
            assertEquals(Integer.toString(i), option.getValue().toString());
            assertEquals(new Integer(i), option.getLabel());
            // Only the matching entry is checked. Unselected entries are not asserted false.
            if (i == selectedEntry.intValue()) {
                assertTrue(option.isSelected());
            }
            i += 4;
        }
    }

    /**
     * Tests getting server count.
     */
    public void testGetServerCount() {
        Integer count = settings.getServerCount();
        assertNotNull(count);
        assertEquals(new Integer(14), count);
    }

    /**
     * Tests getting server info object.
     */
    public void testGetServerInfo() {
        ServerInfo info = settings.getServerInfo();
        assertNotNull(info);
    }

    /**
     * Tests getting severity options.
     */
    public void testGetSeverityOptions() {
        List<Option> options = settings.getSeverityOptions();
        assertEquals(3, options.size());

        String severity = settings.getSnmpTestAdvisorSeverity();
        // A null severity selects no option, so nothing is asserted. With this fixture the
        // severity is null, as the test below expects.
        if (severity != null) {
            if (severity.equalsIgnoreCase("critical"))
                assertTrue(options.get(0).isSelected());
            else if (severity.equalsIgnoreCase("warning"))
                assertTrue(options.get(1).isSelected());
            else if (severity.equalsIgnoreCase("info")) assertTrue(options.get(2).isSelected());
        }
    }

    /**
     * Tests getting SMTP login.
     */
    public void testGetSmtpLogin() {
        String login = settings.getSmtpLogin();
        assertEquals("mailer@smtp.example", login);
    }

    /**
     * Tests getting SMTP password.
     */
    public void testGetSmtpPassword() {
        String password = settings.getSmtpPassword();
        assertEquals("", password);
    }

    /**
     * Tests getting SMTP password confirm.
     */
    public void testGetSmtpPasswordConfirm() {
        String password = settings.getSmtpPasswordConfirm();
        assertEquals("", password);
    }

    /**
     * Tests getting SMTP Server.
     */
    public void testGetSmtpServer() {
        String server = settings.getSmtpServer();
        assertEquals("smtp.example", server);
    }

    /**
     * Tests getting community string.
     */
    public void testGetSnmpCommunityString() {
        String communityString = settings.getSnmpCommunityString();
        assertEquals("public", communityString);
    }

    /**
     * Tests getting SNMP Port.
     */
    public void testGetSnmpPort() {
        Integer port = settings.getSnmpPort();

        assertNotNull(port);
        assertEquals(new Integer(162), port);
    }

    /**
     * Tests getting SNMP target.
     */
    public void testGetSnmpTarget() {
        String target = settings.getSnmpTarget();
        // A missing snmp.target passes through as null rather than "".
        assertNull(target);
    }

    /**
     * Tests getting SNMP severity.
     */
    public void testGetSnmpTestAdvisorSeverity() {
        String severity = settings.getSnmpTestAdvisorSeverity();
        assertNull(severity);
    }

    /**
     * Tests getting status.
     */
    public void testGetStatus() {
        String status = settings.getStatus();
        assertEquals("running", status);
    }

    /**
     * Tests getting test email address.
     */
    public void testGetTestEmailAddress() {
        String address = settings.getTestEmailAddress();
        assertEquals("", address);
    }

    /**
     * Tests getting server up time.
     */
    public void testGetUpSince() {
        Date upSince = settings.getUpSince();
        assertEquals(serverInfo.getUpTime(), upSince);
    }

    /**
     * Tests indicating if notifications are enabled.
     */
    public void testIsEnableNotifications() {
        Boolean isEnabled = settings.isEnableNotifications();
        assertNotNull(isEnabled);
        // assertNotNull runs first because assertTrue unboxes the Boolean and would throw on null.
        assertTrue(isEnabled);
    }

    /**
     * Tests indicating if SMTP updates password.
     */
    public void testIsSmtpUpdatePassword() {
        Boolean isEnabled = settings.isSmtpUpdatePassword();
        // execute() never loads smtpUpdatePassword, so it stays null.
        assertNull(isEnabled);
    }

    /**
     * Tests indicating if SNMP is enabled.
     */
    public void testIsSnmpEnabled() {
        Boolean isEnabled = settings.isSnmpEnabled();
        assertNotNull(isEnabled);
        assertFalse(isEnabled);
    }

    /**
     * Tests indicating if SNMP test is enabled.
     */
    public void testIsSnmpTest() {
        Boolean isEnabled = settings.isSnmpTest();

        // The fixture has no value for these SNMP test flags, so they stay null, unlike
        // notification.enabled and snmp.enabled.
        assertNull(isEnabled);
    }

    /**
     * Tests indicating if SNMP advisor is enabled.
     */
    public void testIsSnmpTestAdvisor() {
        Boolean isEnabled = settings.isSnmpTestAdvisor();

        assertNull(isEnabled);
    }

    /**
     * Tests indicating if SNMP internal error is enabled.
     */
    public void testIsSnmpTestInternalError() {
        Boolean isEnabled = settings.isSnmpTestInternalError();
        assertNull(isEnabled);
    }

    /**
     * Tests indicating if SNMP up and down is enabled.
     */
    public void testIsSnmpTestUpDown() {
        Boolean isEnabled = settings.isSnmpTestUpDown();
        assertNull(isEnabled);
    }
}
