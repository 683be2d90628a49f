/*
 * Drives DoSetup through a multipart request built by prepareRequestWrapper, which pairs upload
 * field names with test file names. setUp stores network credentials in the test service and
 * creates a Setup action before DoSetup. setupProxy keeps the proxy as it stood after the Setup
 * action was created, so proxy runs DoSetup and setupProxy runs Setup. Several tests run Setup
 * after a rejected DoSetup to check that the entered values come back through it.
 */
package com.mysql.merlin.ui.actions;

import com.mysql.merlin.TestUtil;
import com.mysql.merlin.server.monitors.dao.MonitorImportInfo;
import com.opensymphony.xwork2.ActionProxy;

import java.io.File;

public class DoSetupTest extends UploadBaseTestCase {

	/**
	 * Public, and read by the disabled advisor test below.
	 */
	public final static String VALID_ADVISOR = "AdvisorScript-Platinum-1.2.0.6465.jar";
	
	private final static String INVALID_ADVISOR = "InvalidAdvisor.jar";
	private final static String VALID_LICENSE = "TestLicenseKey.key";
	private final static String EMPTY_LICENSE = "EmptyTestLicenseKey.key";
	private final static String INVALID_LICENSE = "InvalidTestLicenseKey.key";
	
	
	private DoSetup action;
	private Setup setupAction;
	private ActionProxy setupProxy;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		service.setMySQLNetworkCredentials("expired_trial@mail.example", "testing", false);
		setupAction = createAction(Setup.class, "/", "Setup");
		setupProxy = proxy;
		action = createAction(DoSetup.class, "/", "DoSetup");
	}

	public void testEmptyAdmin() throws Exception {
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {"NonExistingLicense.key", "NonExistingAdvisor.jar"});
		// Only the admin username is set. The other fields stay null, so DoSetup skips the network
		// and agent checks.
		action.setAdminUsername("");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("setup.error.missingAdmin");
	}
    
    public void testAdminNoPassword() throws Exception {
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {"NonExistingLicense.key", "NonExistingAdvisor.jar"});
		action.setAdminUsername("setupadmin");
		action.setAdminPassword("");
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("setup.error.noAdminPassword");
		// After the INPUT result, Setup succeeds and shows the username that DoSetup repopulated.
		assertEquals("success", setupProxy.execute());
		assertEquals("setupadmin", setupAction.getAdminUsername());
	}
    
    public void testAdminPasswordMismatch() throws Exception {
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {"NonExistingLicense.key", "NonExistingAdvisor.jar"});
		action.setAdminUsername("setupadmin");
		action.setAdminPassword("mysql");
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("setup.error.adminPassMatch");
		assertEquals("success", setupProxy.execute());
		assertEquals("setupadmin", setupAction.getAdminUsername());
		assertEquals("mysql", setupAction.getAdminPassword());
		// The confirm field was never set, so the repopulated value is null.
		assertNull(setupAction.getAdminPasswordConfirm());
	}
    
    public void testAdmin() throws Exception {
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {"NonExistingLicense.key", "NonExistingAdvisor.jar"});
		action.setAdminUsername("setupadmin");
		action.setAdminPassword("mysql");
		action.setAdminPasswordConfirm("mysql");
		assertEquals("success", proxy.execute());
		// An admin-only submission passes every gate and returns SUCCESS.
		assertFalse(action.hasErrors());
	}

    public void testEmptyAgent() throws Exception {
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {"NonExistingLicense.key", "NonExistingAdvisor.jar"});
		action.setAgentUsername("");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("setup.error.missingAgent");
		assertEquals("success", setupProxy.execute());
		// An empty agent name is echoed back as an empty string, not null.
		assertEquals("", setupAction.getAgentUsername());
	}
    
    public void testAgentNoPassword() throws Exception {
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {"NonExistingLicense.key", "NonExistingAdvisor.jar"});
		action.setAgentUsername("agent");
		action.setAgentPassword("");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("setup.error.noAgentPassword");
		assertEquals("success", setupProxy.execute());
		assertEquals("agent", setupAction.getAgentUsername());
		assertEquals("", setupAction.getAgentPassword());
	}
    
    public void testAgentPasswordMismatch() throws Exception {
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {"NonExistingLicense.key", "NonExistingAdvisor.jar"});
		action.setAgentUsername("agent");
		action.setAgentPassword("mysql");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("setup.error.agentPassMatch");
		assertEquals("success", setupProxy.execute()); // Reload with first action
		assertEquals("agent", setupAction.getAgentUsername());
		assertEquals("mysql", setupAction.getAgentPassword());
		assertNull(setupAction.getAgentPasswordConfirm());
	}
    
    public void testAgent() throws Exception {
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {"NonExistingLicense.key", "NonExistingAdvisor.jar"});
		action.setAgentUsername("agent");
		action.setAgentPassword("mysql");
		action.setAgentPasswordConfirm("mysql");
		// With no admin username, a successful run ends with LOGIN.
		assertEquals("login", proxy.execute());
		assertFalse(action.hasErrors());
	}
	
	public void testNoFilesNoCredentials() throws Exception {
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {"NonExistingLicense.key", "NonExistingAdvisor.jar"});
		// With every field null, all validation and every creation step are skipped.
		assertEquals("login", proxy.execute());
	}
	
	public void testNoFilesEmptyCredentials() throws Exception {
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {"NonExistingLicense.key", "NonExistingAdvisor.jar"});
		action.setCredentialsUsername("");
		assertEquals("input", proxy.execute());
		// DoSetup raises validationRequired only for an empty network username together with a
		// zero-length license upload.
		assertHasLocalizedError("setup.error.validationRequired");
	}

	public void testNoFilesNoNetworkPassword() throws Exception {
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {"NonExistingLicense.key", "NonExistingAdvisor.jar"});
		// A network username with no password stops at the first gate.
		action.setCredentialsUsername("invalid");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("setup.error.noNetworkPassword");
	}

	public void testNoFilesNetworkPasswordsDontMatch() throws Exception {
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {"NonExistingLicense.key", "NonExistingAdvisor.jar"});
		action.setCredentialsUsername("invalid");
		// The confirm field stays null, so the mismatch error is reported.
		action.setCredentialsPassword("blah");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("setup.error.networkPassMatch");
	}
	
	/**
	 * Passes validation and then fails in the network step. The second gate therefore returns
	 * before createUser runs.
	 */
	public void testNoFilesWithWrongNetworkCredentials() throws Exception {
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {"NonExistingLicense.key", "NonExistingAdvisor.jar"});
		action.setCredentialsUsername("invalid");
		action.setCredentialsPassword("blah");
		action.setCredentialsPasswordConfirm("blah");
		action.setAdminUsername("setupadmin");
		action.setAdminPassword("mysql");
		action.setAdminPasswordConfirm("mysql");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("network.error.badNetworkCredentials");
		// Rejected credentials leave no users behind, so the form can be sent again.
		assertNull(service.getUser("setupadmin"));
	}

	public void testEmptyLicenseAndEmptyAdmin() throws Exception {
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {"EmptyTestLicenseKey.key", null});
		action.setCredentialsUsername("");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("setup.error.validationRequired");
	}

	public void testInvalidLicenseInvalidNetworkCredentials() throws Exception {
		// The bad key is rejected during the import before the first gate, so the network step
		// never runs.
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {INVALID_LICENSE, null});
		action.setCredentialsUsername("jdoe@accounts.example");
		action.setCredentialsPassword("foo");
		action.setCredentialsPasswordConfirm("foo");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("setup.error.invalidKey");
	}

	public void testValidLicenseWrongNetworkCredentials() throws Exception {
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {VALID_LICENSE, null});
		action.setCredentialsUsername("starter.account@accounts.example");
		action.setCredentialsPassword("testing");
		action.setCredentialsPasswordConfirm("testing");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("network.error.badNetworkCredentials");
	}

	public void testEmptyAdivsor() throws Exception {
		// badNetworkCredentials is only added after the first gate passes, so this upload must
		// have added no error earlier.
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {null, "NonExistingAdvisor.jar"});
		action.setCredentialsUsername("starter.account@accounts.example");
		action.setCredentialsPassword("testing");
		action.setCredentialsPasswordConfirm("testing");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("network.error.badNetworkCredentials");
	}

	public void testInvalidAdvisor() throws Exception {
		// The import error is raised before the first gate, so the network credentials are never
		// tried.
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {null, INVALID_ADVISOR});
		action.setCredentialsUsername("test_platinum@mail.example");
		action.setCredentialsPassword("testing");
		action.setCredentialsPasswordConfirm("testing");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("advisorBundle.error.badAdvisorsJar");
	}

	// Switched off: it needs a licence key that verifies, and no test key does.
	public void x_testValidAdvisorLogin() throws Exception {
		prepareRequestWrapper(new String[] {"credentialsLicense", "advisorsJar"}, new String[] {VALID_LICENSE, VALID_ADVISOR});
		action.setCredentialsUsername("test_platinum@mail.example");
		action.setCredentialsPassword("testing");
		action.setCredentialsPasswordConfirm("testing");
		assertEquals("login", proxy.execute());
		File advisorFile = new File(TestUtil.merlinTestDir(), VALID_ADVISOR);
		// Imports the same jar again through the service to get the version and counts that the
		// messages should contain.
		MonitorImportInfo advisorInfo = service.importResources(advisorFile);
		assertHasLocalizedMessage("advisorBundle.notice.version", advisorInfo.getVersion());
	    assertHasLocalizedMessage("advisorBundle.notice.numRules", advisorInfo.getCount());
	    assertHasLocalizedMessage("advisorBundle.notice.numGraphs", advisorInfo.getGraphCount());
	}
}
