package com.mysql.merlin.server.monitors;

import com.mysql.etools.util.HtmlWikiFilter;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.monitors.dao.Monitor;

import java.util.Date;
import java.util.Map;

public class HtmlMonitorOutput extends MonitorOutput {
    private final ResourceContainer rc;

    public HtmlMonitorOutput(final Monitor monitor,
                             final String server,
                             final String alarmLevel,
                             final Map<String, String> vars,
                             final ResourceContainer rc,
                             final Date t) {
        super(monitor, server, alarmLevel, vars, rc.str(), t);
        // Must be set before renderWiki, because render reads rc.
        this.rc = rc;
        this.renderWiki();
    }

    @Override
    String render(String s) {
        // A new filter is created for each field.
        return new HtmlWikiFilter(rc).filter(s);
    }
}
