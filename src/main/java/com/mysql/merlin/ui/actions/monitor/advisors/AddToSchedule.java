/*
 * Builds a name-sorted list of the categories returned by the application service, each holding
 * its name-sorted rules, and marks a rule unscheduled when any selected server's first monitor
 * detail for it has no schedule. execute adds each CategoryInfo to the shared container before
 * populateCategoryInfo fills it, and populateRuleInfo then queries every selected server and
 * clears the flags. An exception stops the build, is stored with setException and gives "error";
 * categories added before it stay in the list.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.Schedule;
import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.merlin.ui.helper.Comparators;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class AddToSchedule extends BaseAction {
	private static final long	serialVersionUID	= 1L;

	public static class RuleInfo {
		public final Monitor	rule;
		/**
		 * Starts true and only populateRuleInfo clears it, so a rule checked against no selected
		 * servers counts as scheduled.
		 */
		public boolean			isScheduled	= true;

		public RuleInfo( Monitor rule ) {
			this.rule = rule;
		}
	}

	public static class CategoryInfo {
		public final Category			category;
		public int						numSchedules		= 0;
		public final List<RuleInfo>		rules;
		/**
		 * Turns true once any of its rules is unscheduled on any selected server, and nothing sets
		 * it back to false.
		 */
		public boolean					hasUnscheduled	= false;

		CategoryInfo( Category category ) {
			this.rules = new LinkedList<RuleInfo>();
			this.category = category;
		}
	}

	public static class CategoryContainer {
		final List<CategoryInfo>		categories;

		public CategoryContainer() {
			categories = new LinkedList<CategoryInfo>();
		}
	}

	private final CategoryContainer	categoryContainer;

	public List<CategoryInfo> getCategories() {
		return categoryContainer.categories;
	}

	public AddToSchedule() {
		categoryContainer = new CategoryContainer();
	}

	public String execute() throws Exception {
		try {
			Category[] allCategories = getSortedCategories();

			for( Category category : allCategories ) {
				CategoryInfo categoryInfo = new CategoryInfo( category );

				categoryContainer.categories.add( categoryInfo );

				populateCategoryInfo( categoryInfo );
			}

			return "success";
		}
		catch( Exception e ) {
			setException( e );
			return "error";
		}
	}

	private void populateCategoryInfo( CategoryInfo categoryInfo ) {
		Monitor[] allRules = getApplicationService().listMonitorsbyCategoryId( categoryInfo.category.getId() );

		if( allRules != null ) {

			// Sorts the service's array in place by rule name, so rules are added to the category
			// in that order.
			Arrays.sort( allRules, Comparators.RULE_NAME_COMPARITOR );

			for( Monitor rule : allRules ) {
				RuleInfo ruleInfo = new RuleInfo( rule );
				categoryInfo.rules.add( ruleInfo );

				populateRuleInfo( categoryInfo, ruleInfo );
			}
		}
	}

	private void populateRuleInfo( CategoryInfo categoryInfo, RuleInfo ruleInfo ) {
		Integer[] currentServers = getAllSelectedServerIds();

		// Example: with servers 3 and 5 selected, if server 5's first detail for the rule has a
		// null schedule, the rule is marked unscheduled even though server 3 has one.
		for( Integer serverId : currentServers ) {
			ServerEntry serverEntry = getApplicationService().getServerById( serverId );
			// only the schedule of the first monitor detail is considered
			Schedule schedule = getApplicationService().listMonitorDetails( serverEntry, ruleInfo.rule.getName() )[0].getSchedule();

			if( schedule == null ) {
				ruleInfo.isScheduled = false;
				categoryInfo.hasUnscheduled = true;
			}
		}
	}

	private Category[] getSortedCategories() {
		Category[] allCategories = getApplicationService().listMonitorCategories();
		Arrays.sort( allCategories, Comparators.CATEGORY_NAME_COMPARATOR );
		return allCategories;
	}

}
