/*
 * Checks the preferences page and its save action for the logged-in admin. The page fills option
 * lists whose selected entries must match the user's stored time zone and role, and the save
 * action writes time zone and locale as user properties and replaces the password. Saving without
 * a time zone fails validation with the "input" result.
 */
package com.mysql.merlin.ui.actions.settings.userpreferences;

import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.merlin.ui.actions.ActionBaseTestCase;
import com.mysql.merlin.ui.helper.Option;

public class UserPreferencesTest extends ActionBaseTestCase {

	public void testShowPreferences() throws Exception {
		UserPreferences action = createAction(UserPreferences.class, "", "UserPreferences");
		assertEquals("success", proxy.execute());
		// The page shows the logged-in user, admin.
		assertEquals("admin", action.getUserName());
		boolean selected = false;
		for (Option option : action.getTimeZoneOptions()) {
			// Using |= means only one option needs to be both selected and equal to the admin's
			// stored zone.
			selected |= option.isSelected() && option.getValue().equals("Europe/Berlin");
		}
		assertTrue(selected);
		selected = false;
		for (Option option : action.getRolesOptions()) {
			// The selected role option must be the user's own role.
			selected |= option.isSelected() && option.getValue().equals(action.getUserRole());
		}
		assertTrue(selected);
	}

	/**
	 * Time zone and locale become user properties; the new password is stored.
	 */
	public void testSavePreferences() throws Exception {
		SaveUserPreferences action = createAction(SaveUserPreferences.class, "", "SaveUserPreferences");
		action.setUserName("admin");
		action.setUserRole("manager");
		action.setLocaleName("de");
		action.setTimeZone("America/New_York");
		action.setPasswordUpdate("secret");
		action.setPasswordUpdateConfirm("secret");
		assertEquals("success", proxy.execute());
		UserEntry admin = service.getUser("admin");
		assertEquals("America/New_York", service.getUserPropertyAsString(admin, "user.timezone"));
		assertEquals("de", service.getUserPropertyAsString(admin, "user.locale"));
		// The password is compared as given, so it is stored as typed.
		assertEquals("secret", admin.getUserPass());
	}

	public void testSaveWithoutTimeZone() throws Exception {
		SaveUserPreferences action = createAction(SaveUserPreferences.class, "", "SaveUserPreferences");
		action.setUserName("admin");
		action.setUserRole("manager");
		action.setLocaleName("en");
		// Empty password fields are allowed here; the only missing value is the time zone, which
		// the expected error names.
		action.setPasswordUpdate("");
		action.setPasswordUpdateConfirm("");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("settings.userprefs.error.invalidTimeZone");
	}
}
