/*
 * Serializable summary of a named log: entry count, last modification time and threshold. Its
 * equality, hash and ordering all depend on the name alone.
 */
package com.mysql.merlin.server.log;

import com.mysql.util.Equals;

import java.io.Serializable;
import java.util.Date;

public class LogInfo implements Serializable, Comparable<LogInfo> {
	private static final long serialVersionUID = 1L;
	
	private String name;
	private int entries;
	private Date lastModified;
	private LogLevel threshold;


	public LogInfo(String name, int entries, long modifiedMsecs, int threshold) {
		this.name = name;
		this.entries = entries;
		
		// A negative modification time leaves lastModified null.
		if (modifiedMsecs >= 0)
			this.lastModified = new Date(modifiedMsecs);

		this.threshold = LogService.getLogLevelForThreshold(threshold);
	}
	
	public int getEntries() {
		return entries;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public String getName() {
		return name;
	}

	public LogLevel getThreshold() {
		return threshold;
	}

	/**
	 * Transient, so it is null after deserialization; equals then builds a fresh helper in its
	 * place.
	 */
	private final transient Equals equals = newEquals();

	private Equals newEquals() {
		return new Equals(this) {
			@Override
			protected boolean eval(Object other) {
				return LogInfo.this.name.equals(((LogInfo)other).name);
			}
		};
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return (equals != null ? equals : newEquals()).eq(obj);
	}

	public int compareTo(LogInfo other) {
		// Orders by name, case-sensitively.
		return name.compareTo(other.name);
	}
}
