package com.mysql.merlin.ui.actions.settings.global;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;
import com.opensymphony.xwork2.ActionProxy;

/**
 * JUnit test case for class {@link SaveMySQLNetworkCredentials}
 */
public class SaveMySQLNetworkCredentialsTest extends ActionBaseTestCase {
	private SaveMySQLNetworkCredentials saveCredentialsAction;
	private GlobalSettings settings;
	private ActionProxy settingsProxy;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		settings = createAction(GlobalSettings.class, "", "GlobalSettings");
		settingsProxy = proxy;
		saveCredentialsAction = createAction(SaveMySQLNetworkCredentials.class, "",
				"SaveMySQLNetworkCredentials");

		saveCredentialsAction.setNetworkCredentialsPassword("testing");
		saveCredentialsAction.setNetworkCredentialsPasswordConfirm("testing");
		saveCredentialsAction.setNetworkCredentialsUsername("test_platinum@mail.example");
	}

	/**
	 * Verify result in the normal case
	 * 
	 * @throws Exception
	 */
	public void testNormalCase() throws Exception {
		// The reading action returns the stored login, but the password fields come back blank.
		String result = proxy.execute();
		assertEquals("success", result);
		result = settingsProxy.execute();
		assertEquals("success", result);

		String value = settings.getNetworkCredentialsPassword();
		assertEquals("", value);

		// don't send password
		value = settings.getNetworkCredentialsPasswordConfirm();
		assertEquals("", value);

		value = settings.getNetworkCredentialsUsername();
		assertEquals("test_platinum@mail.example", value);
	}

	/**
	 * Test with an empty password
	 * 
	 * @throws Exception
	 */
	public void testNullPassword() throws Exception {
		// null and "" both count as empty, so passwordsEmpty is expected and no mismatch is
		// reported.
		saveCredentialsAction.setNetworkCredentialsPassword(null);
		saveCredentialsAction.setNetworkCredentialsPasswordConfirm("");

		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.passwordsEmpty");
	}

	/**
	 * Test with a non matching password
	 * 
	 * @throws Exception
	 */
	public void testNonMatchingPassword() throws Exception {
		saveCredentialsAction.setNetworkCredentialsPassword("blah");
		saveCredentialsAction.setNetworkCredentialsPasswordConfirm("schwafel");

		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.passwordsAreDifferent");
		// The reading action shows the confirm as entered. The email update flag stays null
		// because this form never sets it.
		assertEquals("success", settingsProxy.execute());

		Boolean isEnabled = settings.isSmtpUpdatePassword();
		assertNull(isEnabled);

		String value = settings.getNetworkCredentialsPasswordConfirm();
		assertEquals("schwafel", value);
	}

	/**
	 * Test with a correct password
	 * 
	 * @throws Exception
	 */
	public void testValidPassword() throws Exception {
		saveCredentialsAction.setNetworkCredentialsPassword("testing");
		saveCredentialsAction.setNetworkCredentialsPasswordConfirm("testing");

		String result = proxy.execute();
		assertEquals("success", result);
		assertFalse(saveCredentialsAction.hasErrors());
	}

	/**
	 * Test with a null MySQL Network Login, should be invalid
	 * 
	 * @throws Exception
	 */
	public void testNullUsername() throws Exception {
		saveCredentialsAction.setNetworkCredentialsUsername(null);
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.mailAddressNeeded");
	}

	/**
	 * Test with a empty MySQL Network Login, should be invalid
	 * 
	 * @throws Exception
	 */
	public void testEmptyUsername() throws Exception {
		saveCredentialsAction.setNetworkCredentialsUsername("");
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.mailAddressNeeded");
	}

	/**
	 * Test with a malformed MySQL Network Login, should be invalid
	 * 
	 * @throws Exception
	 */
	public void testInvalidUsername() throws Exception {
		saveCredentialsAction.setNetworkCredentialsUsername("invalid");
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.mailAddressNeeded");
	}

	/**
	 * Test with a malformed MySQL Network Login, should be invalid
	 * 
	 * @throws Exception
	 */
	public void testWrongUsername() throws Exception {
		saveCredentialsAction.setNetworkCredentialsUsername("my@tricky@address.com");
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.mailAddressNeeded");
	}

	/**
	 * Test with an unknown MySQL Network Login, should be rejected
	 * 
	 * @throws Exception
	 */
	public void testUnknownUsername() throws Exception {
		// The address is well formed, so it gets past validation. badNetworkCredentials is added
		// only for codes 1008 and 9000.
		saveCredentialsAction.setNetworkCredentialsUsername("dummy@accounts.example");
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("network.error.badNetworkCredentials");
	}
}
