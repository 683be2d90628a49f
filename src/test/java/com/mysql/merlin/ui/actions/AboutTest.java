/*
 * Checks that the About action, created through the shared test proxy with the default admin
 * login, executes to success.
 */
package com.mysql.merlin.ui.actions;

/**
 * Tests for the {@link About} action.
 */
public class AboutTest extends ActionBaseTestCase
{
	private About about;

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
		about = createAction(About.class, "/", "About", null);
	}

	public void testNormalCase() throws Exception
	{
		// createAction returns null when the configured action's class is not About, so this also
		// checks the action mapping.
		assertNotNull(about);

		// Executing through the proxy runs the whole invocation rather than calling execute
		// directly.
		String result = proxy.execute();
		assertEquals(BaseAction.SUCCESS, result);
	}
}
