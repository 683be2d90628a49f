/*
 * Holds an array of Threshold values; the getter returns the very array passed to the constructor,
 * so later changes to it show through.
 */
package com.mysql.merlin.server.monitors.dao;

import java.io.Serializable;

public class Thresholds implements Serializable {
	private static final long serialVersionUID = 1L;
	private Threshold[] thresholdList;

	@SuppressWarnings("unused")
	private Thresholds() {
	}

	/**
	 * Keeps the given array itself, as Collects does.
	 */
	public Thresholds(Threshold[] thresholdList) {
		this.thresholdList = thresholdList;
	}

	public Threshold[] getThresholdList() {
		return this.thresholdList;
	}
}
