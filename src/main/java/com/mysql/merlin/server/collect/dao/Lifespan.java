/*
 * Serializable retention period in days, where zero or a negative count means unlimited.
 */
package com.mysql.merlin.server.collect.dao;

import java.io.Serializable;

public class Lifespan implements Serializable {
	private static final long serialVersionUID = 1L;
	private int days;

	public Lifespan(int days) {
		this.days = days;
	}

	public int getLifespanInDays() {
		return days > 0 ? days : Integer.MAX_VALUE;
	}

}
