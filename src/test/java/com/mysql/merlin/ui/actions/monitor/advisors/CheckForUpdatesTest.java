/*
 * Tests CheckForUpdates through the action proxy. With only network credentials set, the version
 * must equal the localized no-bundle text. The disabled test imports a bundle jar and checks that
 * the reported rule count, graph count, readme and version each match what the import returned.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.TestUtil;
import com.mysql.merlin.server.monitors.dao.MonitorImportInfo;
import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import java.io.File;

public class CheckForUpdatesTest extends ActionBaseTestCase {
	private CheckForUpdates action;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		action = createAction( CheckForUpdates.class, "", "CheckForUpdates" );
	}

	public void testNoAdvisors() throws Exception {
		service.setMySQLNetworkCredentials( "test_silver@mail.example", "PASSWORD_PLACEHOLDER", false );

		assertEquals( "success", proxy.execute() );
		assertSameText( "advisors.checkForUpdates.text.noBundle", action.getVersion() );
	}

	// Switched off: it needs the maker's advisor bundle jar, which is not in the project.
	public void x_testValidAdvisors() throws Exception {
		File advisorFile = new File( TestUtil.merlinTestDir(), "AdvisorScript-Platinum-1.2.0.6465.jar" );
		// The import result supplies the expected values, because execute reads the bundle info
		// back from the same service.
		MonitorImportInfo advisorInfo = service.importResources( advisorFile );
		assertEquals( "success", proxy.execute() );
		assertEquals( advisorInfo.getCount(), action.getNumRules() );
		assertEquals( advisorInfo.getGraphCount(), action.getNumGraphs() );
		assertEquals( advisorInfo.getReadme(), action.getReadme() );
		assertEquals( advisorInfo.getVersion(), action.getVersion() );
	}
}
