/*
 * Builds the event list page. It reads each stored filter and sort setting, falling back to
 * defaults, and fills the drop-down option lists for category, status, severity, page size and
 * rules, marking the current choices as selected. It then turns the filters into query conditions
 * and asks the application service for one sorted page of event history. The constructor's two
 * maps translate user-facing severity and sort keys into database level codes and column names.
 * The getters return populated lists, history and a count only after execute has run.
 */
package com.mysql.merlin.ui.actions.monitor.events;

import com.mysql.merlin.server.db.PagingSelector;
import com.mysql.merlin.server.db.QueryFilter;
import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.merlin.server.db.SortColumn;
import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.server.monitors.dao.Histories;
import com.mysql.merlin.server.monitors.dao.History;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.merlin.ui.helper.Comparators;
import com.mysql.merlin.ui.helper.OptGroup;
import com.mysql.merlin.ui.helper.Option;
import com.mysql.util.DateUtil;
import com.mysql.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Events extends BaseAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Filled from the query result in execute; null until a query succeeds.
	 */
	private History[] history;

	// Severity filters.
	public static final String ALERTSLEVEL = "alerts";
	public static final String CRITICALLEVEL = "critical";
	public static final String WARNINGLEVEL = "warning";
	public static final String INFOLEVEL = "info";
	public static final String SUCCESSLEVEL = "success";
	public static final String UNKNOWNLEVEL = "unknown";
	/**
	 * The "alerts" severity expands to four level codes in a single IN filter, while each other
	 * severity key maps to exactly one code.
	 */
	public static final String[] ALERTSLEVELS = {"1", "2", "3", "4"};
	public static final String[] CRITICALLEVELS = {"2"};
	public static final String[] WARNINGLEVELS = {"3"};
	public static final String[] INFOLEVELS = {"4"};
	public static final String[] SUCCESSLEVELS = {"5"};
	public static final String[] UNKNOWNLEVELS = {"6"};

	// Filter and sort keys.
	public static final String KEY_SEVERITY = "severity";
	public static final String KEY_STATUS = "status";
	public static final String KEY_FROM_DATE = "fromDate";
	public static final String KEY_TO_DATE = "toDate";
	public static final String KEY_CATEGORY_ID = "categoryId";
	public static final String KEY_RULE_ID = "ruleId";
	public static final String KEY_LIMIT = "limit";
	public static final String KEY_PAGE = "page";
	public static final String KEY_PRIMARY_SORT = "primarySort";
	public static final String KEY_PRIMARY_SORT_DESC = "primarySortDesc";
	public static final String KEY_SECONDARY_SORT = "secondarySort";
	public static final String KEY_SECONDARY_SORT_DESC = "secondarySortDesc";

	/**
	 * With these defaults, a first visit shows open events at alerts severity, 20 per page, page
	 * 1, sorted on the time column in descending order.
	 */
	public static final String DEFAULT_SEVERITY = ALERTSLEVEL;
	public static final String DEFAULT_STATUS = "open";
	/**
	 * The category and rule drop-downs use this value for their "all" entry.
	 */
	public static final String DEFAULT_CATEGORY_ID = "-1";
	public static final String DEFAULT_RULE_ID = "-1";
	public static final String DEFAULT_LIMIT = "20";
	public static final String DEFAULT_PAGE = "1";

	public static final String DEFAULT_PRIMARY_SORT = "time";
	public static final String DEFAULT_PRIMARY_SORT_DESC = "true";
	public static final String DEFAULT_SECONDARY_SORT_DESC = "true";

	// Local variables for filters.
	private String severity;
	private String severityOverride;

	private String status;
	private String statusOverride;

	private String fromDate;
	private String fromDateOverride;

	private String toDate;
	private String toDateOverride;

	private String categoryId;
	private String categoryIdOverride;

	private String ruleId;
	private String ruleIdOverride;

	private String limit;
	private String limitOverride;

	private String page;

	/**
	 * Set from the count the history query reports. Stays 0 if execute fails before the query.
	 */
	private int numRecords = 0;

	// Sort-related variables.
	private String primarySort;
	private boolean primarySortDesc;
	private String secondarySort;
	private boolean secondarySortDesc;
	/**
	 * Built in execute with the primary sort first and the optional secondary sort second, then
	 * handed to the PagingSelector.
	 */
	protected SortColumn[] sortColumns;

	// Mappings from filter and sort keys to database values.
	private Map<String, String[]> severityMapping = new HashMap<String, String[]>();
	private Map<String, String> sortMapping = new HashMap<String, String>();

	// Filter Options.
	private List<Option> categoryOptions = new ArrayList<Option>();
	private List<Option> statusOptions = new ArrayList<Option>();
	private List<Option> limitOptions = new ArrayList<Option>();
	private List<OptGroup> ruleOptions = new ArrayList<OptGroup>();
	private List<Option> ruleOptionsFiltered = new ArrayList<Option>();
	private List<Option> severityOptions = new ArrayList<Option>();

	public Events() {

		// Build mapping from severity user defined to database definitions.
		severityMapping.put(ALERTSLEVEL, ALERTSLEVELS);
		severityMapping.put(CRITICALLEVEL, CRITICALLEVELS);
		severityMapping.put(WARNINGLEVEL, WARNINGLEVELS);
		severityMapping.put(INFOLEVEL, INFOLEVELS);
		severityMapping.put(SUCCESSLEVEL, SUCCESSLEVELS);
		severityMapping.put(UNKNOWNLEVEL, UNKNOWNLEVELS);

		// Build sort to database column mappings
		sortMapping.put("time", "severe_alarm_time");
		sortMapping.put("severity", "severe_alarm_level");
		sortMapping.put("rule", "monitors.name");
		sortMapping.put("status", "monitor_history.fixed_time");
		sortMapping.put("server", "inv_servers.server_name");
		sortMapping.put("category", "monitor_category.category_name");

	}

	public History[] getHistory() {
		return history;
	}

	public String getStatusFilter() {
		return statusOverride;
	}

	public String getFromDate() {
		return fromDateOverride;
	}

	public String getToDate() {
		return toDateOverride;
	}

	public String getCategoryId() {
		return categoryIdOverride;
	}

	public String getRuleId() {
		return ruleIdOverride;
	}

	public String getLimit() {
		return limitOverride;
	}

	public String getPage() {
		return page;
	}

	public int getNumRecords() {
		return numRecords;
	}

	public String getPrimarySort() {
		return primarySort;
	}

	public boolean getPrimarySortDesc() {
		return primarySortDesc;
	}

	private String getFilter(String property) {
		return getFilter(property, null);
	}

	/**
	 * Filters are namespaced by the runtime class name, so a subclass reads and writes its own set
	 * rather than this class's. Any non-null stored value is returned as its toString form.
	 */
	private String getFilter(String property, String defaultValue) {
		Object filter = super.getFilter(this.getClass().getName(), property, defaultValue);
		if (filter == null) {
			return null;
		}
		return filter.toString();
	}

	public List<Option> getCategoryOptions() {
		return categoryOptions;
	}

	public List<Option> getStatusOptions() {
		return statusOptions;
	}

	public List<Option> getSeverityOptions() {
		return severityOptions;
	}

	public List<Option> getLimitOptions() {
		return limitOptions;
	}

	public List<OptGroup> getRuleOptionsFull() {
		return ruleOptions;
	}

	public List<Option> getRuleOptionsFiltered() {
		return ruleOptionsFiltered;
	}

	/**
	 * All raw values are read first, and only then are the overrides computed, because each
	 * override is derived from the raw value just read. Severity, status, limit, page and both
	 * sort directions fall back to defaults. Dates, category, rule and the secondary sort stay
	 * null when unset.
	 */
	private void retrieveFilters() {
		severity = getFilter(KEY_SEVERITY, DEFAULT_SEVERITY);
		status = getFilter(KEY_STATUS, DEFAULT_STATUS);
		fromDate = getFilter(KEY_FROM_DATE);
		toDate = getFilter(KEY_TO_DATE);
		categoryId = getFilter(KEY_CATEGORY_ID);
		ruleId = getFilter(KEY_RULE_ID);
		limit = getFilter(KEY_LIMIT, DEFAULT_LIMIT);
		page = getFilter(KEY_PAGE, DEFAULT_PAGE);
		primarySort = getFilter(KEY_PRIMARY_SORT, DEFAULT_PRIMARY_SORT);
		// Boolean.parseBoolean returns true only for "true", ignoring case. Any other stored text,
		// such as "yes", therefore sorts ascending.
		primarySortDesc = Boolean.parseBoolean(getFilter(KEY_PRIMARY_SORT_DESC, DEFAULT_PRIMARY_SORT_DESC));
		secondarySort = getFilter(KEY_SECONDARY_SORT);
		secondarySortDesc = Boolean.parseBoolean(getFilter(KEY_SECONDARY_SORT_DESC, DEFAULT_SECONDARY_SORT_DESC));

		// The current Override value is passed in together with the raw value and its filter key,
		// and the result replaces it.
		severityOverride = getDisplayString(severityOverride, severity, KEY_SEVERITY);
		statusOverride = getDisplayString(statusOverride, status, KEY_STATUS);
		fromDateOverride = getDisplayString(fromDateOverride, fromDate, KEY_FROM_DATE);
		toDateOverride = getDisplayString(toDateOverride, toDate, KEY_TO_DATE);
		categoryIdOverride = getDisplayString(categoryIdOverride, categoryId, KEY_CATEGORY_ID);
		ruleIdOverride = getDisplayString(ruleIdOverride, ruleId, KEY_RULE_ID);
		limitOverride = getDisplayString(limitOverride, limit, KEY_LIMIT);
	}

	@Override
	public String execute() throws Exception {

		try {

			// Retrieve the filters and overrides.
			retrieveFilters();

			// Build Category options.
			Category[] categories = getApplicationService().listMonitorCategories();
			// The sorted array is reused for the rule groups below, so both the category list and
			// the rule groups come out in name order.
			Arrays.sort(categories, Comparators.CATEGORY_NAME_COMPARATOR);

			String displayCategoryId = getCategoryId();
			// The "all" entry comes first and is never marked selected here. Only a real category
			// whose id string equals the override is marked.
			categoryOptions.add(new Option(DEFAULT_CATEGORY_ID, getTxt("events.text.categoryOptionFilter",
					getTxt("events.option.categories.all"))));

			for (Category category : categories) {
				String currentCategoryId = Integer.toString(category.getId());
				Option tempOption = new Option(currentCategoryId, getTxt("events.text.categoryOptionFilter",
						category.getName()));
				if (displayCategoryId != null && displayCategoryId.equals(currentCategoryId)) {
					tempOption.setSelected(true);
				}
				categoryOptions.add(tempOption);
			}

			// Build status options.
			statusOptions.add(new Option(NONE_OPTION, getTxt("events.option.status.all")));
			statusOptions.add(new Option("open", getTxt("events.option.status.open"),
					statusOverride != null && statusOverride.equals("open")));
			statusOptions.add(new Option("closed", getTxt("events.option.status.closed"),
					statusOverride != null && statusOverride.equals("closed")));

			// Build severity options.
			severityOptions.add(new Option(NONE_OPTION, getTxt("events.option.severity.all")));
			severityOptions.add(new Option(ALERTSLEVEL, getTxt("events.option.severity.alerts"),
					severityOverride != null && severityOverride.equals(ALERTSLEVEL)));
			severityOptions.add(new Option(CRITICALLEVEL, getTxt("events.option.severity.critical"),
					severityOverride != null && severityOverride.equals(CRITICALLEVEL)));
			severityOptions.add(new Option(WARNINGLEVEL, getTxt("events.option.severity.warning"),
					severityOverride != null && severityOverride.equals(WARNINGLEVEL)));
			severityOptions.add(new Option(INFOLEVEL, getTxt("events.option.severity.info"),
					severityOverride != null && severityOverride.equals(INFOLEVEL)));
			severityOptions.add(new Option(SUCCESSLEVEL, getTxt("events.option.severity.success"),
					severityOverride != null && severityOverride.equals(SUCCESSLEVEL)));
			severityOptions.add(new Option(UNKNOWNLEVEL, getTxt("events.option.severity.unknown"),
					severityOverride != null && severityOverride.equals(UNKNOWNLEVEL)));

			// Build limit options.
			limitOptions.add(new Option("10", "10", limitOverride != null && limitOverride.equals("10")));
			limitOptions.add(new Option("20", "20", limitOverride != null && limitOverride.equals("20")));
			limitOptions.add(new Option("50", "50", limitOverride != null && limitOverride.equals("50")));
			limitOptions.add(new Option("100", "100", limitOverride != null && limitOverride.equals("100")));
			limitOptions.add(new Option("200", "200", limitOverride != null && limitOverride.equals("200")));
			limitOptions.add(new Option("500", "500", limitOverride != null && limitOverride.equals("500")));

			// Build rule options.
			for (Category category : categories) {
				OptGroup optGroup = new OptGroup(category.getName(), Integer.toString(category.getId()));
				Monitor[] rules = getApplicationService().listMonitors(category.getName(), null, null);
				List<Option> options = new ArrayList<Option>();
				for (Monitor rule : rules) {
					String currentRuleId = Integer.toString(rule.getMonitorId());
					Option tempOption = new Option(currentRuleId, rule.getName());
					if (ruleIdOverride != null && ruleIdOverride.equals(currentRuleId)) {
						tempOption.setSelected(true);
					}
					options.add(tempOption);
				}

				optGroup.setOptions(options);
				ruleOptions.add(optGroup);
			}

			// If category is set, determine filtered rules.
			if (categoryIdOverride != null) {
				ruleOptionsFiltered.add(new Option(DEFAULT_RULE_ID, getTxt("events.option.rules.all")));

				Monitor[] rules = getApplicationService().listMonitorsbyCategoryId(Integer.parseInt(categoryIdOverride));
				Arrays.sort(rules, Comparators.RULE_NAME_COMPARITOR);

				for (Monitor rule : rules) {
					String currentRuleId = Integer.toString(rule.getMonitorId());
					Option tempOption = new Option(currentRuleId, rule.getName());

					if (ruleIdOverride != null && ruleIdOverride.equals(currentRuleId)) {
						tempOption.setSelected(true);
					}
					ruleOptionsFiltered.add(tempOption);
				}
			}

			// Restrict events to the selected servers.
			QueryFilters filters = new QueryFilters();

			// If user selected all groups AND all servers, we do not filter the data.
			Integer groupId = getSelectedGroupId();
			Integer serverId = getSelectedServerId();
			if (groupId != null && groupId != getDefaultGroupId() || serverId != null) {
				Integer[] serverIds = getAllSelectedServerIds();
				String[] serverIdsString = Utilities.integerArrayToStringArray(serverIds);
				filters.addQueryFilter(new QueryFilter("inv_servers.server_id", "IN", serverIdsString));
			}

			// Evaluate severity.
			if (severity != null) {
				String[] severityFilter = severityMapping.get(severity);
				filters.addQueryFilter(new QueryFilter("severe_alarm_level", "IN", severityFilter));
			}

			// Evaluate category.
			if (categoryId != null) {
				String[] categoryFilter = {categoryId};
				filters.addQueryFilter(new QueryFilter("monitor_category.category_id", "=", categoryFilter));
			}

			// Evaluate status.
			if (status != null) {
				String statusComparitor = (status.equals("open")) ? "IS" : "IS NOT";
				filters.addQueryFilter(new QueryFilter("monitor_history.fixed_time", statusComparitor, null));
			}

			// Evaluate fromDate.
			if (fromDate != null) {
				Date date = DateUtil.toDate(fromDate + " 00:00:00");
				String fromDateUtc = DateUtil.toString(date);
				String[] fromDateFilter = {fromDateUtc};
				filters.addQueryFilter(new QueryFilter("severe_alarm_time", ">=", fromDateFilter));
			}

			// Evaluate toDate.
			if (toDate != null) {
				Date date = DateUtil.toDate(toDate + " 23:59:59");
				String toDateUtc = DateUtil.toString(date);
				String[] toDateFilter = {toDateUtc};
				filters.addQueryFilter(new QueryFilter("severe_alarm_time", "<=", toDateFilter));
			}

			// Evaluate ruleId.
			if (ruleId != null) {
				String[] ruleFilter = {ruleId};
				filters.addQueryFilter(new QueryFilter("monitors.monitor_id", "=", ruleFilter));
			}

			// Evaluate sort.
			List<SortColumn> sortColumnList = new ArrayList<SortColumn>();
			sortColumnList.add(new SortColumn(sortMapping.get(primarySort), primarySortDesc));
			if (secondarySort != null) {
				sortColumnList.add(new SortColumn(sortMapping.get(secondarySort), secondarySortDesc));
			}
			sortColumns = sortColumnList.toArray(new SortColumn[sortColumnList.size()]);

			// The page number is 1-based. For example, page 3 with limit 20 gives offset (3 - 1) *
			// 20 = 40, so rows 41 to 60 are returned.
			int offset = (Integer.parseInt(page) - 1) * Integer.parseInt(limit);
			PagingSelector pagingInfo = new PagingSelector(sortColumns, Integer.parseInt(limit), offset);

			// A single call returns both the count for paging and the rows for this page.
			Histories histories = getApplicationService().listHistory(null, null, filters, pagingInfo);
			numRecords = histories.getCount();
			history = histories.getHistoryList();

		} catch (Exception e) {
			setException(e);
			return "error";
		}
		return SUCCESS;

	}

}
