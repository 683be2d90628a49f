package com.mysql.merlin.server.monitors.dao;

import com.mysql.util.Equals;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The value a monitor's threshold variable takes for one alarm level.
 */
public class Threshold implements Serializable {

	private static final long serialVersionUID = 1L;
	private int monitorId;
	private AlarmLevel alarmLevel;
	private String variableName;
	private String value;

	@SuppressWarnings("unused")
	private Threshold() {
	}

	public Threshold(int monitorId, AlarmLevel alarmLevel, String variableName, String value) {
		this.monitorId = monitorId;
		this.alarmLevel = alarmLevel;
		this.variableName = variableName;
		this.value = value;
	}

	public int getMonitorId() {
		return monitorId;
	}

	void setMonitorId(int monitorId) {
		this.monitorId = monitorId;
	}

	public AlarmLevel getAlarmLevel() {
		return alarmLevel;
	}

	void setAlarmLevel(AlarmLevel alarmLevel) {
		this.alarmLevel = alarmLevel;
	}

	public String getVariableName() {
		return variableName;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Sorts in place, most severe level first, so that an advisor job, which stops at the first
	 * threshold that makes the expression true, reports the most severe level that applies.
	 * Levels are compared by name, since the ids are not known until the levels are looked up.
	 */
	public static void sort(Threshold[] thresholds) {
		Arrays.sort(thresholds, new Comparator<Threshold>() {
			public int compare(Threshold a, Threshold b) {
				return severity(a) - severity(b);
			}
		});
	}

	private static int severity(Threshold threshold) {
		return com.mysql.etools.scratch.bo.rule.AlarmLevel.forName(
				threshold.getAlarmLevel().getLevelName()).getLevel();
	}

	/**
	 * Compares level, variable name and value; monitorId plays no part, as in Collect.
	 */
	private final transient Equals equals = new Equals(this) {
		@Override
		protected boolean eval(Object other) {
			Threshold that = (Threshold) other;
			return alarmLevel.equals(that.getAlarmLevel())
					&& variableName.equals(that.getVariableName())
					&& nullSafeEquals(value, that.getValue());
		}
	};

	@Override
	public int hashCode() {
		return variableName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return equals.eq(obj);
	}

}
