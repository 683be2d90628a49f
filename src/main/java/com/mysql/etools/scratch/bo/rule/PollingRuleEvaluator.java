/*
 * Evaluates one rule schedule repeatedly on a thread pool and records an alarm level for each
 * pass. Each pass reads the current value of every bound inventory attribute and puts it into a
 * variable map as expression text. It then tries the rule's thresholds in order, binding each
 * threshold's value and asking the parser for the expression's result. The first threshold whose
 * expression yields exactly 1.0 sets the level, and if none does the level is SUCCESS. A threshold
 * whose expression throws reports FAILURE, and every result goes back to the Schedule through
 * evaluated.
 */
package com.mysql.etools.scratch.bo.rule;

import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.DcSchedule;
import com.mysql.etools.scratch.pom.DoubleCounter;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.LongCounter;
import com.mysql.etools.scratch.pom.VariableBinding;
import com.mysql.merlin.exception.NotImplementedException;
import com.mysql.merlin.server.ThreadPool;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.monitors.AbstractExpressionParser;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class PollingRuleEvaluator {

    private static final String QUOTE = "\"";
    /**
     * Text used for a null datum, so a missing value still appears in the expression as an empty
     * string literal.
     */
    private static final String EMPTY_QUOTES = "\"\"";

    private Schedule schedule;
    /**
     * Wall-clock start of the current pass. It is set at the start of each run and used to shorten
     * the next delay by the time the pass took.
     */
    private long runTimeMs;
    private final AbstractExpressionParser parser;

    PollingRuleEvaluator(Schedule schedule, AbstractExpressionParser parser) {
        this.parser = parser;
        this.schedule = schedule;
    }

    /**
     * The first pass runs one full frequency interval from now, and each pass then reschedules the
     * same runnable itself.
     */
    void addToThreadPool(ThreadPool tp) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Any Throwable from a pass is printed and swallowed, so the rescheduling below
                // still happens.
                try {
                    runTimeMs = System.currentTimeMillis();
                    evaluate();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                long interval = schedule.getFrequency().toMilliseconds();
                long duration = System.currentTimeMillis() - runTimeMs;
                // Subtracting the pass duration keeps runs near a fixed rate. With a 60000 ms
                // interval and a 1500 ms pass, the next run is in 58500 ms. A pass longer than the
                // interval gives a negative delay.
                long delay = interval - duration;
                tp.schedule(this, delay);

                System.out.println(PollingRuleEvaluator.this + " ran " + new Date(runTimeMs));
                System.out.println(PollingRuleEvaluator.this + " duration " + duration);
                System.out.println(PollingRuleEvaluator.this + " next run " + delay + "ms");
            }
        };

        tp.schedule(runnable, schedule.getFrequency().toMilliseconds());
    }

    /**
     * Reads the bound attribute from the bound instance with the getter that matches the
     * attribute's declared value type. Counters are read like their plain Long or Double types.
     * Any other type throws, which ends the pass before any threshold is tested or any result is
     * recorded.
     */
    private Object getCurrentValue(DcSchedule dcs) {
        Attribute attribute = dcs.getAttribute();
        String attrName = attribute.getName();
        InventoryObject instance = dcs.getInstance();
        Class<?> valueType = attribute.getValueType();
        Object value;
        if (valueType == String.class) {
            value = instance.getStringAttribute(attrName);
        } else if (valueType == Long.class || valueType == LongCounter.class) {
            value = instance.getLongAttribute(attrName);
        } else if (valueType == Double.class || valueType == DoubleCounter.class) {
            value = instance.getDoubleAttribute(attrName);
        } else {
            throw new RuntimeException("unrecognized value type");
        }
        return value;
    }

    /**
     * A disabled schedule skips the pass entirely, so no result is recorded and the alarm keeps
     * its last level. Values are keyed by the binding's variable name, so if two bindings share a
     * name only the later value is kept.
     */
    private void evaluate() {
        if (!schedule.isEnabled()) {
            return;
        }
        Map<String, String> expressionValues = new HashMap<String, String>();
        Collection<VariableBinding> vbs = schedule.getVariableBindings();
        for (VariableBinding vb : vbs) {
            Object value = getCurrentValue(vb.getDcSchedule());
            expressionValues.put(vb.getVariable().getName(),
                    datumValueToString(value));
        }

        this.dumpValues(expressionValues);
        this.scanThresholds(expressionValues);
    }

    void dumpValues(Map<String, String> values) {
        System.out.println("CURRENT " + this);
        Set<Map.Entry<String, String>> entries = values.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String value = entry.getValue();
            if (value != null) {
                System.out.println("    " + entry.getKey() + "=" + value);
            } else {
                System.out.println("    " + entry.getKey() + "= null");
            }
        }
    }

    private void evaluationComplete(AlarmLevel level, Map<String, String> props) {
        System.out.println(this + ": " + level);
        schedule.evaluated(level, props);
    }

    private void cancel() {
        throw new NotImplementedException();
    }

    public synchronized void deleted(Schedule sched) {
        if (schedule.getId() == sched.getId() || schedule.equals(sched)) {
            cancel();
        }
    }

    /**
     * vars is changed in place: each threshold's value is added under its variable name and stays
     * there for later thresholds and for the map handed to the schedule. The iteration order of
     * getThresholds therefore decides which level wins when several thresholds would match.
     */
    private void scanThresholds(Map<String, String> vars) {
        String bareExpression = schedule.getRule().getExpression();
        String expression = bareExpression;

        try {
            // spin thresholds, set variable, and test expression.
            Collection<RuleThreshold> thresholds = schedule.getRule().getThresholds();
            AlarmLevel level = AlarmLevel.SUCCESS;
            for (RuleThreshold threshold : thresholds) {
                String value = threshold.getValue();
                String name = threshold.getVariableName();
                vars.put(name, value);
                // The substituted text is used only in the debug log and in failure messages; the
                // parser evaluates the bare expression against vars itself.
                expression = parser.substitute(bareExpression, vars);

                double out = 0;
                try {
                    out = parser.getValue(schedule.getRule().getName(),
                            bareExpression, vars);
                    log(LogLevel.DEBUG, bareExpression + " = " + expression
                            + " = " + out);
                } catch (Exception e) {
                    // A throwing threshold records FAILURE and the scan goes on, so one pass can
                    // record FAILURE and then record a final level as well.
                    monitorFailed(expression, e, vars);
                    continue;
                }

                // Only an exact 1.0 counts as true; any other result, such as 0.0, falls through
                // to the next threshold.
                boolean expressionIsTrue = 1.0 == out;

                if (expressionIsTrue) {
                    level = threshold.getAlarmLevel();
                    break;
                }
            }

            evaluationComplete(level, vars);

        } catch (RuntimeException e) {
            this.monitorFailed(expression, e, vars);
            throw e;
        } catch (Error e) {
            this.monitorFailed(expression, e, vars);
            throw e;
        }
    }

    private void log(LogLevel level, String msg) {
        if (Boolean.getBoolean("TODO")) {
            System.err.println(level + ": " + msg);
        }
    }

    private void monitorFailed(String expression, Throwable t,
                               Map<String, String> props) {
        // Falls back to toString when the throwable has no message, so the logged reason is not
        // null.
        String reason = t.getMessage();
        if (reason == null) {
            reason = t.toString();
        }

        log(LogLevel.ERROR, schedule.getRule() + ": " + expression);
        log(LogLevel.ERROR, reason);

        evaluationComplete(AlarmLevel.FAILURE, props);
    }

    /**
     * Formats a datum as expression text. Null becomes two quote characters, and a String is
     * wrapped in quotes, so abc becomes "abc". Anything else uses toString, so a Long 42 becomes
     * 42.
     */
    private String datumValueToString(Object value) {
        String stringValue;
        if (value == null) {
            stringValue = EMPTY_QUOTES;
        } else {
            if (value instanceof String) {
                stringValue = QUOTE + value.toString() + QUOTE;
            } else {
                stringValue = value.toString();
            }
        }
        return stringValue;
    }

    @Override
    public String toString() {
        return "eval: " + schedule;
    }
}
