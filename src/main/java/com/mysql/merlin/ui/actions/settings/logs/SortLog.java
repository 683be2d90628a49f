/*
 * Updates the sort order stored for the log listing, which ShowLog reads on its next execute.
 * Clicking the current primary column flips its direction; clicking another column makes it the
 * descending primary and demotes the old primary, with its direction, to secondary, overwriting
 * any earlier secondary. Example: primary time descending, then clicking level gives primary level
 * descending and secondary time descending.
 */
package com.mysql.merlin.ui.actions.settings.logs;

import com.mysql.merlin.ui.actions.BaseAction;

public class SortLog extends BaseAction {

    private static final long serialVersionUID = 1L;
    private String column;

    public String execute() {
        try {
            // A missing column is reported as an input error and no stored setting is changed.
            if (column == null) {
                addActionError(getTxt("settings.logs.error.noSortColumn"));
            }

            if (hasErrors()) {
                return INPUT;
            }

            String primarySortColumn = (String) getFilter(ShowLog.class.getName(), ShowLog.KEY_PRIMARY_SORT_COLUMN, null);
            // The direction is read back as a Boolean because this action stores it as one; it
            // defaults to descending.
            Boolean primarySortDescending = (Boolean) getFilter(ShowLog.class.getName(),
                    ShowLog.KEY_PRIMARY_SORT_DESCENDING, true);

            if (primarySortColumn == null) {     // no primary sort column set yet
                setFilter(ShowLog.class.getName(), ShowLog.KEY_PRIMARY_SORT_COLUMN, column);
                setFilter(ShowLog.class.getName(), ShowLog.KEY_PRIMARY_SORT_DESCENDING, true);
            } else if (primarySortColumn.equals(column)) {
                // Reverse the primary descending value.
                setFilter(ShowLog.class.getName(), ShowLog.KEY_PRIMARY_SORT_DESCENDING, !primarySortDescending);
            } else { // a different primary column was set; it becomes the secondary
                setFilter(ShowLog.class.getName(), ShowLog.KEY_PRIMARY_SORT_COLUMN, column);
                setFilter(ShowLog.class.getName(), ShowLog.KEY_PRIMARY_SORT_DESCENDING, true);

                setFilter(ShowLog.class.getName(), ShowLog.KEY_SECONDARY_SORT_COLUMN, primarySortColumn);
                setFilter(ShowLog.class.getName(), ShowLog.KEY_SECONDARY_SORT_DESCENDING,
                        primarySortDescending);
            }

            return SUCCESS;
        } catch (Exception e) {
            setException(e);
            return ERROR;
        }
    }

    /**
     * Sets the column to sort by.
     */
    public void setColumn(String column) {
        this.column = column;
    }
}
