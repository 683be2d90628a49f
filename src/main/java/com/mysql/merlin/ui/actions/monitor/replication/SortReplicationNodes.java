/*
 * Handles a click on a replication monitoring column by updating the sort settings, which are kept
 * as filters under the ReplicationMonitoring class name. A new column becomes the primary sort in
 * descending order and moves the old primary, with its direction, down to secondary. Clicking the
 * current primary only flips its direction.
 */
package com.mysql.merlin.ui.actions.monitor.replication;

import com.mysql.merlin.ui.actions.BaseAction;

public class SortReplicationNodes extends BaseAction {

	private static final long serialVersionUID = 1L;

	private String column;

	public void setColumn(String column) {
		this.column = column;
	}

	public String execute() {
		try {

			// A missing column adds an error, and the action returns input before any filter is
			// read or changed.
			if (this.column == null) {
				addActionError(getTxt("replication.monitoring.error.noSortColumn"));
			}
			if (hasErrors()) {
				return "input";
			}
			String primarySort = (String) getFilter(ReplicationMonitoring.class.getName(), "primarySort", null);
			// When no direction is stored yet, descending is assumed.
			Boolean primarySortDesc = (Boolean) getFilter(ReplicationMonitoring.class.getName(), "primarySortDesc", true);

			//
			// No primary sort specified yet
			//
			if (primarySort == null) {
				setFilter(ReplicationMonitoring.class.getName(), "primarySort", this.column);
				setFilter(ReplicationMonitoring.class.getName(), "primarySortDesc", true);
			} else if (primarySort.equals(this.column)) {
				//
				// Toggle the order
				//
				setFilter(ReplicationMonitoring.class.getName(), "primarySortDesc", !primarySortDesc);
			} else {
				setFilter(ReplicationMonitoring.class.getName(), "primarySort", this.column);
				setFilter(ReplicationMonitoring.class.getName(), "primarySortDesc", true);
				// Example: primary is name descending and status is clicked; status becomes
				// primary descending, and name descending becomes secondary.
				setFilter(ReplicationMonitoring.class.getName(), "secondarySort", primarySort);
				setFilter(ReplicationMonitoring.class.getName(), "secondarySortDesc", primarySortDesc);
			}
			return "success";
		} catch (Exception e) {
			setException(e);
			return "error";
		}
	}
}
