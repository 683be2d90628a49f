/*
 * Holds a server's alarm counts by severity in public mutable fields. setAlarmCount sends a count
 * to the field that matches the level name.
 */
package com.mysql.merlin.server.monitors.dao;

import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.server.inventory.dao.ServerEntry;

import java.io.Serializable;

public class AlarmCount implements Serializable {
	private static final long serialVersionUID = 1L;
	public ServerEntry serverEntry;
	public int criticalCount;
	public int warningCount;
	public int infoCount;
	public AlarmCount(ServerEntry serverEntry) {
		this.serverEntry= serverEntry;
	}
	/**
	 * A level name other than critical, warning or info is ignored, and a null level throws
	 * NullPointerException.
	 */
	public void setAlarmCount(String level,int count) {
		if (level.equals(Merlin.CRITICAL))
			criticalCount = count;
		else if (level.equals(Merlin.WARNING))
			warningCount = count;
		else if (level.equals(Merlin.INFO))
			infoCount = count;
	}
}
