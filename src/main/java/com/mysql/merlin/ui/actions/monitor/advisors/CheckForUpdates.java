/*
 * Reports the bundle info's rule count, graph count, readme and version, and falls back to a
 * localized no-bundle text for the version when the service returns no bundle info or its version
 * is null.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.MonitorImportInfo;
import com.mysql.merlin.ui.actions.BaseAction;

public class CheckForUpdates extends BaseAction {
	private static final long	serialVersionUID	= 1L;

	public CheckForUpdates() {

	}

	private int		numRules	= 0;
	private int		numGraphs	= 0;
	private String	version;
	private String	readme;

	public int getNumGraphs() {
		return numGraphs;
	}

	public int getNumRules() {
		return numRules;
	}

	public String getReadme() {
		return readme;
	}
	@Override
	public String getVersion() {
		return version;
	}

	public String execute() {
		MonitorImportInfo advisorInfo = getApplicationService().getAdvisorBundleInfo();

		if( advisorInfo != null ) {
			numRules = advisorInfo.getCount();
			numGraphs = advisorInfo.getGraphCount();
			readme = advisorInfo.getReadme();
			version = advisorInfo.getVersion();
		}

		// Also covers bundle info that is present but has no version; the counts and readme then
		// keep the values read from it.
		if( version == null ) {
			version = getTxt( "advisors.checkForUpdates.text.noBundle" );
		}

		return "success";
	}
}
