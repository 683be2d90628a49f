/*
 * Serializable wrapper around an array of Collect entries. The array is stored and returned as
 * given, without copying.
 */
package com.mysql.merlin.server.monitors.dao;

import java.io.Serializable;

public class Collects implements Serializable {
	private static final long serialVersionUID = 1L;
	private Collect[] collectList;
	
	 @SuppressWarnings("unused")
    private Collects() {
	 }
	public Collects(Collect[] collectList) {
		this.collectList = collectList;
	}
	
	public Collect[] getCollectList() {
		return this.collectList;
	}
}
