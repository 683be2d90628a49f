/*
 * Serializable bean that carries, for one category, its unique and display names plus three
 * counts: total, scheduled and data rows.
 */
package com.mysql.merlin.server.collect.ui;

import java.io.Serializable;

public class DataCollectionCategoryStats implements Serializable {
	private static final long serialVersionUID = 1L;
	private String categoryUniqName;
	private String categoryName;
	private int countTotal;
	private int countSchedule;
	private int dataRows;
	/**
	 * Leaves both names null and all counts zero until the setters fill them.
	 */
	public DataCollectionCategoryStats() {
		
	}
	public DataCollectionCategoryStats(String categoryUniqName, String categoryName,
			int countTotal, int countSchedule, int dataRows)
	{
		this.categoryUniqName = categoryUniqName;
		this.categoryName = categoryName;
		this.countTotal = countTotal;
		this.countSchedule = countSchedule;
		this.dataRows = dataRows;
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
	public int getCountSchedule() {
		return countSchedule;
	}
	/**
	 * The parameter named countOn sets countSchedule, the value read back by getCountSchedule.
	 */
	public void setCountSchedule(int countOn) {
		this.countSchedule = countOn;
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
}
