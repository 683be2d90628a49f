package com.mysql.merlin.ui.actions;

import com.mysql.merlin.ui.actions.settings.servers.PrepareServerList;

/**
 * Tests for {@link AuthenticationInterceptor}.
 */
public class AuthenticationInterceptorTest extends ActionBaseTestCase
{
	@Override
	protected void setUp() throws Exception
	{
		super.setUp();

		// we use the About action as intercepted target
		createAction(About.class, "", "About");
	}

	/**
	 * Check that an authenticated, non-proxied action can access our
	 * authentication interceptor successfully without triggering
	 * authentication.
	 * 
	 * @throws Exception
	 */
	public void testDirectInterceptionAuthenticated() throws Exception
	{
		AuthenticationInterceptor interceptor = new AuthenticationInterceptor();
		// Calls intercept directly. invoke() then runs the rest of the stack and About, hence
		// SUCCESS.
		String result = interceptor.intercept(proxy.getInvocation());
		assertEquals(BaseAction.SUCCESS, result);
	}

	/**
	 * Check that a non-authenticated, non-proxied action is sent to login by our
	 * authentication interceptor.
	 * 
	 * @throws Exception
	 */
	public void testDirectInterceptionNotAuthenticated() throws Exception
	{
		// simulate logged out user
		logOut();

		AuthenticationInterceptor interceptor = new AuthenticationInterceptor();
		String result = interceptor.intercept(proxy.getInvocation());
		// BaseAction.LOGIN must equal the "login" string the interceptor returns.
		assertEquals(BaseAction.LOGIN, result);

		// Check that request will be stored so that the user can revisit the
		// initially requested page/action once logged in.
		String requestedPath = (String) getSessionValue("requestedUrl");

		// createAction turns namespace "" and name "About" into this path.
		assertEquals("/About.action", requestedPath);
	}

	/**
	 * Checks if authenticated user is let in if authentication was required.
	 * 
	 * @throws Exception
	 */
	public void testProxyInterceptionAuthenticated() throws Exception
	{
		// setUp already logged in admin, so this repeats it explicitly.
		logIn("admin");
		
		String result = proxy.execute();
		assertEquals(BaseAction.SUCCESS, result);
	}
	
	/**
	 * Checks if non-authenticated user is sent to login if authentication was
	 * required.
	 * 
	 * @throws Exception
	 */
	public void testProxyInterceptionNotAuthenticated() throws Exception
	{
		// simulate logged out user
		logOut();
		
		// Passes only because the stack configured for About includes this interceptor.
		String result = proxy.execute();
		assertEquals(BaseAction.LOGIN, result);
		
		// Check that request will be stored so that the user can revisit the
		// initially requested page/action once logged in.
		String requestedPath = (String) getSessionValue("requestedUrl");
		
		assertEquals("/About.action", requestedPath);
	}
	
	/**
	 * Checks if json action interception works.
	 * 
	 * @throws Exception
	 */
	public void testJsonActionInterception() throws Exception
	{
		// Replaces the proxy from setUp. PrepareServerList is a JSON action, hence "jsonLogin".
		createAction(PrepareServerList.class, "", "PrepareServerList");
		// simulate logged out user
		logOut();
		
		String result = proxy.execute();
		assertEquals("jsonLogin", result);
		
		// Check that request will not be stored for json actions
		Object requestedPath = getSessionValue("requestedUrl");
		
		assertNull(requestedPath);
	}
}
