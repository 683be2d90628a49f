/*
 * Builds the current-schedule view: each category from the service, sorted by name, holding its
 * name-sorted rules, and each rule holding the schedules found for it on the selected servers.
 * execute adds each category to the shared container, and populateCategoryInfo then fills it rule
 * by rule through populateRuleInfo. Pruning works bottom-up: a rule with no schedules removes
 * itself from its category, and a category left with no rules removes itself from the container.
 * An exception stops the build, is stored with setException and gives "error".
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

public class CurrentSchedule extends BaseAction {
	private static final long			serialVersionUID	= 1L;

	public static class CategoryContainer {
		final List<CategoryInfo>	categories;

		public CategoryContainer() {
			categories = new LinkedList<CategoryInfo>();
		}
	}

	public static class RuleInfo {
		public final Monitor		rule;
		public final List<Schedule>	schedules;

		public RuleInfo( Monitor rule ) {
			this.schedules = new LinkedList<Schedule>();
			this.rule = rule;
		}
	}

	public static class CategoryInfo {
		public final Category		category;
		public final List<RuleInfo>	rules;

		CategoryInfo( Category category ) {
			this.rules = new LinkedList<RuleInfo>();
			this.category = category;
		}
	}

	private final CategoryContainer	categoryContainer;

	public List<CategoryInfo> getCategories() {
		return categoryContainer.categories;
	}

	public CurrentSchedule() {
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

			Arrays.sort( allRules, Comparators.RULE_NAME_COMPARITOR );

			for( Monitor rule : allRules ) {
				RuleInfo ruleInfo = new RuleInfo( rule );
				categoryInfo.rules.add( ruleInfo );

				populateRuleInfo( categoryInfo, ruleInfo );
			}

			// This check sits inside the null test, so a category whose rule array is null stays
			// listed with an empty rule list.
			if( categoryInfo.rules.size() == 0 ) {
				categoryContainer.categories.remove( categoryInfo );
			}
		}
	}

	private void populateRuleInfo( CategoryInfo categoryInfo, RuleInfo ruleInfo ) {
		Integer[] currentServers = getAllSelectedServerIds();

		for( Integer serverId : currentServers ) {
			ServerEntry serverEntry = getApplicationService().getServerById( serverId );
			// Only the first monitor detail per server is read, and a server where that detail's
			// schedule is null adds nothing.
			Schedule schedule = getApplicationService().listMonitorDetails( serverEntry, ruleInfo.rule.getName() )[0].getSchedule();
			if( schedule != null ) {
				ruleInfo.schedules.add( schedule );
			}
		}

		// Example: with three selected servers and a schedule on none of them, the rule is removed
		// here; with a schedule on one server it stays and holds one entry.
		if( ruleInfo.schedules.size() == 0 ) {
			categoryInfo.rules.remove( ruleInfo );
		}
	}

	private Category[] getSortedCategories() {
		Category[] allCategories = getApplicationService().listMonitorCategories();
		Arrays.sort( allCategories, Comparators.CATEGORY_NAME_COMPARATOR );
		return allCategories;
	}

}
