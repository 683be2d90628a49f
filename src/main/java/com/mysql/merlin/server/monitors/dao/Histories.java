/*
 * Pairs an array of History rows with a count supplied separately. getCount returns that count,
 * not the array length, so the two can differ.
 */
package com.mysql.merlin.server.monitors.dao;

import java.io.Serializable;

public class Histories implements Serializable {

	private static final long serialVersionUID = 1L;

	private int foundRows;
	private History[] historyList;
	
	public Histories(int foundRows,History[] historyList) {
		this.foundRows = foundRows;
		this.historyList = historyList;
	}
	public int getCount() {
		return this.foundRows;
	}
	public History[] getHistoryList() {
		return this.historyList;
	}
}
