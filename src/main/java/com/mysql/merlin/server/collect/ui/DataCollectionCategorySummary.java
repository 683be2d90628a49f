/*
 * Serializable bean for one category's summary: its names, total and scheduled counts, data rows
 * and two lifespan values. It is filled either by the full constructor or by the setters, and
 * clear() puts it back to its empty state.
 */
package com.mysql.merlin.server.collect.ui;

import java.io.Serializable;

public class DataCollectionCategorySummary implements Serializable {
	private static final long serialVersionUID = 1L;
	private String categoryUniqName;
	private String categoryName;
	private int countTotal;
	private int countSchedule;
	private int dataRows;
	private int lifespanTotal;
	private int lifespanRemainder;
	public DataCollectionCategorySummary() {
		
	}
	public DataCollectionCategorySummary(String categoryUniqName, String categoryName,
			int countTotal, int countSchedule, int dataRows, int lifespanTotal, int lifespanRemainder)
	{
		this.categoryUniqName = categoryUniqName;
		this.categoryName = categoryName;
		this.countTotal = countTotal;
		this.countSchedule = countSchedule;
		this.dataRows = dataRows;
		this.lifespanTotal = lifespanTotal;
		this.lifespanRemainder = lifespanRemainder;
	}
	public int getCountSchedule() {
		return countSchedule;
	}
	public void setCountSchedule(int countSchedule) {
		this.countSchedule = countSchedule;
	}
	public int getCountTotal() {
		return countTotal;
	}
	public void setCountTotal(int countTotal) {
		this.countTotal = countTotal;
	}
	public int getDataRows() {
		return dataRows;
	}
	public void setDataRows(int dataRows) {
		this.dataRows = dataRows;
	}
	public int getLifespanRemainder() {
		return lifespanRemainder;
	}
	/**
	 * lifespan_days is stored in lifespanRemainder here, while the setter below stores its
	 * same-named parameter in lifespanTotal.
	 */
	public void setLifespanRemainder(int lifespan_days) {
		this.lifespanRemainder = lifespan_days;
	}
	public int getLifespanTotal() {
		return lifespanTotal;
	}
	public void setLifespanTotal(int lifespan_days) {
		this.lifespanTotal = lifespan_days;
	}
	/**
	 * getName and getUniqName read categoryName and categoryUniqName; the accessor names differ
	 * from the field names.
	 */
	public String getName() {
		return categoryName;
	}
	public void setName(String name) {
		categoryName = name;
	}
	public String getUniqName() {
		return categoryUniqName;
	}
	public void setUniqName(String uniqName) {
		categoryUniqName = uniqName;
	}
	/**
	 * Resets every field to null or zero, the same state the no-argument constructor leaves, which
	 * lets one instance be filled again.
	 */
	public void clear() {
		categoryName = null;
		categoryUniqName = null;
		countSchedule = 0;
		countTotal = 0;
		dataRows = 0;
		lifespanRemainder = 0;
		lifespanTotal = 0;
	}
}
