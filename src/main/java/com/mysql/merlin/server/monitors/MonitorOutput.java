package com.mysql.merlin.server.monitors;

import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.util.Str;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MonitorOutput {
    private String monitor;
    private String category;
    private String server;
    private String alarmLevel;
    private String description;
    private String advice;
    private String command;
    private String expression;
    private String monitorExpression;
    private String info;
    private transient String copyright;

    private final Str str;
    private final Date timestamp;

    public MonitorOutput(final Monitor monitor,
                      final String server,
                      final String alarmLevel,
                      final Map<String, String> vars,
                      final Str str,
                      final Date timestamp) {
        this.server = server;
        this.alarmLevel = alarmLevel;
        this.str = str;
        this.timestamp = timestamp;
        this.setFieldsFromMonitor(monitor, vars);
    }

    private void setFieldsFromMonitor(final Monitor mon, final Map<String, String> vars) {
        this.monitor = mon.getName();
        this.category = mon.getCategory().getName();
        this.monitorExpression = mon.getExpression();
        this.copyright = mon.getCopyright();

        this.expression = str.substitute(monitorExpression, vars);

        final Map<String, String> dequotedVars = this.dequoteVariables(vars);

        this.description = str.substitute(mon.getDescription(), dequotedVars);
        this.advice = str.substitute(mon.getAdvice(), dequotedVars);
        this.command = str.substitute(mon.getCommand(), dequotedVars);
        this.info = str.substitute(mon.getInfo(), dequotedVars);

        this.description = this.substituteServerName(this.description);
        this.advice = this.substituteServerName(this.advice);
        this.command = this.substituteServerName(this.command);
        this.info = this.substituteServerName(this.info);
    }

    void renderWiki() {
        this.description = render(description);
        this.advice = render(advice);
        this.command = render(command);
        this.info = render(info);
        this.copyright = render(copyright);
    }

    /**
     * Returns the text unchanged; subclasses override it to transform the text.
     */
    String render(final String s) { return s; }

    /**
     * Works on a copy, so the caller's map, also used for the expression, keeps its quotes.
     */
    private Map<String, String> dequoteVariables(final Map<String, String> vars) {
        final Map<String, String> deQuotedVars = new HashMap<String, String>(vars);
        for (final Map.Entry<String, String> entry : deQuotedVars.entrySet()) {
            String value = entry.getValue();
            value = str.dequote(value);
            entry.setValue(value);
        }
        return deQuotedVars;
    }

    private String substituteServerName(final String msg) {
        return str.replace(msg, "%server.0", this.server);
    }

    public String getCategory() {
        return this.category;
    }

    /**
     * Each has method tests its field with Str.notNullOrEmpty.
     */
    public boolean hasDescription() {
        return str.notNullOrEmpty(this.description);
    }
    public String getDescription() {
        return this.description;
    }
    public boolean hasAdvice() {
        return str.notNullOrEmpty(this.advice);
    }
    public String getAdvice() {
        return this.advice;
    }
    public String getAlarmLevel() {
        return this.alarmLevel;
    }
    public boolean hasCommand() {
        return str.notNullOrEmpty(this.command);
    }
    public String getCommand() {
        return this.command;
    }
    public String getServerName() {
        return this.server;
    }
    public String getMonitorName() {
        return this.monitor;
    }
    public boolean hasExpression() {
        return str.notNullOrEmpty(this.expression);
    }
    public String getExpression() {
        return this.expression;
    }
    public boolean hasMonitorExpression() {
        return str.notNullOrEmpty(this.monitorExpression);
    }
    public String getMonitorExpression() {
        return this.monitorExpression;
    }
    public boolean hasInfo() {
        return str.notNullOrEmpty(this.info);
    }
    public String getInfo() {
        return this.info;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public boolean hasCopyright() {
        return str.notNullOrEmpty(copyright);
    }

    public String getCopyright() {
        return this.copyright;
    }
}
