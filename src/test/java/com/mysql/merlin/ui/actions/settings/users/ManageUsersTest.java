package com.mysql.merlin.ui.actions.settings.users;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class ManageUsersTest extends ActionBaseTestCase {

	public void testListUsers() throws Exception {
		ManageUsers action = createAction(ManageUsers.class, "", "ManageUsers");
		assertEquals("success", proxy.execute());
		assertEquals(service.listAllUsers().length, action.getUsers().length);
	}

	public void testCreateUserWithoutName() throws Exception {
		createAction(CreateUser.class, "", "CreateUser");
		assertEquals("json", proxy.execute());
		assertHasLocalizedJsonError("settings.users.error.invalidUserName");
	}
}
