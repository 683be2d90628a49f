/*
 * Tests SavePurgeSettings by running it and then reading the values back through a GlobalSettings
 * action, covering an in-range save and one out-of-range value per field.
 */
package com.mysql.merlin.ui.actions.settings.global;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;
import com.opensymphony.xwork2.ActionProxy;

/**
 * JUnit test case for class {@link SavePurgeSettings}
 */
public class SavePurgeSettingsTest extends ActionBaseTestCase {
	private SavePurgeSettings savePurgeSettingsAction;
	private GlobalSettings settings;
	private ActionProxy settingsProxy;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		settings = createAction(GlobalSettings.class, "", "GlobalSettings");
		// The proxy field refers to the action created most recently, so the settings proxy is
		// kept here before the purge action is created; afterwards proxy runs the purge action.
		settingsProxy = proxy;
		savePurgeSettingsAction = createAction(SavePurgeSettings.class, "", "SavePurgeSettings");

		savePurgeSettingsAction.setDataLifeSpan(7);
		savePurgeSettingsAction.setLogsLifeSpan(13);
	}

	/**
	 * Verify result in the normal case
	 * 
	 * @throws Exception
	 */
	public void testNormalCase() throws Exception {
		// Calls execute directly instead of through the proxy; 7 and 13 both lie within 0 to 52,
		// so the action succeeds and GlobalSettings reads them back.
		String result = savePurgeSettingsAction.execute();
		assertEquals("success", result);
		result = settingsProxy.execute();
		assertEquals("success", result);

		Integer value = settings.getDataLifeSpan();
		assertNotNull(value);
		assertEquals(new Integer(7), value);

		value = settings.getLogsLifeSpan();
		assertNotNull(value);
		assertEquals(new Integer(13), value);
	}

	/**
	 * Verify result when data span is invalid
	 * 
	 * @throws Exception
	 */
	public void testDataSpan() throws Exception {
		savePurgeSettingsAction.setDataLifeSpan(-42);
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.purgeInvalidDataLifeSpan");

		// GlobalSettings reports the rejected -42 rather than a stored value, showing that the
		// pushed-back user input reaches the settings form.
		result = settingsProxy.execute();
		assertEquals("success", result);
		Integer value = settings.getDataLifeSpan();
		assertNotNull(value);
		assertEquals(new Integer(-42), value);
	}

	/**
	 * Verify result when log span is invalid
	 * 
	 * @throws Exception
	 */
	public void testLogSpan() throws Exception {
		// 100000 exceeds the upper bound of 52, so only the log lifespan error is expected.
		savePurgeSettingsAction.setLogsLifeSpan(100000);
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.purgeInvalidLogLifeSpan");

		result = settingsProxy.execute();
		assertEquals("success", result);
		Integer value = settings.getLogsLifeSpan();
		assertNotNull(value);
		assertEquals(new Integer(100000), value);
	}
}
