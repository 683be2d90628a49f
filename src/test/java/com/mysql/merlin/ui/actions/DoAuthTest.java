/*
 * Drives DoAuth through the proxy from ActionBaseTestCase and checks the result name, the
 * localized errors and the session state. It covers empty fields, an unknown user, a wrong
 * password, a login that redirects to a saved URL, and a plain login. The plain login must also
 * remove the graphs directory. The successful cases expect the test service to hold a user whose
 * password is "mysql".
 */
package com.mysql.merlin.ui.actions;

import java.io.File;

public class DoAuthTest extends ActionBaseTestCase {

	private DoAuth action;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		action = createAction(DoAuth.class, "/", "DoAuth");
	}

	/**
	 * Check if input='ok' if passed blank username
	 */
	public void testEmptyUserName() throws Exception {
		action.setPassword("admin");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("requiredstring", "auth.usernameLabel");
		// Only the password was set, so the echoed username is null while the password comes back
		// unchanged.
		assertNull(action.getDisplayString(null, null, "username"));
		assertEquals("admin", action.getDisplayString(null, null, "password"));
	}

	/**
	 * Check if input='ok' if passed blank password
	 */
	public void testEmptyPassword() throws Exception {
		action.setUsername("admin");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("requiredstring", "auth.passwordLabel");
		assertEquals("admin", action.getDisplayString(null, null, "username"));
		assertNull(action.getDisplayString(null, null, "password"));
	}

	/**
	 * Check if input='ok' if passed invalid username
	 */
	public void testWrongUser() throws Exception {
		action.setUsername("Gustav");
		action.setPassword("mysql");
		assertEquals("input", proxy.execute());
		// The unknown name is passed as the message argument, matching the way DoAuth formats
		// "auth.noUser".
		assertHasLocalizedError("auth.noUser", "Gustav");
		
	}

	/**
	 * Check if input='ok' if passed wrong password
	 */
	public void testWrongPassword() throws Exception {
		action.setUsername("Mike");
		action.setPassword("blah");
		assertEquals("input", proxy.execute());
		assertHasLocalizedError("auth.loginFailed");
	}

	/**
	 * Check doRedirect if requested URL existed
	 */
	public void testAuthenticateWithRedirect() throws Exception {
		// Putting "requestedUrl" in the session before execute makes DoAuth take the doRedirect
		// branch.
		setSessionValue("requestedUrl", "Dashboard.action");
		action.setUsername("Mike");
		action.setPassword("mysql");
		assertEquals("doRedirect", proxy.execute());
		assertEquals(Integer.valueOf(service.getUser("Mike").getUserId()), getSessionValue("userId"));
	}

	/**
	 * Check if success
	 */
	public void testAuthenticateNoRedirect() throws Exception {
		// Built the same way as the path in DoAuth, so the test targets the exact directory the
		// action deletes.
		String path = servletContext.getRealPath("/") + File.separatorChar + "web" + File.separatorChar + "graphs" + File.separatorChar;
		File directory = new File(path);
		if (!directory.exists()) {
			assertTrue(directory.mkdir());
			assertTrue(directory.exists());
		}
		// The dummy file keeps the directory from being empty, so the later check proves its
		// contents were removed too. Any file left by an earlier run is deleted first so that
		// createNewFile returns true.
		File dummyFile = new File(path + "dummy.txt");
		if (dummyFile.exists()) assertTrue(dummyFile.delete());
		assertTrue(dummyFile.createNewFile());
		action.setUsername("Mike");
		action.setPassword("mysql");
		assertEquals("success", proxy.execute());
		assertEquals(Integer.valueOf(service.getUser("Mike").getUserId()), getSessionValue("userId"));
		// Confirms the SUCCESS branch deleted the whole directory.
		assertFalse(directory.exists());
	}

}
