/*
 * Serializable bean for one subcategory's summary: unique and display names, total and scheduled
 * counts, data rows and a frequency string, which is stored as given. Each name has two accessor
 * pairs over a single field.
 */
package com.mysql.merlin.server.collect.ui;

import java.io.Serializable;

public class DataCollectionSubcategorySummary implements Serializable {
	private static final long serialVersionUID = 1L;
	private String categoryUniqName;
	private String categoryName;
	private int countTotal;
	private int countSchedule;
	private int dataRows;
	private String frequency;
	/**
	 * Leaves the names and the frequency null and every count zero.
	 */
	public DataCollectionSubcategorySummary() {
	}
	public DataCollectionSubcategorySummary(String categoryUniqName, String categoryName,
			int countTotal, int countSchedule, int dataRows, String frequency)
	{
		this.categoryUniqName = categoryUniqName;
		this.categoryName = categoryName;
		this.countTotal = countTotal;
		this.countSchedule = countSchedule;
		this.dataRows = dataRows;
		this.frequency = frequency;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String name) {
		categoryName = name;
	}
	public String getCategoryUniqName() {
		return categoryUniqName;
	}
	public void setCategoryUniqName(String uniqName) {
		categoryUniqName = uniqName;
	}
	public String getFrequency() {
		return frequency;
	}
	public void setFrequency(String freq) {
		frequency = freq;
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
	/**
	 * getName and setName work on the same categoryName field as getCategoryName and
	 * setCategoryName, so a value set through either pair is returned by both.
	 */
	public String getName() {
		return categoryName;
	}
	public void setName(String name) {
		categoryName = name;
	}
	/**
	 * Likewise, getUniqName and setUniqName share categoryUniqName with getCategoryUniqName and
	 * setCategoryUniqName.
	 */
	public String getUniqName() {
		return categoryUniqName;
	}
	public void setUniqName(String uniqName) {
		categoryUniqName = uniqName;
	}
}
