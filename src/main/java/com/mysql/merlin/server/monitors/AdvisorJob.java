/*
 * Tracks collected values for one monitor on one server and decides when to evaluate the monitor's
 * thresholds. Each datum enters through processCollect and is stored in currentValues. Evaluation
 * runs when the schedule interval has passed and every variable holds a datum whose timestamp lies
 * within the tolerance. evaluate then turns the values into strings, with counters turned into
 * deltas against previousValues, and scanThresholds tests thresholds through the parser and
 * reports a level to the schedule. Afterwards the current values move into previousValues and are
 * set to null, so the next evaluation waits for fresh data. The public entry points synchronize on
 * the job.
 */
package com.mysql.merlin.server.monitors;

import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.monitors.dao.Collect;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.Schedule;
import com.mysql.merlin.server.monitors.dao.Threshold;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdvisorJob {
    private static final String QUOTE = "\"";
    private static final String EMPTY_QUOTES = "\"\"";
    /**
     * Returned as the delta when a counter has no previous value.
     */
    private static final Integer ZERO = new Integer(0);
    private Schedule schedule;
    private ServerEntry server;
    private long evalTimeMsec;
    /**
     * Latest datum per variable since the last evaluation; a null entry means the variable has not
     * been refreshed yet.
     */
    private final Map<String, Datum> currentValues;
    /**
     * Datum used at the previous evaluation, which is the base for counter deltas.
     */
    private final Map<String, Datum> previousValues;
    /**
     * String form of each variable's value, handed to the parser; scanThresholds also puts
     * threshold values into it, and the map is reused across evaluations.
     */
    private final Map<String, String> expressionValues;
    /**
     * Names of variables whose item is a counter; their values are replaced by differences before
     * evaluation.
     */
    private final Set<String> deltaVars;
    private final ResourceContainer rc;
    private Monitor monitor;
    private final AbstractExpressionParser parser;

    public AdvisorJob(final Monitor monitor, final Schedule schedule, final ServerEntry server, final ResourceContainer rc, final AbstractExpressionParser parser) {
        this.currentValues = new HashMap<String, Datum>();
        this.previousValues = new HashMap<String, Datum>();
        this.expressionValues = new HashMap<String, String>();
        this.deltaVars = new HashSet<String>();
        this.monitor = monitor;
        this.rc = rc;
        this.parser = parser;
        this.schedule = schedule;
        // Schedules are later matched by id in changed(), and an id of zero or less is rejected
        // here.
        if (schedule.getId() <= 0) {
            throw new RuntimeException("Internal server problem.  Received an incomplete schedule:  Advisor = " + schedule.getMonitor().getName() + ", server = " + server.getServerName());
        }
        this.server = server;
        this.monitor = monitor;
        // Seeds both maps with the server's last known value for each collect, so the first
        // counter delta has a base.
        for (final Collect collect : monitor.getCollectList()) {
            this.addToMaps(collect);
        }
    }

    private void addToMaps(final Collect collect) {
        final Datum datum = this.getLastKnownCollectedValue(collect);
        this.addToMaps(collect, datum);
    }

    /**
     * Puts the same datum into the current and previous maps, so a newly added counter's base is
     * the datum it was added with.
     */
    private void addToMaps(final Collect collect, final Datum datum) {
        final String name = collect.getVariableName();
        final boolean isCounter = collect.getItem().isCounter();
        this.currentValues.put(name, datum);
        this.previousValues.put(name, datum);
        if (isCounter) {
            this.deltaVars.add(name);
        }
    }

    private boolean isCounter(final String var) {
        return this.deltaVars.contains(var);
    }

    private Datum getLastKnownCollectedValue(final Collect collect) {
        return this.server.getLastKnownCollectedValue(collect.getItem(), collect.getInstance());
    }

    /**
     * Data is ignored while the schedule is disabled or when it does not include this collect id.
     */
    public synchronized void processCollect(final int collectId, final Datum datum) {
        if (this.schedule.getEnabled() && this.schedule.containsCollectId(collectId)) {
            this.processDatum(collectId, datum);
        }
    }

    /**
     * A known name only gets its current datum replaced; an unknown name is added to both maps,
     * with this datum as its previous value too.
     */
    private void updateVariables(final int collectId, final Datum datum) {
        final String name = this.schedule.getNameForId(collectId);
        if (this.currentValues.containsKey(name)) {
            this.currentValues.put(name, datum);
        } else {
            this.addToMaps(this.schedule.getCollect(name), datum);
        }
    }

    /**
     * Never evaluates during a server blackout. Intervals of one second or less evaluate on every
     * datum. Otherwise the wall clock is compared with evalTimeMsec, which holds the timestamp of
     * the datum that triggered the last evaluation. Example: a 60000 ms interval and a last
     * evaluation at datum time T need System.currentTimeMillis() to be at least T + 60000.
     */
    private boolean timeToEval() {
        if (this.server.isBlackout()) {
            return false;
        }
        final long scheduleInterval = this.schedule.getFrequency().toMilliseconds();
        final int ONE_SECOND = 1000;
        if (scheduleInterval <= ONE_SECOND) {
            return true;
        }
        return System.currentTimeMillis() - this.evalTimeMsec >= scheduleInterval;
    }

    private void evaluate(final long datumTimestamp) {
        final Set<Map.Entry<String, Datum>> vars = this.currentValues.entrySet();
        for (final Map.Entry<String, Datum> entry : vars) {
            final String name = entry.getKey();
            final Datum datum = entry.getValue();
            Object value = datum.getValue();
            if (this.isCounter(name)) {
                value = this.toDelta(name, (Number) value);
            }
            this.expressionValues.put(name, this.datumValueToString(value));
        }
        this.scanThresholds(this.expressionValues);
        this.evalTimeMsec = datumTimestamp;
        // Must come after the loop, because toDelta reads the old previous values.
        this.previousValues.putAll(this.currentValues);
        this.nullifyCurrentValues();
    }

    /**
     * When both values exist, the difference is a Long if both are Long and a Double otherwise. A
     * negative difference, for example 100 after 250, is replaced by the current value 100. If
     * either side is missing, the delta falls back to the previous value, or to 0 when that is
     * null too. A warning is then logged unless tolerant data collection is on.
     */
    private Number toDelta(final String name, final Number curr) {
        final Datum prevDatum = this.previousValues.get(name);
        Number prev;
        if (prevDatum != null) {
            prev = (Number)prevDatum.getValue();
        }
        else {
            prev = null;
        }
        Number delta;
        if (curr != null && prev != null) {
            if (curr instanceof Long && prev instanceof Long) {
                delta = new Long(curr.longValue() - prev.longValue());
            }
            else {
                delta = new Double(curr.doubleValue() - prev.doubleValue());
            }
            if (delta.doubleValue() < 0.0) {
                delta = curr;
            }
        }
        else {
            delta = ((prev == null) ? AdvisorJob.ZERO : prev);
            final String msg = new Date() + " Previous: " + prev + " Current: " + curr + " Delta: " + delta + " For: " + name;
            if (!this.rc.tolerantDataCollection()) {
                this.rc.log("DataCollection", LogLevel.WARNING, msg);
            }
        }
        return delta;
    }

    private boolean warmedUp() {
        return true;
    }

    /**
     * Needs a datum for every variable, and every timestamp within the tolerance of the first
     * datum iterated. Example with tolerance 1000: times 10000, 10800 and 9500 pass because each
     * differs from 10000 by at most 1000; a time of 11200 would fail.
     */
    private boolean consistent() {
        // Syncs the maps with the schedule first, so removed collects no longer block evaluation
        // and added ones are seeded with their last known value.
        this.checkForCollectListChanges();
        if (this.currentValues.containsValue(null)) {
            return false;
        }
        final long tollerance = this.dataCollectionTolerance();
        Date previousDcTime = null;
        for (final Datum datum : this.currentValues.values()) {
            final Date dcTime = datum.getDate();
            if (previousDcTime == null) {
                previousDcTime = dcTime;
            }
            else {
                long difference = previousDcTime.getTime() - dcTime.getTime();
                difference = Math.abs(difference);
                if (difference <= tollerance) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Drops every map entry for a name the schedule no longer has and adds the names it newly has.
     */
    private void checkForCollectListChanges() {
        final Set<String> keys = new HashSet<String>(this.currentValues.keySet());
        final Set<String> collectNames = this.schedule.getCollectNames();
        final Set<String> deadKeys = new HashSet<String>(keys);
        deadKeys.removeAll(collectNames);
        if (!deadKeys.isEmpty()) {
            for (final String name : deadKeys) {
                this.currentValues.remove(name);
                this.previousValues.remove(name);
                this.deltaVars.remove(name);
            }
        }
        final Set<String> newKeys = new HashSet<String>(collectNames);
        newKeys.removeAll(keys);
        if (!newKeys.isEmpty()) {
            for (final String name : newKeys) {
                this.addToMaps(this.schedule.getCollect(name));
            }
        }
    }

    /**
     * Tolerance in milliseconds comes from the system property, defaulting to 1000; an unparseable
     * value is logged and 1000 is used.
     */
    private long dataCollectionTolerance() {
        try {
            final String tollStr = System.getProperty("MERLIN_MONITOR_DC_TOLERANCE_MILLIS", "1000");
            return Long.parseLong(tollStr);
        }
        catch (NumberFormatException e) {
            this.rc.log("DataCollection", e);
            return 1000L;
        }
    }

    /**
     * The datum is stored before the checks, so it counts even when evaluation is skipped;
     * evaluation then uses this datum's timestamp as evalTimeMsec.
     */
    private void processDatum(final int collectId, final Datum datum) {
        this.updateVariables(collectId, datum);
        if (!this.warmedUp()) {
            return;
        }
        if (!this.timeToEval()) {
            return;
        }
        if (!this.consistent()) {
            return;
        }
        this.evaluate(datum.getDate().getTime());
    }

    private void evaluationComplete(final String level, final Map<String, String> props) {
        this.schedule.processAdvisorTriggered(this.monitor, level, props);
    }

    /**
     * Setting the values through the entry set keeps the keys, so containsValue(null) in
     * consistent blocks evaluation until each name receives a new datum.
     */
    private void nullifyCurrentValues() {
        final Set<Map.Entry<String, Datum>> entries = this.currentValues.entrySet();
        for (final Map.Entry<String, Datum> entry : entries) {
            entry.setValue(null);
        }
    }

    void dumpCurrentValues() {
        System.out.println("CURRENT :");
        final Set<Map.Entry<String, Datum>> entries = this.currentValues.entrySet();
        for (final Map.Entry<String, Datum> entry : entries) {
            final Datum datum = entry.getValue();
            if (datum != null) {
                System.out.println("    " + entry.getKey() + "=" + datum.getValue() + " @ " + datum.getDate());
            }
            else {
                System.out.println("    " + entry.getKey() + "= null");
            }
        }
    }

    /**
     * Replaces the schedule only when the ids match; a schedule with any other id is ignored.
     */
    public synchronized void changed(final Schedule sched) {
        if (this.schedule.getId() == sched.getId()) {
            this.schedule = sched;
        }
    }

    /**
     * Thresholds are tried in list order. Each one's value is put into vars under its variable
     * name and the monitor expression is evaluated. The first result of exactly 1.0 sets the alarm
     * level and ends the scan; if none matches, SUCCESS is reported. A threshold whose evaluation
     * throws is reported as FAILURE, and the scan continues.
     */
    private void scanThresholds(final Map<String, String> vars) {
        final String bareExpression = this.monitor.getExpression();
        String expression = bareExpression;
        try {
            String levelName = Merlin.SUCCESS;
            for (final Threshold threshold : this.monitor.getThresholdsList()) {
                final String value = threshold.getValue();
                final String name = threshold.getVariableName();
                vars.put(name, value);
                // The substituted text only feeds the log and failure messages; the parser
                // evaluates the bare expression with vars.
                expression = this.parser.substitute(bareExpression, vars);
                try {
                    final double out = this.parser.getValue(this.monitor.getName(), bareExpression, vars);
                    this.rc.log("Advisors", LogLevel.DEBUG, bareExpression + " = " + expression + " = " + out);
                    final boolean expressionIsTrue = 1.0 == out;
                    if (expressionIsTrue) {
                        levelName = threshold.getAlarmLevel().getLevelName();
                        break;
                    }
                }
                catch (Exception e) {
                    this.monitorFailed(expression, e, vars);
                }
            }
            this.evaluationComplete(levelName, vars);
        }
        catch (RuntimeException e) {
            this.monitorFailed(expression, e, vars);
            throw e;
        }
        catch (Error e) {
            this.monitorFailed(expression, e, vars);
            throw e;
        }
    }

    /**
     * Falls back to toString when the throwable has no message, logs the monitor name, the
     * expression and the reason, then reports FAILURE with the current variables.
     */
    private void monitorFailed(final String expression, final Throwable t, final Map<String, String> props) {
        String reason = t.getMessage();
        if (reason == null) {
            reason = t.toString();
        }
        this.rc.log("Advisors", LogLevel.ERROR, this.monitor.getName() + ": " + expression);
        this.rc.log("Advisors", LogLevel.ERROR, reason);
        this.evaluationComplete(Merlin.FAILURE, props);
    }

    /**
     * Strings are wrapped in double quotes and null becomes a pair of quotes; other values keep
     * their toString form. MonitorOutput strips the quotes with dequote for its message fields.
     */
    private String datumValueToString(final Object value) {
        String stringValue;
        if (value == null) {
            stringValue = EMPTY_QUOTES;
        }
        else if (value instanceof String) {
            stringValue = QUOTE + value.toString() + QUOTE;
        }
        else {
            stringValue = value.toString();
        }
        return stringValue;
    }

    public Schedule getSchedule() {
        return this.schedule;
    }
}
