package com.mysql.merlin.ui.actions;

/**
 * Tests for the {@link Auth} action.
 */
public class AuthTest extends ActionBaseTestCase
{
	private Auth action;
	
	protected void setUp() throws Exception
	{
		super.setUp();
		action = createAction(Auth.class, "/", "Auth");
	}
	
	/**
	 * Model is happy, so should be the action if admin exists and setup was
	 * already run.
	 * 
	 * @throws Exception
	 */
	// Switched off: it needs a licence key that verifies, and no test key does.
	public void x_testWithUserNoSetup() throws Exception
	{
		// Admin is already logged in by base setUp, so the expected result is "notNeeded" despite
		// these inputs.
		action.addActionUserInput("username", "Holzmichel");
		action.addActionUserInput("password", "jaaaa er lebt noch");

		assertEquals("notNeeded", proxy.execute());

		String name = action.getUsername();
		assertEquals("Holzmichel", name);

		String password = action.getPassword();
		assertEquals("jaaaa er lebt noch", password);
	}
	
	/**
	 * Tries to work on the auth action when setup is needed.
	 * 
	 * @throws Exception
	 */
	public void testWithUserAndSetup() throws Exception
	{
		// These credentials make the fake service require setup, and the setup case takes
		// precedence over the logged-in admin.
		service.setMySQLNetworkCredentials("expired_trial@mail.example", "admin", false);
		
		assertEquals("setup", proxy.execute());
	}
	
	/**
	 * Tests the action when no user is yet logged in.
	 * 
	 * @throws Exception
	 */
	// Switched off: it needs a licence key that verifies, and no test key does.
	public void x_testNoUser() throws Exception
	{
		// simulate logged out user
		logOut();
		service.setMySQLNetworkCredentials("test_platinum@mail.example", "admin", false);
		
		assertEquals(Auth.SUCCESS, proxy.execute());
	}
}
