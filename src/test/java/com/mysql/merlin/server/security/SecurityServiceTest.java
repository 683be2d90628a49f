package com.mysql.merlin.server.security;

import com.mysql.etools.exception.CodedException;
import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.merlin.server.ServiceMgrServices;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.network.dao.MySQLNetworkException;
import com.mysql.merlin.server.preferences.dao.Property;
import com.mysql.merlin.server.security.dao.UserEntry;

public class SecurityServiceTest extends MerlinServiceTestCase
{
	public SecurityService svc;

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();

		svc = ((ServiceMgrServices) mgr).getServiceMgr().getSecurityService();

		dba = createUserForTest("dba00001", "password1234", "dba");
		agent = createUserForTest("agent001", "password1234", "agent");

	}

	// this version uses 'root' to do the creation.
	private void createUserForTestExpectException(String name, String pw, String role, String msg)
	{
		createUserForTestExpectException(root, name, pw, role, msg);
	}

	// this version uses the given creator to do the creation.
	private void createUserForTestExpectException(UserEntry creator, String name, String pw, String role, String msg)
	{
		try {
			createUserForTest(creator, name, pw, role);
			fail(msg);
		} catch (Exception e) {
			// exception is expected: passed test
		}
	}

	public void testCreateUser()
	{
		String msg;

		// test invalid things:
		// - bogus role
		createUserForTestExpectException("someinvaliduser", "password1234", "no_such_role",
				"should not be able to create an invalid role");

		// test valid things:
		// - manager
		UserEntry manager2 = createUserForTest(admin, "manager2", "password1234", "manager");

		// Check for first run flag:
		Property firstRun = mgr.getUserProperty(manager2, "ui.firstRun");
		assertEquals("true", firstRun.getPropValue());

		// - dba
		createUserForTest(admin, "dba2", "password1234", "dba");

		// - agent
		createUserForTest(admin, "agent002", "password1234", "agent");

		// test invalid things:
		// - try to create another "manager2" user
		// - dup user names by others are in the method, tested below
		createUserForTestExpectException("manager2", "password1234", "manager", "should not be able to create another"
				+ " 'manager2' user");

		UserEntry current = dba;
		for (int i = 0; i < 2; i++)
		// test for dba and agent user creation
		{
			// - try to create users as 'dba', then as 'agent'
			msg = current.getUserRole() + " should not be able to create users";
			createUserForTestExpectException(current, "manager2", "password1234", "manager", msg);
			createUserForTestExpectException(current, "dba00002", "password1234", "dba", msg);
			createUserForTestExpectException(current, "agent002", "password1234", "agent", msg);
			current = agent;
		}

	}

	public void testUpdateUser()
	{
		// - set password of temp user
		String testuser = "testuser";
		UserEntry test = createUserForTest(testuser, "password1234", "manager");

		// valid things
		svc.updateUser(root, test, "somenewpassword123", "dba", null); // changes
		// role
		// and
		// password
		svc.updateUser(admin, test, "password1234", "manager", null); // change
		// back
		svc.updateUser(test, test, "anothernewpassword123", "manager", null); // change
		// password
		// alone
		try {
			svc.updateUser(test, test, "anothernewpassword123", "dba", null); // FAILS
			// by
			// changing
			// own
			// role
			fail("a user should not be able to change his own role");
		} catch (CodedException ua) {
			// exception is expected.
		}
		try {
			svc.updateUser(dba, test, "passwordpassword9876", "dba", null); // cross-user
			fail("dba should not be able to update other users");
		} catch (CodedException ua) {
			// exception is expected.
		}

	}

	public void testUpdateUserRename()
	{
		String testuser = "testuser";
		String testuser2 = "testuser2";
		UserEntry test = createUserForTest(testuser, "password1234", "manager");

		svc.updateUser(root, test, "somenewpassword123", "dba", "testuser2"); // changes
		// role,
		// name
		// and
		// password
		svc.updateUser(admin, test, "password1234", "manager", "testuser"); // change
		// back
		UserEntry ue1 = svc.updateUser(test, test, "anothernewpassword123", "manager", "testuser2"); // change
		// password
		// and
		// name
		UserEntry test2 = svc.getUser("testuser2");
		UserEntry ue2 = svc.updateUser(root, test2, "", "manager", "testuser"); // change
		// name,
		// keeping
		// pw.
		UserEntry ue3 = svc.updateUser(root, test2, "x123", "manager", ""); // change
		// password,
		// empty
		// name
		// keeps
		// the
		// old
		// one
		assertEquals(ue1.getUserPass(), ue2.getUserPass());
		assertEquals(testuser2, ue3.getUserName());

	}

	public void testDeleteUser()
	{
		String dummyUser = "dummyuser";
		UserEntry ue = createUserForTest(dummyUser, "password1234", "dba");
		try {
			svc.deleteUser(dba, dummyUser);
			fail("dba should not be able to delete a user");
		} catch (CodedException e) {
			// exception is expected.
		}

		svc.deleteUser(admin, dummyUser);
		users.remove(ue); // but we don't have to reset the user, so remove it
		// from the users cache.

	}

	public void testGetUser()
	{
		svc.getUser(root, "manager1");
		svc.getUser(admin, "agent001");
		try {
			svc.getUser(dba, "agent001");
		} catch (CodedException e) {
			// exception is expected.
		}
		svc.getUser(dba, "dba00001");
	}

	// Switched off: it needs the remote subscription service to accept the credentials, and its
	// stand-in refuses every request.
	public void x_testSetMySQLNetworkCredentials()
	{
		// - validated credentials (requires call out to Network server)
		String basicUser = "tester@mail.example";
		String basicPass = "testing";
		svc.setMySQLNetworkCredentials("tester@mail.example", "testing", true);
		checkCredentialsInPreferences(basicUser, basicPass);

		// - using non-validated credentials (no network call)
		svc.setMySQLNetworkCredentials(basicUser, basicPass, false);
		checkCredentialsInPreferences(basicUser, basicPass);

		// - using bogus credentials
		try {
			svc.setMySQLNetworkCredentials("bogus", "foo", true);
			fail("validation of bogus network credentials failed");
		} catch (MySQLNetworkException rex) {
			// exception is expected.
		}
		checkCredentialsInPreferences(basicUser, basicPass);
		svc.setMySQLNetworkCredentials("bogus", "foo", false);
		checkCredentialsInPreferences("bogus", "foo");

	}

	private void checkCredentialsInPreferences(String basicUser, String basicPass)
	{
		Property user = mgr.getServerProperty("network.username");
		assertEquals(basicUser, user.getPropValue());
		Property md5pass = mgr.getServerProperty("network.md5password");
		assertEquals(svc.md5Hash(basicPass), md5pass.getPropValue());
	}

	public void testListAllUsers()
	{
		svc.listAllUsers(root);
		svc.listAllUsers(admin);
		try {
			svc.listAllUsers(dba);
			fail("dba cannot list all users");
		} catch (CodedException u) {
			// exception is expected
		}
	}

	public void testListServersForUser()
	{
		String serverName = createServerForTest(0);
		UserEntry dba2 = createUserForTest("dba00002", "password1234", "dba");
		svc.authorizeUserForServer(root, dba2.getUserName(), serverName);

		try {
			svc.listServersForUser(dba, dba2.getUserName());
			fail("a dba should not be able to list other's servers");
		} catch (CodedException u) {
			// exception is expected
		}
		ServerEntry[] servers = svc.listServersForUser(dba2, dba2.getUserName());
		assertTrue(servers.length == 1);

		servers = svc.listServersForUser(admin, dba2.getUserName());
		assertTrue(servers.length == 1);
	}

	public void testAuthorizeUserForServer()
	{
		String serverName = createServerForTest(0);

		try {
			svc.authorizeUserForServer(dba, dba.getUserName(), serverName);
			fail("dba should not able to authorize users to servers");
		} catch (CodedException u) {
			// exception is expected
		}
		svc.authorizeUserForServer(admin, dba.getUserName(), serverName);

		// test authorize a second time
		svc.authorizeUserForServer(admin, dba.getUserName(), serverName);
	}

	public void testRevokeUserFromServer()
	{
		String serverName = createServerForTest(0);
		svc.authorizeUserForServer(admin, dba.getUserName(), serverName);
		try {
			svc.revokeUserFromServer(dba, dba.getUserName(), serverName);
			fail("dba should not be able to revoke server priveleges");
		} catch (CodedException u) {
			// exception is expected
		}
		svc.revokeUserFromServer(admin, dba.getUserName(), serverName);
	}

}
