/*
 * Declares the storage operations the rest of the program calls, with no implementation here.
 * Callers look up Types by provider and type name, and manage users, named groups, rules and rule
 * categories, rule and graph schedules, alarms, email targets and graphs. They also read and write
 * string preferences by name. Work to be grouped or deferred is passed as a Runnable to
 * asTransaction or onCommit.
 */
package com.mysql.etools.scratch.pom;

import com.mysql.etools.scratch.bo.EmailTarget;
import com.mysql.etools.scratch.bo.GraphScheduleBuilder;
import com.mysql.etools.scratch.bo.RuleScheduleBuilder;
import com.mysql.etools.scratch.bo.User;
import com.mysql.etools.scratch.bo.rule.AlarmFilter;
import com.mysql.etools.scratch.bo.rule.Rule;
import com.mysql.etools.scratch.bo.rule.RuleCategory;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.monitors.AbstractExpressionParser;
import com.mysql.merlin.server.monitors.dao.Monitor;

import java.util.Collection;
import java.util.Map;

public interface Persistence {
	Type getType(String providerName, String typeName);

	User createUser(String name, String password, String role);

	/**
	 * Users can be looked up by numeric id or by name; the static type of the argument picks which
	 * overload runs.
	 */
	User findUser(int id);

	User findUser(String name);

	/**
	 * remove has five overloads, for User, NamedGroup, Rule, RuleCategory and EmailTarget. Java
	 * picks one at compile time from the argument's declared type, so an argument typed as any
	 * other class does not compile.
	 */
	void remove(User u);

	Collection<User> getUsers();

	void remove(final NamedGroup group);

	Collection<NamedGroup> getGroups();

	void save(final NamedGroup group);

	Rule createRule(final Monitor monitor);

	void remove(Rule rule);

	Collection<Rule> getRules();

	RuleCategory ensureRuleCategory(String name);

	void remove(RuleCategory category);

	Collection<RuleCategory> getRuleCategories();

	RuleSchedule scheduleRule(final RuleScheduleBuilder builder);

	Collection<RuleSchedule> getRuleSchedules();

	RuleAlarm findAlarm(int id);

	RuleAlarms getAlarms(final AlarmFilter filter);

	EmailTarget createEmailTarget(final String name, final String recipients);

	Collection<EmailTarget> getEmailTargets();

	void remove(final EmailTarget target);

	Map<String, String> getPreferences();

	boolean isPreferenceSet(String name);

	void setPreference(String name, String value);

	String getPreference(String name);

	TimeSeriesExpressionGraph createGraph(final GraphDesign design);

	Collection<TimeSeriesExpressionGraph> getGraphs();

	void scheduleGraph(final GraphScheduleBuilder builder);

	void asTransaction(Runnable target);

	void onCommit(Runnable target);


	public AbstractExpressionParser getExpressionParser(ResourceContainer resource);
}
