package com.mysql.merlin.ui.actions.settings.userpreferences;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;
import com.mysql.merlin.ui.helper.Option;

public class UserPreferencesTest extends ActionBaseTestCase {

	public void testShowPreferences() throws Exception {
		UserPreferences action = createAction(UserPreferences.class, "", "UserPreferences");
		assertEquals("success", proxy.execute());
		assertEquals("admin", action.getUserName());
		boolean selected = false;
		for (Option option : action.getTimeZoneOptions()) {
			selected |= option.isSelected() && option.getValue().equals("Europe/Berlin");
		}
		assertTrue(selected);
	}

	public void testSaveWithoutTimeZone() throws Exception {
		SaveUserPreferences action = createAction(SaveUserPreferences.class, "", "SaveUserPreferences");
		action.setUserName("admin");
		action.setUserRole("manager");
		action.setLocaleName("en");
		action.setPasswordUpdate("");
		action.setPasswordUpdateConfirm("");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("settings.userprefs.error.invalidTimeZone");
	}
}
