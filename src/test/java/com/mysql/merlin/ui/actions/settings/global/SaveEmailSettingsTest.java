package com.mysql.merlin.ui.actions.settings.global;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;
import com.opensymphony.xwork2.ActionProxy;

/**
 * JUnit test for class {@link SaveEmailSettings}
 */
public class SaveEmailSettingsTest extends ActionBaseTestCase {
	private SaveEmailSettings saveEmailSettings;
	private GlobalSettings settings;
	private ActionProxy settingsProxy;

	/**
	 * Each createAction call replaces proxy, so the settings proxy must be captured before the
	 * second call. The base values make a valid post with notifications on and password update
	 * ticked, and each test changes one field.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		settings = createAction(GlobalSettings.class, "", "GlobalSettings");
		settingsProxy = proxy;
		saveEmailSettings = createAction(SaveEmailSettings.class, "", "SaveEmailSettings");

		saveEmailSettings.setEnableNotifications(true);
		saveEmailSettings.setFromAddress("santa.claus@heaven.sky");
		saveEmailSettings.setSmtpLogin("santa.claus@heaven.sky");
		saveEmailSettings.setSmtpPassword("sweets");
		saveEmailSettings.setSmtpPasswordConfirm("sweets");
		saveEmailSettings.setSmtpServer("mail.heaven.sky");
		saveEmailSettings.setSmtpUpdatePassword(true);

		// With no test address, no test mail is sent unless a test sets one.
		saveEmailSettings.setTestEmailAddress(null);
	}

	/**
	 * Verify result when the from address is left undefined
	 * 
	 * @throws Exception
	 */
	public void testNullFromAddress() throws Exception {
		saveEmailSettings.setFromAddress(null);
		String result = proxy.execute();
		assertEquals("input", result);
		assertTrue(saveEmailSettings.hasErrors());
	}

	/**
	 * Verify result when the from address is defined but empty
	 * 
	 * @throws Exception
	 */
	public void testEmptyFromAddress() throws Exception {
		saveEmailSettings.setFromAddress("");
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.mailAddressNeeded");
	}

	/**
	 * Verify result when the from address is defined but invalid
	 * 
	 * @throws Exception
	 */
	public void testInvalidFromAddress() throws Exception {
		saveEmailSettings.setFromAddress("invalid");
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.mailAddressNeeded");
	}

	/**
	 * Verify result when the from address is defined but invalid
	 * 
	 * @throws Exception
	 */
	public void testWrongFromAddress() throws Exception {
		// Two @ signs must be rejected as well as a missing one.
		saveEmailSettings.setFromAddress("my@tricky@address.com");
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.mailAddressNeeded");
	}

	/**
	 * Verify result when the test address is left undefined
	 * 
	 * @throws Exception
	 */
	public void testNullTestAddress() throws Exception {
		// A null or empty test address skips both the address check and the mail.
		saveEmailSettings.setTestEmailAddress(null);
		String result = proxy.execute();
		assertEquals("success", result);
	}

	/**
	 * Verify result when the test address is defined but empty
	 * 
	 * @throws Exception
	 */
	public void testEmptyTestAddress() throws Exception {
		saveEmailSettings.setTestEmailAddress("");
		String result = proxy.execute();
		assertEquals("success", result);
	}

	/**
	 * Verify result when the test address is defined but invalid
	 * 
	 * @throws Exception
	 */
	public void testInvalidTestAddress() throws Exception {
		saveEmailSettings.setTestEmailAddress("invalid");
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.mailAddressNeeded");
	}

	/**
	 * Verify result when the test address is defined but invalid
	 * 
	 * @throws Exception
	 */
	public void testWrongTestAddress() throws Exception {
		saveEmailSettings.setTestEmailAddress("my@tricky@address.com");
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.mailAddressNeeded");
	}

	/**
	 * Verify result in the normal case
	 * 
	 * @throws Exception
	 */
	public void testNormalCase() throws Exception {
		// Saves, then runs the reading action, to show the values come back from the stored server
		// properties.
		String result = proxy.execute();
		assertEquals("success", result);
		result = settingsProxy.execute();
		assertEquals("success", result);

		Boolean isEnabled = settings.isEnableNotifications();
		assertNotNull(isEnabled);
		assertTrue(isEnabled);

		String value = settings.getFromAddress();
		assertEquals("santa.claus@heaven.sky", value);

		value = settings.getSmtpLogin();
		assertEquals("santa.claus@heaven.sky", value);

		// don't send password
		value = settings.getSmtpPassword();
		assertEquals("", value);

		// don't send password
		value = settings.getSmtpPasswordConfirm();
		assertEquals("", value);

		value = settings.getSmtpServer();
		assertEquals("mail.heaven.sky", value);

		// don't send this from settings
		isEnabled = settings.isSmtpUpdatePassword();
		// Stays null here because nothing was pushed back. After a rejected save, the pushed-back
		// value is returned instead, as in testNonMatchingPassword.
		assertNull(isEnabled);
	}

	/**
	 * Test with an empty password
	 * 
	 * @throws Exception
	 */
	public void testEmptyPassword() throws Exception {
		// The setter turns null into "", which equals the empty confirm, so the save succeeds.
		saveEmailSettings.setSmtpUpdatePassword(true);
		saveEmailSettings.setSmtpPassword(null);
		saveEmailSettings.setSmtpPasswordConfirm("");

		String result = proxy.execute();
		assertEquals("success", result);
		assertFalse(saveEmailSettings.hasErrors());
	}

	/**
	 * Test with a non matching password
	 * 
	 * @throws Exception
	 */
	public void testNonMatchingPassword() throws Exception {
		saveEmailSettings.setSmtpPassword("blah");
		saveEmailSettings.setSmtpPasswordConfirm("schwafel");

		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.passwordsAreDifferent");
		// After the rejected save, the reading action returns the pushed-back input, so the update
		// box and the confirm come back as entered.
		assertEquals("success", settingsProxy.execute());

		Boolean isEnabled = settings.isSmtpUpdatePassword();
		assertTrue(isEnabled);

		String value = settings.getSmtpPasswordConfirm();
		assertEquals("schwafel", value);
	}

	/**
	 * Test with a null smtp server
	 * 
	 * @throws Exception
	 */
	public void testNullSmtpServer() throws Exception {
		saveEmailSettings.setSmtpServer(null);

		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.smtpServerNeeded");
	}

	/**
	 * Test with a empty smtp server
	 * 
	 * @throws Exception
	 */
	public void testEmptySmtpServer() throws Exception {
		saveEmailSettings.setSmtpServer("");

		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.smtpServerNeeded");
	}

	/**
	 * Test with a null smtp login, should be allowed
	 * 
	 * @throws Exception
	 */
	public void testNullSmtpLogin() throws Exception {
		// The login is optional. Only the from address and the server are checked.
		saveEmailSettings.setSmtpLogin(null);

		String result = proxy.execute();
		assertEquals("success", result);
	}

	/**
	 * Test with a empty smtp login, should be allowed
	 * 
	 * @throws Exception
	 */
	public void testEmptySmtpLogin() throws Exception {
		saveEmailSettings.setSmtpLogin("");

		String result = proxy.execute();
		assertEquals("success", result);
	}
}
