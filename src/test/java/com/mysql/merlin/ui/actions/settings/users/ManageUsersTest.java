/*
 * Runs the user management actions: the list page gives "success" and create, edit, delete and
 * details each answer with a "json" result whose errors or "ret" flag live in the payload. The
 * tests look users up by name through the service, so the fixture users "admin" and "Mike" must
 * exist, and admin is the logged-in account.
 */
package com.mysql.merlin.ui.actions.settings.users;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import org.json.JSONObject;

public class ManageUsersTest extends ActionBaseTestCase {

	public void testListUsers() throws Exception {
		ManageUsers action = createAction(ManageUsers.class, "", "ManageUsers");
		assertEquals("success", proxy.execute());
		// The page lists every user the service knows.
		assertEquals(service.listAllUsers().length, action.getUsers().length);
	}

	public void testCreateUserWithoutName() throws Exception {
		// No fields are set, so the missing name is the error expected.
		createAction(CreateUser.class, "", "CreateUser");
		assertEquals("json", proxy.execute());
		assertHasLocalizedJsonError("settings.users.error.invalidUserName");
	}

	public void testCreateUser() throws Exception {
		CreateUser action = createAction(CreateUser.class, "", "CreateUser");
		action.setUserName("operator");
		action.setPassword("secret");
		action.setPasswordConfirm("secret");
		action.setRole("dba");
		assertEquals("json", proxy.execute());
		assertEquals("dba", service.getUser("operator").getUserRole());
	}

	/**
	 * A new name and role; the password stays when none is given.
	 */
	public void testEditUser() throws Exception {
		EditUser action = createAction(EditUser.class, "", "EditUser");
		// Mike's id is read before the rename, since lookup by the old name fails afterwards.
		action.setUserId(service.getUser("Mike").getUserId());
		action.setUserName("Michael");
		action.setRole("manager");
		assertEquals("json", proxy.execute());
		assertEquals("manager", service.getUser("Michael").getUserRole());
		// "mysql" is Mike's existing password, kept because no new one was given.
		assertEquals("mysql", service.getUser("Michael").getUserPass());
	}

	public void testDeleteUser() throws Exception {
		DeleteUser action = createAction(DeleteUser.class, "", "DeleteUser");
		action.setUserId(service.getUser("Mike").getUserId());
		assertEquals("json", proxy.execute());
		assertNull(service.getUser("Mike"));
	}

	/**
	 * Nobody can delete the account they are logged in with.
	 */
	public void testDeleteOwnAccount() throws Exception {
		DeleteUser action = createAction(DeleteUser.class, "", "DeleteUser");
		// admin is the logged-in account, so this deletion must be refused.
		action.setUserId(service.getUser("admin").getUserId());
		assertEquals("json", proxy.execute());
		// The refusal is reported through "ret" being false while the result stays "json".
		assertFalse(new JSONObject(action.getJson()).getBoolean("ret"));
		assertNotNull(service.getUser("admin"));
	}

	public void testGetUserDetails() throws Exception {
		GetUserDetails action = createAction(GetUserDetails.class, "", "GetUserDetails");
		action.setUserId(service.getUser("Mike").getUserId());
		assertEquals("json", proxy.execute());
		JSONObject json = new JSONObject(action.getJson());
		// Details come back as flat name and role fields.
		assertEquals("Mike", json.getString("name"));
		assertEquals("dba", json.getString("role"));
	}
}
