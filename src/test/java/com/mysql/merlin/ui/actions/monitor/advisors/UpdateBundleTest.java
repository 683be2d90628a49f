package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.UploadBaseTestCase;

public class UpdateBundleTest extends UploadBaseTestCase {
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	/**
	 * A jar that is no advisor bundle is reported on the update page.
	 */
	public void testNormalCase() throws Exception {
		createAction(UpdateBundle.class, "", "UpdateBundle", "local");
		prepareRequestWrapper(new String[] { "advisorsJar" }, new String[] { "InvalidAdvisor.jar" });
		assertEquals("success", proxy.execute());
		assertEquals("/CheckForUpdates.action", response.getRedirectedUrl());
		assertHasLocalizedError("advisorBundle.error.badAdvisorsJar");
	}
}
