package com.mysql.merlin.ui.actions.monitor.dashboard;

import com.mysql.merlin.ui.actions.BaseAction;

/**
 * This action stores the page (1 based) of a Dashboard > Events list as a filter.
 * The page will then be recalled in the {@link Dashboard} class
 *
 * @see Dashboard#getFilter(String, String)
 */
public class PageDashboardEvents extends BaseAction {

    private static final long serialVersionUID = 1L;

    private int page;

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public String execute() {
        try {
            // Stored under Dashboard's class name and the key "page" so that Dashboard's
            // getFilter("page", "1") reads it back. Dashboard turns it into an offset of (page -
            // 1) * 20.
            setFilter(Dashboard.class.getName(), "page", page);
            return "success";
        } catch (Exception e) {
            setException(e);
            return "error";
        }
    }
}
