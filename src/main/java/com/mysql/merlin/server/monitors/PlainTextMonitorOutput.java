/*
 * Monitor output whose wiki-formatted text is rendered as plain text: the constructor passes the
 * fields to MonitorOutput, keeps the ResourceContainer and formats at once, and render runs each
 * string through a PlainWikiFilter built from rc.
 */
package com.mysql.merlin.server.monitors;

import com.mysql.etools.util.PlainWikiFilter;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.monitors.dao.Monitor;

import java.util.Date;
import java.util.Map;

public class PlainTextMonitorOutput extends MonitorOutput {
	private final ResourceContainer rc;

	public PlainTextMonitorOutput(Monitor monitor, String server,
			String alarmLevel, Map<String, String> vars, ResourceContainer rc,
			Date timestamp) {
		super(monitor, server, alarmLevel, vars, rc.str(), timestamp);
		// rc is assigned before renderWiki so render can build its filter from it.
		this.rc = rc;
		renderWiki(); // take care of the formatting immediately
	}

	@Override
	String render(String s) {
		return new PlainWikiFilter(rc).filter(s);
	}
}
