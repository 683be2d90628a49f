/*
 * Stores a graph design as a Hibernate entity. The public constructor copies a GraphDesign's uuid,
 * title, range label, version, series and variables into string and set fields, inside a
 * transaction run through the persistence object, and then saves or updates itself in that
 * session. The getters rebuild UUID and Version from the stored strings and expose the sets as
 * read-only collections. Variable bindings are looked up per target through db, so db must be set
 * by the constructor or setPersistence before getVariableBindings or updateFrom runs.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.bo.ExpressionVariable;
import com.mysql.etools.scratch.pom.ExpressionSeries;
import com.mysql.etools.scratch.pom.GraphDesign;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.TimeSeriesExpressionGraph;
import com.mysql.etools.scratch.pom.VariableBinding;
import com.mysql.merlin.server.graph.Series;
import com.mysql.merlin.server.graph.Variable;
import com.mysql.merlin.util.common.CollectionUtils;
import com.mysql.util.Interval;
import com.mysql.util.Version;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.hibernate.Session;

class HibGraph implements TimeSeriesExpressionGraph {
	/**
	 * Leaves db null until setPersistence is called.
	 */
	HibGraph() {
		// for hibernate
	}

	public HibGraph(GraphDesign gd, HibPersistence db) {
		// db is assigned first because updateFrom runs its transaction through db.
		this.db = db;
		updateFrom(gd);
	}

	private int id;

	public int getId() {
		return id;
	}

	/**
	 * The frequency is fixed at one minute and is not stored.
	 */
	public Interval getFrequency() {
		return Interval.ONE_MINUTE_INTERVAL;
	}

	public String getRangeLabel() {
		return rangeLabel;
	}

	public String getTitle() {
		return title;
	}

	public UUID getUuid() {
		// Parses the string on every call and throws if uuid0 is not a valid UUID string.
		return UUID.fromString(uuid0);
	}


	public Version getVersion() {
		return new Version(version0);
	}

	public Collection<ExpressionSeries> getSeries() {
		// Read-only view, typed as ExpressionSeries, over the stored HibSeries set.
		return CollectionUtils.unmodifiableSuperCollection(ExpressionSeries.class, series0);
	}

	public Collection<ExpressionVariable> getVariables() {
		return CollectionUtils.unmodifiableSuperCollection(ExpressionVariable.class, variables0);
	}

	public Collection<VariableBinding> getVariableBindings(InventoryObject target) {
		ServerGraph sg = db.findServerGraph(this, target);
		if (sg == null)
			return Collections.emptySet();
		return sg.getVariableBindings();
	}

	public void updateFrom(final GraphDesign d) {
		// Wraps the session-based update so the field changes and the save share one transaction.
		HibernateAction<Object> action = new HibernateAction<Object>() {
			public Object execute(TransactionContext context) {
				updateFrom(context.session(), d);
				return null;
			}
		};
		db.asTransaction(action);
	}

	private void updateFrom(Session session, GraphDesign d) {
		this.uuid0 = d.getUuid().toString();
		this.title = d.getTitle();
		this.rangeLabel = d.getRangeLabel();
		this.version0 = d.getVersion().toString();
		// Series and variables are rebuilt from scratch, so a redesign replaces them instead of
		// appending: a design with 2 series applied after one with 3 leaves 2 HibSeries.
		series0.clear();
		{
			for (Series series : d.getSeries()) {
				series0.add(new HibSeries(series));
			}
		}
		variables0.clear();
		{
			for (Variable variable : d.getVariables()) {
				variables0.add(new HibExpressionVariable(variable, db));
			}
		}
		// saveOrUpdate covers both the first save from the constructor and later updates of a
		// graph that is already stored.
		session.saveOrUpdate(this);
	}

	Set<HibSeries> getSeries0() {
		return series0;
	}

	void setSeries0(Set<HibSeries> series0) {
		this.series0 = series0;
	}

	String getUuid0() {
		return uuid0;
	}

	void setUuid0(String uuid0) {
		this.uuid0 = uuid0;
	}

	private Set<HibSeries> series0 = new HashSet<HibSeries>();

	private String uuid0;

	Set<HibExpressionVariable> getVariables0() {
		return variables0;
	}

	void setVariables0(Set<HibExpressionVariable> variables0) {
		this.variables0 = variables0;
	}

	private Set<HibExpressionVariable> variables0 = new HashSet<HibExpressionVariable>();

	String getVersion0() {
		return version0;
	}

	void setVersion0(String version0) {
		this.version0 = version0;
	}
	
	void setPersistence(HibPersistence db) {
		this.db = db;
	}

	private HibPersistence db;
	void setId(int id) {
		this.id = id;
	}

	void setRangeLabel(String rangeLabel) {
		this.rangeLabel = rangeLabel;
	}

	void setTitle(String title) {
		this.title = title;
	}

	private String version0;
	private String rangeLabel;
	private String title;
}
