/*
 * Snapshot of one alarm episode for a monitor schedule on a server: the severe and current alarm
 * levels with their times, fix details, and output text. The constructor records the levels and
 * turns the dates into strings with DateUtil, while keeping the Date objects in transient fields.
 * It also captures the monitor and server names. setVariables must then be called to fill the
 * advice, command, info and expression text from a MonitorOutput; until then those getters return
 * null. The level helpers let callers test whether the current level changed, or how the severe
 * level compares with a given level.
 */
package com.mysql.merlin.server.monitors.dao;

import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.monitors.MonitorOutput;
import com.mysql.util.DateUtil;
import com.mysql.util.Str;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class History implements Serializable {

	private static final long serialVersionUID = 1L;

	private int historyId;
	private int scheduleId;
	private AlarmLevel severeAlarmLevel;
	private String severeAlarmTime;
	/**
	 * Transient: after deserialization only the string form remains and this field is null.
	 */
	private transient Date severeAlarmTimestamp;
	private String currentAlarmTime;
	private AlarmLevel currentAlarmLevel;
	private transient Date currentAlarmTimestamp;
	private String fixedTime;
	private String fixedBy;
	private String notes;
	private boolean alarmSent;
	private String monitor;
	/**
	 * Transient, so only the monitor name in the monitor field survives serialization.
	 */
	private transient Monitor monitorObj;
	private String server;
	private ServerEntry serverObj;
	private String advice;
	private String command;
	private String expression;
	private String monitorExpression;
	private String info;

	History(int historyId, int scheduleId, Monitor monitor, ServerEntry server, AlarmLevel severeAlarmLevel,
			Date severeAlarmTime, AlarmLevel currentAlarmLevel, Date currentAlarmTime, Date fixedTime, String fixedBy,
			String notes, boolean alarmSent) {
		this.historyId = historyId;
		this.scheduleId = scheduleId;
		this.currentAlarmLevel = currentAlarmLevel;
		this.severeAlarmLevel = severeAlarmLevel;
		// A null date leaves both the string and the Date field null.
		setSevereAlarmTime(severeAlarmTime);
		setCurrentAlarmTime(currentAlarmTime);
		// fixedTime stays null for an unfixed episode, and getStatus depends on that.
		if (fixedTime != null)
			this.fixedTime = DateUtil.toString(fixedTime);
		this.fixedBy = fixedBy;
		this.notes = notes;
		this.alarmSent = alarmSent;
		this.serverObj = server;
		// server and monitor must be non-null here, because their names are read right away.
		this.server = server.getServerName();
		this.monitor = monitor.getName();
		this.monitorObj = monitor;
	}

	void setVariables(Str str, Map<String, String> vars) {
		String levelName;
		// The level name comes from the current level first, then the severe level, then UNKNOWN,
		// so output text can be built even when no level is set.
		if (currentAlarmLevel != null)
			levelName = currentAlarmLevel.getLevelName();
		else if (severeAlarmLevel != null)
			levelName = severeAlarmLevel.getLevelName();
		else
			levelName = Merlin.UNKNOWN;
		// Relies on monitorObj, which is null on a deserialized instance.
		MonitorOutput mo = new MonitorOutput(monitorObj, server, levelName, vars, str, currentAlarmTimestamp);
		this.advice = mo.getAdvice();
		this.command = mo.getCommand();
		this.info = mo.getInfo();
		this.expression = mo.getExpression();
		this.monitorExpression = mo.getMonitorExpression();
	}
	public boolean isAlarmSent() {
		return this.alarmSent;
	}

	public String getSevereAlarmTime() {
		return severeAlarmTime;
	}

	public Date getSevereAlarmTimestamp() {
		return severeAlarmTimestamp;
	}

	private void setSevereAlarmTime(Date severeAlarmTime) {
		if (severeAlarmTime != null) {
			this.severeAlarmTimestamp = severeAlarmTime;
			this.severeAlarmTime = DateUtil.toString(severeAlarmTime);
		}
	}

	public String getCurrentAlarmTime() {
		return currentAlarmTime;
	}

	public String getFixedBy() {
		return fixedBy;
	}

	public int getHistoryId() {
		return this.historyId;
	}

	public AlarmLevel getSevereAlarmLevel() {
		return this.severeAlarmLevel;
	}

	public AlarmLevel getCurrentAlarmLevel() {
		return this.currentAlarmLevel;
	}

	public String getFixedTime() {
		return this.fixedTime;
	}

	/**
	 * Open or closed is decided only by whether a fixed time was recorded.
	 */
	public String getStatus() {
		if (this.fixedTime == null)
			return "open";
		else
			return "closed";
	}

	public String getNotes() {
		return this.notes;
	}

	public int getScheduleId() {
		return this.scheduleId;
	}

	void setCurrentAlarmLevel(AlarmLevel al) {
		this.currentAlarmLevel = al;
	}

	void setCurrentAlarmTime(Date currentAlarmTime) {
		// A null date keeps the previous time instead of clearing it.
		if (currentAlarmTime != null) {
			this.currentAlarmTimestamp = currentAlarmTime;
			this.currentAlarmTime = DateUtil.toString(currentAlarmTime);
		}
	}

	public Date getCurrentAlarmTimestamp() {
		return currentAlarmTimestamp;
	}

	public String getExpression() {
		return expression;
	}

	public String getAdvice() {
		return advice;
	}

	public String getCommand() {
		return command;
	}

	public String getInfo() {
		return info;
	}

	public String getMonitor() {
		return monitor;
	}

	public String getMonitorExpression() {
		return monitorExpression;
	}

	public ServerEntry getServerObj() {
		return serverObj;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public Monitor getMonitorObj() {
		return monitorObj;
	}
	/**
	 * Throws NullPointerException when no current level is set or levelName is null.
	 */
	public boolean isCurrentLevelEqual(
			String levelName) {
		return levelName
				.equals(getCurrentAlarmLevel().getLevelName());
	}

	public boolean isLessSevereThan(
			AlarmLevel level) {
		AlarmLevel severeLevel = getSevereAlarmLevel();

		// With no severe level recorded, the episode counts as less severe than any level.
		if (severeLevel == null)
			return true;

		// A larger level id counts as less severe. For example, a severe id of 3 against a level
		// id of 2 returns true, and equal ids return false.
		return severeLevel.getLevelId() > level.getLevelId();
	}
	/**
	 * Inverse of isCurrentLevelEqual, with the same null behavior.
	 */
	public boolean levelHasChanged(String level) {
		return !isCurrentLevelEqual(level);
	}
	@Override
	public String toString() {
		StringBuilder buf= new StringBuilder();
		buf.append("History: ");
        buf.append(" historyId=").append(this.historyId);
        buf.append(" scheduleId=").append(this.scheduleId);
        buf.append(" severeAlarmLevel=").append(this.severeAlarmLevel);
        buf.append(" severeAlarmTime=").append(this.severeAlarmTime);
        buf.append(" severeAlarmTimestamp=").append(this.severeAlarmTimestamp);
        buf.append(" currentAlarmTime=").append(this.currentAlarmTime);
        buf.append(" currentAlarmLevel=").append(this.currentAlarmLevel);
        buf.append(" currentAlarmTimestamp=").append(this.currentAlarmTimestamp);
        buf.append(" fixedTime=").append(this.fixedTime);
        buf.append(" fixedBy=").append(this.fixedBy);
        buf.append(" alarmSent=").append(this.alarmSent);
        buf.append(" monitor=").append(this.monitor);
        buf.append(" monitorObj=").append(this.monitorObj);
        buf.append(" server=").append(this.server);
        buf.append(" serverObj=").append(this.serverObj);
        buf.append(" advice=").append(this.advice);
        buf.append(" command=").append(this.command);
        buf.append(" expression=").append(this.expression);
        buf.append(" monitorExpression=").append(this.monitorExpression);
        buf.append(" info=").append(this.info);
        buf.append(" notes=").append(this.notes);
        return buf.toString();
	}

}
