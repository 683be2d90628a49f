/*
 * Describes a versioned graph of expression series over variables, sampled at a set frequency; it
 * can be redefined from a graph design and resolves its variables to bindings for a given
 * instance.
 */
package com.mysql.etools.scratch.pom;

import com.mysql.etools.scratch.bo.ExpressionVariable;
import com.mysql.util.Interval;
import com.mysql.util.Version;

import java.util.Collection;
import java.util.UUID;

public interface TimeSeriesExpressionGraph  {
	int getId();
	UUID getUuid();
	Version getVersion();
	String getTitle();
	String getRangeLabel();
	Collection<ExpressionSeries> getSeries();
	Collection<ExpressionVariable> getVariables();
	Interval getFrequency();
	void updateFrom(GraphDesign design);
	Collection<VariableBinding> getVariableBindings(InventoryObject instance);
}
