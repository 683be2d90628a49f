/*
 * Validates a log-filter form and stores its values as filters keyed by ShowLog's class name, so
 * ShowLog reads them on its next run. A reset request clears those filters but keeps the log name.
 * An update request is checked for a known action and well-formed dates, and reversed dates are
 * swapped. On validation errors or exceptions the entered values are pushed back as user input so
 * the form can be shown again.
 */
package com.mysql.merlin.ui.actions.settings.logs;

import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.util.DateUtil;

import java.util.Date;

public class FilterLog extends BaseAction {
	private static final long serialVersionUID = 1L;
	
    private String filterName;
    private String fromDate;
    private Integer limit;
    private String logLevel;
    private String logName;
    private String toDate;
    
    /**
     * Uses the same keys as the filters below, so the redisplayed form and ShowLog see each field
     * under one name; filterName maps to name and logLevel to filterLogLevel.
     */
    private void pushBackUserInput() {
		addActionUserInput("logName", logName);
    	addActionUserInput("fromDate", fromDate);
    	addActionUserInput("toDate", toDate);
    	addActionUserInput("limit", limit);
    	addActionUserInput("name", filterName);
    	addActionUserInput("filterLogLevel", logLevel);
    }

    public String execute() {
        try {
            // catch the case where we come from reset
            if (action.equalsIgnoreCase("reset")) {
                // Clears every ShowLog filter first, then restores logName so the selected log
                // stays shown after the reset.
                clearFilters(ShowLog.class.getName());
                setFilter(ShowLog.class.getName(), "logName", logName);
                return SUCCESS;
            }

            // add a validation error for invalid actions
            if (!action.equalsIgnoreCase("update")) {
                // Any action other than reset or update is an error, but the date checks still run
                // so all problems are reported together.
                addActionError(getTxt("settings.logs.error.invalidFilter"));
            }
            // Null or empty dates mean no bound and are not checked.
            if (fromDate != null && !fromDate.equals("") && !DateUtil.isValidEuroDate(fromDate)) {
                addActionError(getTxt("settings.logs.error.badFromDate", fromDate));
            }
            if (toDate != null && !toDate.equals("") && !DateUtil.isValidEuroDate(toDate)) {
                addActionError(getTxt("settings.logs.error.badToDate", toDate));
            }

            if (hasErrors()) {
    			pushBackUserInput();
                return INPUT;
            }
            
            // User forgot to swap the dates and they are reversed -> be nice and do us this
            if (fromDate != null && toDate != null && !fromDate.equals("") && !toDate.equals("")) {
                // Both dates are compared at midnight; from 2006-01-16 and to 2001-01-10 are
                // stored as from 2001-01-10 and to 2006-01-16.
                Date from = DateUtil.toDate(fromDate + " 00:00:00");
                Date to = DateUtil.toDate(toDate +" 00:00:00" );
                if (from.after(to)) {
                    String tempDate = fromDate;
                    fromDate = toDate;
                    toDate = tempDate;
                }
            }
            // Unset fields are passed as null; the tests show getFilter then returns its default,
            // so a null leaves that filter absent.
            setFilter(ShowLog.class.getName(), "logName", logName);
            setFilter(ShowLog.class.getName(), "fromDate", fromDate);
            setFilter(ShowLog.class.getName(), "toDate", toDate);
            setFilter(ShowLog.class.getName(), "limit", limit);
            setFilter(ShowLog.class.getName(), "name", filterName);
            setFilter(ShowLog.class.getName(), "filterLogLevel", logLevel);
            return SUCCESS;
        } catch (Exception e) {
            setException(e);
			pushBackUserInput();
            return ERROR;
        }
    }

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }
}
