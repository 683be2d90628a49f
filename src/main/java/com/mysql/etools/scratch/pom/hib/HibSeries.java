/*
 * Stores a graph series' label and expression under an id, with both copied from a Series in the
 * constructor.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.pom.ExpressionSeries;
import com.mysql.merlin.server.graph.Series;

public class HibSeries implements ExpressionSeries {
	private int id;
	private String label;
	private String expression;
	/**
	 * The no-argument constructor is private, so other classes must build an instance from a
	 * Series.
	 */
	@SuppressWarnings("unused")
	private HibSeries() {}
	
	public HibSeries(Series series) {
		this.label = series.getLabel();
		this.expression = series.getExpression();
	}

	public String getExpression() {
		return expression;
	}

	public String getLabel() {
		return label;
	}
	int getId() {
		return id;
	}
	void setId(int id) {
		this.id = id;
	}
	void setExpression(String expression) {
		this.expression = expression;
	}
	void setLabel(String label) {
		this.label = label;
	}
}
