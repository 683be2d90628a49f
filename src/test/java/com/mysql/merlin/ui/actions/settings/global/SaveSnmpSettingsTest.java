/*
 * Tests the SNMP settings save action and, through GlobalSettings, what the settings page shows
 * afterwards. setUp creates the settings action first and keeps its proxy, then creates the save
 * action, which takes over proxy. It fills in a complete valid form with every test trap selected.
 * Each test changes one field from that baseline and checks the result code, the localized error
 * and, in some cases, the values shown back.
 */
package com.mysql.merlin.ui.actions.settings.global;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;
import com.opensymphony.xwork2.ActionProxy;

public class SaveSnmpSettingsTest extends ActionBaseTestCase {
	private SaveSnmpSettings saveSnmpSettingsAction;
	private GlobalSettings settings;
	private ActionProxy settingsProxy;

	/*
	 * @see ActionBaseTestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		settings = createAction(GlobalSettings.class, "", "GlobalSettings");
		// Kept apart because creating the next action rebinds proxy.
		settingsProxy = proxy;
		saveSnmpSettingsAction = createAction(SaveSnmpSettings.class, "",
				"SaveSnmpSettings");
		saveSnmpSettingsAction.setSnmpCommunityString("local");
		saveSnmpSettingsAction.setSnmpEnabled(true);
		saveSnmpSettingsAction.setSnmpPort(162);
		saveSnmpSettingsAction.setSnmpTarget("localhost");
		saveSnmpSettingsAction.setSnmpTest(true);
		saveSnmpSettingsAction.setSnmpTestAdvisor(true);
		// Lowercase works because severities are compared ignoring case.
		saveSnmpSettingsAction.setSnmpTestAdvisorSeverity("critical");
		saveSnmpSettingsAction.setSnmpTestInternalError(true);
		saveSnmpSettingsAction.setSnmpTestUpDown(true);
	}

	public void testNormalCase() throws Exception {
		String result = proxy.execute();
		assertEquals("success", result);
		// The flag is set on the test base's service once a test trap is sent.
		assertTrue(service.snmpTrapSent);
		result = settingsProxy.execute();
		assertEquals("success", result);
		String stringValue = settings.getSnmpCommunityString();
		assertNotNull(stringValue);
		assertEquals("local", stringValue);
		Boolean booleanValue = settings.isSnmpEnabled();
		assertNotNull(booleanValue);
		assertTrue(booleanValue);
		Integer integerValue = settings.getSnmpPort();
		assertNotNull(integerValue);
		assertEquals(new Integer(162), integerValue);
		stringValue = settings.getSnmpTarget();
		assertNotNull(stringValue);
		assertEquals("localhost", stringValue);
		// The test flags and severity are never stored, so after a successful save the settings
		// view reports them as null.
		booleanValue = settings.isSnmpTest();
		assertNull(booleanValue);
		booleanValue = settings.isSnmpTestAdvisor();
		assertNull(booleanValue);
		booleanValue = settings.isSnmpTestUpDown();
		assertNull(booleanValue);
		stringValue = settings.getSnmpTestAdvisorSeverity();
		assertNull(stringValue);
	}

	public void testNullCommunityString() throws Exception {
		// A null community string fails the enabled-SNMP check.
		saveSnmpSettingsAction.setSnmpCommunityString(null);
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.snmpCommunityStringNeeded");
	}

	public void testEmptyCommunityString() throws Exception {
		// An empty target counts as missing, just like null.
		saveSnmpSettingsAction.setSnmpTarget("");
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.snmpTargetNeeded");
		// After the rejected save, the submitted community string "local" and the submitted empty
		// target are read back for redisplay.
		result = settingsProxy.execute();
		assertEquals("success", result);
		String stringValue = settings.getSnmpCommunityString();
		assertNotNull(stringValue);
		assertEquals("local", stringValue);
		stringValue = settings.getSnmpTarget();
		assertNotNull(stringValue);
		assertEquals("", stringValue);
	}

	public void testSnmpPort() throws Exception {
		// -1 fails the positive-port rule and is shown back unchanged.
		saveSnmpSettingsAction.setSnmpPort(-1);
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.snmpPortNeeded");
		result = settingsProxy.execute();
		assertEquals("success", result);
		Integer integerValue = settings.getSnmpPort();
		assertNotNull(integerValue);
		assertEquals(new Integer(-1), integerValue);
	}

	public void testSeverity() throws Exception {
		// Empty severity is rejected because a test is requested in the baseline.
		saveSnmpSettingsAction.setSnmpTestAdvisorSeverity("");
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.snmpInvalidSeverity");
		result = settingsProxy.execute();
		assertEquals("success", result);
		String stringValue = settings.getSnmpTestAdvisorSeverity();
		assertEquals("", stringValue);
	}

}
