/*
 * Serializable bean describing one collection item: whether it is scheduled, its frequency, its
 * row count, and its average, maximum and minimum, all three kept as strings.
 */
package com.mysql.merlin.server.collect.ui;

import com.mysql.util.Interval;

import java.io.Serializable;

public class DataCollectionItemStats implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean isSchedule;
	private String frequency;
	private int dataRows;
	private String avg;
	private String max;
	private String min;
	public DataCollectionItemStats(boolean isSchedule, String frequency, int dataRows,
			String avg, String max, String min)
	{
		this.isSchedule = isSchedule;
		// The constructor passes the frequency through Interval and keeps its toString() form;
		// setFrequency below stores its argument unchanged.
		this.frequency = new Interval(frequency).toString();
		this.dataRows = dataRows;
		this.avg = avg;
		this.max = max;
		this.min = min;
	}
	/**
	 * Leaves every field at null, false or zero until the setters are called.
	 */
	public DataCollectionItemStats() {
	}
	public String getAvg() {
		return avg;
	}
	public void setAvg(String avg) {
		this.avg = avg;
	}
	public int getDataRows() {
		return dataRows;
	}
	public void setDataRows(int dataRows) {
		this.dataRows = dataRows;
	}
	public String getFrequency() {
		return frequency;
	}
	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
	public boolean isSchedule() {
		return isSchedule;
	}
	public void setSchedule(boolean isSchedule) {
		this.isSchedule = isSchedule;
	}
	public String getMax() {
		return max;
	}
	public void setMax(String max) {
		this.max = max;
	}
	public String getMin() {
		return min;
	}
	public void setMin(String min) {
		this.min = min;
	}
}
