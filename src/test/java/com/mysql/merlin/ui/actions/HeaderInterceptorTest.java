/*
 * Checks that HeaderInterceptor sets a UTF-8 content type that matches the action's result. About
 * yields "text/html; charset=UTF-8" and PrepareServerList yields "application/json;
 * charset=UTF-8". Each case runs once by calling intercept directly on the proxy's invocation and
 * once through proxy.execute.
 */
package com.mysql.merlin.ui.actions;

import com.mysql.merlin.ui.actions.settings.servers.PrepareServerList;

public class HeaderInterceptorTest extends ActionBaseTestCase {

	public void testDirectInterceptionCallNonJson() throws Exception {
		createAction(About.class, "", "About");
		HeaderInterceptor interceptor = new HeaderInterceptor();
		assertEquals("success", interceptor.intercept(proxy.getInvocation()));
		assertEquals("text/html; charset=UTF-8", response.getContentType());
	}
	
	/**
	 * Same expectation when the action runs through proxy.execute.
	 */
	public void testNormalInterceptionCallNonJson() throws Exception {
		createAction(About.class, "", "About");
		assertEquals("success", proxy.execute());
		assertEquals("text/html; charset=UTF-8", response.getContentType());
    }
	
	public void testDirectInterceptionCallJson() throws Exception {
		createAction(PrepareServerList.class, "", "PrepareServerList");
		HeaderInterceptor interceptor = new HeaderInterceptor();
		assertEquals("json", interceptor.intercept(proxy.getInvocation()));
		assertEquals("application/json; charset=UTF-8", response.getContentType());
	}
	
	public void testNormalInterceptionCallJson() throws Exception {
		createAction(PrepareServerList.class, "", "PrepareServerList");
		assertEquals("json", proxy.execute());
		assertEquals("application/json; charset=UTF-8", response.getContentType());
    }
}
