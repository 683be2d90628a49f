/*
 * Tests the reinventory-frequency save action against the settings view that reads values back.
 * setUp creates the GlobalSettings action first and keeps its proxy, then creates the save action,
 * which becomes the current proxy. Each test runs the save and then the settings view, in that
 * order.
 */
package com.mysql.merlin.ui.actions.settings.global;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;
import com.opensymphony.xwork2.ActionProxy;

public class SaveReinventorySettingsTest extends ActionBaseTestCase {
	private SaveReinventorySettings saveReinventorySettingsAction;
	private GlobalSettings settings;
	private ActionProxy settingsProxy;

	/*
	 * @see ActionBaseTestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		settings = createAction(GlobalSettings.class, "", "GlobalSettings");
		// Captured now because createAction rebinds proxy to the action created last.
		settingsProxy = proxy;
		saveReinventorySettingsAction = createAction(SaveReinventorySettings.class,
				"", "SaveReinventorySettings");
		saveReinventorySettingsAction
				.setReinventoryFrequency(7);
	}

	public void testNormalCase() throws Exception {
		String result = proxy.execute();
		assertEquals("success", result);
		result = settingsProxy.execute();
		assertEquals("success", result);
		Integer value = settings.getReinventoryFrequency();
		assertNotNull(value);
		// The valid frequency 7 is read back unchanged after a successful save.
		assertEquals(new Integer(7), value);
	}

	public void testLowBarrierReinventory() throws Exception {
		saveReinventorySettingsAction
				.setReinventoryFrequency(-100);
		// -100 is rejected with INPUT, yet the settings view still reports -100, the submitted
		// value, not a stored one.
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.reinventoryInvalidInventoryFrequency");
		result = settingsProxy.execute();
		assertEquals("success", result);
		Integer value = settings.getReinventoryFrequency();
		assertNotNull(value);
		assertEquals(new Integer(-100), value);
	}

	public void testHighBarrierReinventory() throws Exception {
		saveReinventorySettingsAction
				.setReinventoryFrequency(100000);
		// 100000 is also out of range, so valid frequencies lie somewhere between the two values
		// tested.
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.reinventoryInvalidInventoryFrequency");
	}
}
