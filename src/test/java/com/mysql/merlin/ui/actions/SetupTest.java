/*
 * Checks that Setup copies stored user input into its fields. setUp stores one value per key, and
 * each key string matches one of Setup's key constants.
 */
package com.mysql.merlin.ui.actions;

public class SetupTest extends UploadBaseTestCase {
    private Setup action;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        this.action = createAction(Setup.class, "/", "Setup");
        this.action.addActionUserInput("adminPassword", "admin");
        this.action.addActionUserInput("adminPasswordConfirm", "admin");
        this.action.addActionUserInput("adminUsername", "admin");
        this.action.addActionUserInput("agentPassword", "agent");
        this.action.addActionUserInput("agentPasswordConfirm", "agent");
        this.action.addActionUserInput("agentUsername", "agent");
        this.action.addActionUserInput("credentialsPassword", "testing");
        this.action.addActionUserInput("credentialsPasswordConfirm", "testing");
        this.action.addActionUserInput("credentialsUsername", "subscriber@example.example");
    }

    // Switched off: it needs a licence key that verifies, and no test key does.
    public void x_testNoSetupNeeded() throws Exception {
        assertEquals("notNeeded", proxy.execute());
    }

    public void testWithSetup() throws Exception {
        // Network credentials are set on the service first. The test expects setup to still be
        // required afterwards, so execute returns "success" rather than "notNeeded".
        service.setMySQLNetworkCredentials("expired_trial@mail.example", "testing", false);

        assertEquals("success", proxy.execute());

        assertEquals("admin", this.action.getAdminPassword());
        assertEquals("admin", this.action.getAdminPasswordConfirm());
        // The stored usernames equal the defaults "admin" and "agent" passed to getDisplayString,
        // so these assertions pass whichever of the two was used.
        assertEquals("admin", this.action.getAdminUsername());
        assertEquals("agent", this.action.getAgentPassword());
        assertEquals("agent", this.action.getAgentPasswordConfirm());
        assertEquals("agent", this.action.getAgentUsername());
        assertEquals("testing", this.action.getCredentialsPassword());
        assertEquals("testing", this.action.getCredentialsPasswordConfirm());
        assertEquals("subscriber@example.example", this.action.getCredentialsUsername());
    }
}
