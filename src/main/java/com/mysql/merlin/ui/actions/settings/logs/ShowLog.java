/*
 * Builds the paged, filtered and sorted view of stored log entries, plus the option lists for the
 * filter form. execute first calls initializeFiltersAndDisplayValues, which reads each setting
 * from the filter store under this class's name, falls back to defaults, and derives display
 * values and options. It then turns the settings into QueryFilters and a PagingSelector, queries
 * the application service, and re-queries the last page when the requested page lies past the end.
 * SortLog writes the sort keys into the same store, and setLogName writes or clears the single-log
 * key that execute later reads.
 */
package com.mysql.merlin.ui.actions.settings.logs;

import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.db.PagingSelector;
import com.mysql.merlin.server.db.QueryFilter;
import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.merlin.server.db.SortColumn;
import com.mysql.merlin.server.log.LogEntries;
import com.mysql.merlin.server.log.LogEntry;
import com.mysql.merlin.server.log.LogInfo;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.merlin.ui.helper.Option;
import com.mysql.util.DateUtil;
import com.mysql.util.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowLog extends BaseAction {

    /**
     * Read from the stored logName key; when set, it replaces the name chosen in the form as the
     * query's name condition.
     */
    private String logName; // name of the log to display
    private Integer currentPage;
    private Integer limit;
    private String fromDate;
    private String filterName;
    private LogEntry[] logEntries;
    private List<Option> logLevelOptions;
    private List<Option> limitOptions;
    private Integer totalCount;
    private String primarySortColumn;
    private Boolean primarySortDescending;
    private String secondarySortColumn;
    private Boolean secondarySortDescending;
    private LogLevel filterLogLevel;
    private List<Option> filterNameOptions;
    private String toDate;
    private static final long serialVersionUID = 1L;
    /**
     * Defaults are strings because they pass through getFilter and are parsed afterwards; pages
     * are numbered from 1.
     */
    final private static String DEFAULT_LIMIT = "20";
    final private static String DEFAULT_FROM_DATE = null;
    final private static String DEFAULT_TO_DATE = null;
    final private static String DEFAULT_PAGE = "1";
    final private static String DEFAULT_SORT_COLUMN = "time";
    /**
     * Maps the sort keys used by the page and by SortLog to the qualified database columns handed
     * to SortColumn.
     */
    final private static Map<String, String> sortMapping = new HashMap<String, String>();
    /**
     * The Override fields hold what getDisplayString or getDisplayValue return, and most getters
     * expose these; the query is built from the plain fields, except that the name condition uses
     * filterNameOverride.
     */
    private Integer limitOverride;
    private String fromDateOverride;
    private String filterNameOverride;
    private LogLevel filterLogLevelOverride;
    private String toDateOverride;
    private String logNameOverride;

    static {
        sortMapping.put("name", "logs.log_name");
        sortMapping.put("level", "logs.log_level");
        sortMapping.put("time", "logs.log_time");
        sortMapping.put("message", "logs.log_msg");
    }

    /**
     * SortLog uses these keys to read and write the same stored settings, each kept under
     * ShowLog's class name.
     */
    public static final String KEY_LIMIT = "limit";
    public static final String KEY_FROM_DATE = "fromDate";
    public static final String KEY_TO_DATE = "toDate";
    public static final String KEY_PAGE = "page";
    public static final String KEY_NAME = "name";
    public static final String KEY_PRIMARY_SORT_COLUMN = "primarySortColumn";
    public static final String KEY_PRIMARY_SORT_DESCENDING = "primarySortDescending";
    public static final String KEY_SECONDARY_SORT_COLUMN = "secondarySortColumn";
    public static final String KEY_SECONDARY_SORT_DESCENDING = "secondarySortDescending";
    public static final String KEY_FILTER_LOG_LEVEL = "filterLogLevel";
    public static final String KEY_LOG_NAME = "logName";

    /**
     * Reads one stored setting under this class's name and turns it into a String, keeping null as
     * null; toString is needed because SortLog stores the sort direction as a Boolean, so
     * Boolean.TRUE becomes "true" for Boolean.parseBoolean.
     */
    private String getFilter(String key, String defaultValue) {
        Object value = super.getFilter(this.getClass().getName(), key, defaultValue);
        return value == null ? null : value.toString();
    }

    private void initializeFiltersAndDisplayValues() {
        /* If we need to show only one log file, a URL param is passed to us.  This is NOT a typical filter */
        /* that should be saved in the session ... or displayed in the form.                                 */
        logName = getFilter(KEY_LOG_NAME, null);
        logNameOverride = getDisplayString(null, logName, KEY_LOG_NAME);

        fromDate = getFilter(KEY_FROM_DATE, DEFAULT_FROM_DATE);
        toDate = getFilter(KEY_TO_DATE, DEFAULT_TO_DATE);
        // A non-numeric stored limit or page makes parseInt throw, which execute catches and
        // reports as ERROR.
        limit = Integer.parseInt(getFilter(KEY_LIMIT, DEFAULT_LIMIT));
        currentPage = Integer.parseInt(getFilter(KEY_PAGE, DEFAULT_PAGE));
        filterName = getFilter(KEY_NAME, null);
        filterNameOverride = getDisplayString(null, filterName, KEY_NAME);
        // Choosing "all" in the form clears the name filter, so execute adds no name condition and
        // the leading "all" option below is the selected one.
        if (filterNameOverride != null && filterNameOverride.equalsIgnoreCase("all")) {
            filterNameOverride = null;
        }

        primarySortColumn = getFilter(KEY_PRIMARY_SORT_COLUMN, DEFAULT_SORT_COLUMN);
        primarySortDescending = Boolean.parseBoolean(getFilter(KEY_PRIMARY_SORT_DESCENDING, "true"));
        secondarySortColumn = getFilter(KEY_SECONDARY_SORT_COLUMN, null);
        secondarySortDescending = Boolean.parseBoolean(getFilter(KEY_SECONDARY_SORT_DESCENDING, "true"));
        // The level is stored as the enum constant name; NONE, the default, means no level
        // condition. An unknown name makes valueOf throw.
        filterLogLevel = LogLevel.valueOf(getFilter(KEY_FILTER_LOG_LEVEL, LogLevel.NONE.name()));
        // Must be set before the level options loop, which marks the selected level through
        // getFilterLogLevel.
        filterLogLevelOverride = LogLevel.valueOf(getDisplayString(null, filterLogLevel.name(), KEY_FILTER_LOG_LEVEL));

        filterNameOptions = new ArrayList<Option>();

        // Add the 'all' option first
        Option option = new Option("all", getTxt("settings.logs.caption.all"), filterNameOverride == null);
        filterNameOptions.add(option);

        // One option per log known to the application service, after the "all" option; a log is
        // selected when its name equals the display name filter.
        LogInfo[] logs = getApplicationService().getLogSummary().getLogs();
        for (LogInfo log : logs) {
            String name = log.getName();
            option = new Option(name, name, name.equals(filterNameOverride));
            filterNameOptions.add(option);
        }

        fromDateOverride = getDisplayString(null, fromDate, KEY_FROM_DATE);
        limitOverride = Utilities.getIntegerValue(getDisplayValue(null, limit, KEY_LIMIT));
        Integer displayLimit = limitOverride;

        // displayLimit is compared with int literals below, which unboxes it, so a null would
        // throw; 0 matches none of the options and leaves none selected.
        if (displayLimit == null) {
            displayLimit = 0;
        }

        limitOptions = new ArrayList<Option>();
        limitOptions.add(new Option("10", "10", displayLimit == 10));
        limitOptions.add(new Option("20", "20", displayLimit == 20));
        limitOptions.add(new Option("50", "50", displayLimit == 50));
        limitOptions.add(new Option("100", "100", displayLimit == 100));
        limitOptions.add(new Option("200", "200", displayLimit == 200));
        limitOptions.add(new Option("500", "500", displayLimit == 500));

        logLevelOptions = new ArrayList<Option>();
        LogLevel[] levels = LogLevel.values();
        for (LogLevel level : levels) {
            // NONE gets the "all" caption because it stands for no level condition; other levels
            // use their localized names.
            String caption = (level != LogLevel.NONE) ? level.getLocalLevelName(getApplicationService().nls()) : getTxt("settings.logs.caption.all");
            option = new Option(level.name(), caption, level.equals(getFilterLogLevel()));
            logLevelOptions.add(option);
        }
        toDateOverride = getDisplayString(null, toDate, KEY_TO_DATE);
    }

    public Date convertUtc(String utc) {
        return DateUtil.toDateNotNull(utc);
    }

    @Override
    public String execute() throws Exception {
        try {
            initializeFiltersAndDisplayValues();

            QueryFilters filters = new QueryFilters();

            // A logName from the single-log setting wins over the form's name filter; with
            // neither, all logs are listed.
            if (logName != null || filterNameOverride != null) {
                String[] ruleFilter = {logName != null ? logName : filterNameOverride};
                filters.addQueryFilter(new QueryFilter("logs.log_name", "=", ruleFilter));
            }

            if (filterLogLevel != LogLevel.NONE) {
                // The level is compared by its numeric value from getLogLevel, not by its name.
                String[] ruleFilter = {Integer.toString(filterLogLevel.getLogLevel())};
                filters.addQueryFilter(new QueryFilter("logs.log_level", "=", ruleFilter));
            }

            if (fromDate != null) {
                // Appending the start of the day makes the from date include that whole day; the
                // bound is compared as epoch milliseconds.
                Date date = DateUtil.toDate(fromDate + " 00:00:00");
                String[] fromDateFilter = {Long.toString(date.getTime())};
                filters.addQueryFilter(new QueryFilter("logs.log_time", ">=", fromDateFilter));
            }

            if (toDate != null) {
                // The end-of-day time makes the to date include every entry on that day up to
                // 23:59:59.
                Date date = DateUtil.toDate(toDate + " 23:59:59");
                String[] toDateFilter = {Long.toString(date.getTime())};
                filters.addQueryFilter(new QueryFilter("logs.log_time", "<=", toDateFilter));
            }

            List<SortColumn> sortColumnList = new ArrayList<SortColumn>();
            // The primary key always gives the first sort column; a secondary one, set by SortLog,
            // breaks ties.
            sortColumnList.add(new SortColumn(sortMapping.get(primarySortColumn), primarySortDescending));
            if (secondarySortColumn != null) {
                sortColumnList.add(new SortColumn(sortMapping.get(secondarySortColumn), secondarySortDescending));
            }
            SortColumn[] sortColumns = sortColumnList.toArray(new SortColumn[sortColumnList.size()]);

            // Pages are 1-based, e.g. page 3 with a limit of 20 gives offset 40.
            int offset = (currentPage - 1) * limit;
            PagingSelector paging = new PagingSelector(sortColumns, limit, offset);
            LogEntries entries = getApplicationService().getLogContents(filters, paging);

            logEntries = entries.getLogEntryList();
            totalCount = entries.foundRows();

            /*
             * If the current page is past the end of what the count shows (e.g. we previously viewed the last
             * page and we removed some rows from the table) fix up the values for current page & offset and retrieve
             * that last page.
             */
            if (offset >= totalCount) {
                // Worked case: 45 rows, limit 20, page 4 gives offset 60 >= 45, so the page
                // becomes ceil(2.25) = 3 and the offset 40. The float cast keeps the division from
                // truncating. With no rows the page becomes 0 and the offset -20, which is clamped
                // to 0 below.
                currentPage = (int) Math.ceil((float) totalCount / limit);
                offset = (currentPage - 1) * limit;
                paging = new PagingSelector(sortColumns, limit, offset >= 0 ? offset : 0);
                entries = getApplicationService().getLogContents(filters, paging);
                logEntries = entries.getLogEntryList();
            }
        } catch (Exception e) {
            // Any failure, including a bad stored value parsed above, is recorded on the action
            // and reported as ERROR instead of propagating.
            setException(e);
            return ERROR;
        }

        return SUCCESS;
    }

    /**
     * @return the currentPage
     */
    public Integer getCurrentPage() {
        return currentPage;
    }

    /**
     * @return the filterLogLevel
     */
    public LogLevel getFilterLogLevel() {
        // Returns the display value, not the plain filterLogLevel used in the query.
        return filterLogLevelOverride;
    }

    /**
     * @return the filterName
     */
    public String getFilterName() {
        return filterNameOverride;
    }

    public List<Option> getFilterNameOptions() {
        return filterNameOptions;
    }

    /**
     * @return the fromDate
     */
    public String getFromDate() {
        return fromDateOverride;
    }

    /**
     * @return the limit
     */
    public Integer getLimit() {
        return limitOverride;
    }

    public List<Option> getLimitOptions() {
        return limitOptions;
    }

    /**
     * @return the logEntries
     */
    public LogEntry[] getLogEntries() {
        return logEntries;
    }

    public List<Option> getLogLevelOptions() {
        return logLevelOptions;
    }

    /**
     * @return the logName
     */
    public String getLogName() {
        return logNameOverride;
    }

    public String getNiceLogLevel(LogLevel level) {
        return level.getLocalLevelName(NLS.getInstance());
    }

    /**
     * @return the primarySortColumn
     */
    public String getPrimarySortColumn() {
        return primarySortColumn;
    }

    /**
     * @return the primarySortDescending
     */
    public Boolean getPrimarySortDescending() {
        return primarySortDescending;
    }

    /**
     * True unless a single log was requested through the logName setting.
     */
    public Boolean getShowAllLogs() {
        return logName == null;
    }

    /**
     * @return the toDate
     */
    public String getToDate() {
        return toDateOverride;
    }

    /**
     * @return the totalCount
     */
    public Integer getTotalCount() {
        return totalCount;
    }

    /**
     * "all" in any letter case removes the stored single-log name, so the next execute lists every
     * log; any other value is stored for execute to read.
     */
    public void setLogName(String logName) {
        if (logName.equalsIgnoreCase("all")) {
            clearFilter(this.getClass().getName(), KEY_LOG_NAME);
        } else {
            setFilter(this.getClass().getName(), KEY_LOG_NAME, logName);
        }
    }
}
