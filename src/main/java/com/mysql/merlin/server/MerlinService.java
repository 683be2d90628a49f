/*
 * Base class for server services: it defines the names of the server's logs as constants and gives
 * each service the shared Str and NLS helpers through a ResourceContainer. The container must be
 * set before either helper is requested.
 */
package com.mysql.merlin.server;

import com.mysql.merlin.nls.NLS;
import com.mysql.util.Str;

public abstract class MerlinService {
	
	// NOTE: When adding log types, update LogService.DEFAULT_LOG_LIST as well
	public static final String ADVISOR_LOG = "Advisors";
	public static final String AGENT_TASK_LOG = "AgentTasks";
	public static final String AGENT_MONITOR_LOG = "AgentMonitoring";
	public static final String DATA_COLLECTION_LOG = "DataCollection";
	public static final String GRAPH_LOG = "Graphs";
	public static final String GROUP_LOG = "Groups";
	public static final String INVENTORY_LOG = "Inventory";
	public static final String NOTIFICATION_LOG = "Notification";
	public static final String PREFERENCES_LOG = "Preferences";
	public static final String REPLICATION_LOG = "Replication";
	public static final String SECURITY_LOG = "Security";
	public static final String MISC_LOG = "Misc";
	public static final String JDBC_LOG = "JDBC";

	/**
	 * Must be set through setResourceContainer before str() or nls() is called, since both
	 * dereference it without a null check.
	 */
	public ResourceContainer rc;

	public void setResourceContainer(ResourceContainer rc) {
		this.rc = rc;
	}

	public void shutdown() {
		// default NOP method for lifecycle
		// only subclasses implement
	}
	
	
	public Str str() {
		return rc.str();
	}

	public NLS nls() {
		return rc.nls();
	}

	
}
