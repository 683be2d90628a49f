/*
 * Serializable pair of a numeric alarm level id and its name. equals, hashCode and toString use
 * only the name, so two levels with the same name but different ids compare equal.
 */
package com.mysql.merlin.server.monitors.dao;

import java.io.Serializable;

public class AlarmLevel implements Serializable {

	private static final long serialVersionUID = 1L;
	private int levelId;
	private String levelName;

	private AlarmLevel() {
		
	}
	public AlarmLevel(int levelId, String levelName) {
		this.levelId= levelId;
		this.levelName = levelName;
	}
	public int getLevelId() {
		return this.levelId;
	}
	public String getLevelName() {
		return this.levelName;
	}
	public int hashCode() {
		return this.levelName.hashCode();
	}
	public boolean equals(Object obj) {
		if (!(obj instanceof AlarmLevel)) {
			return false;
		}
		AlarmLevel that = (AlarmLevel)obj;
		return levelName.equals(that.getLevelName());
	}
	public String toString() {
		return levelName;
	}
}
