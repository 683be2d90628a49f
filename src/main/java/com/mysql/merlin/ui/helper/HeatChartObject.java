package com.mysql.merlin.ui.helper;

import com.mysql.merlin.server.ApplicationService;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.ui.ServerStatusInfo;
import com.mysql.merlin.server.monitors.dao.AlarmCount;
import com.mysql.merlin.server.monitors.dao.History;
import com.mysql.merlin.server.monitors.dao.Monitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 A java property object for holding the rule instances (source data) to 
 create the heat chart for either a group, or a particular server.
*/
@SuppressWarnings("serial")
public class HeatChartObject {
	/** Rule for: CPU usage alert; exclessive CPU usage */
	public static final String CPU_USAGE_RULEUUID 				= "20435f3e-7be5-4de0-bea9-5e839a3c1362";
	/** Rule for: CPU I/O overload alert, system status variable: Cpu_iowait_value */
	public static final String CPU_IO_USAGE_RULEUUID			= "d45ae62b-db76-4459-a95a-a2f65ad29661";
	/** Rule for: Ram usage alert; exclessive ram usage */
	public static final String RAM_USAGE_RULEUUID 				= "bee1f8ba-8ecf-47c9-bdc6-7b310b61e4f7";
	/** Rule for: Excessive total connection alert */
	public static final String CONNECT_USAGE_RULEUUID 			= "6d229010-69b5-4dae-9bdd-84ffa3cd4f50";
	/** Rule for: Innodb row locks alert; Innodb_row_lock_current_waits */
	public static final String LOCK_CONTENTION_RULEUUID 		= "e3c60f86-4aa8-406d-8e94-b1efbdc7f66c";
	/** Rule for: Key cache hit rate; low hit rate */
	public static final String KEY_CACHE_RULEUUID				= "fac12b14-b1c0-4695-ae50-79bb2d152142";
	/** Rule for: Query cache hit rate; low hit rate */
	public static final String QUERY_CACHE_RULEUUID				= "eff62a58-2d86-4e98-b2d0-88d80c88e377";
	/** Rule for: Excessive temporary table usage; Created_tmp_disk_tables */
	public static final String TEMP_TABLES_RULEUUID				= "541500c0-08c5-4044-a963-12b0b710c312";
	/** Rule for: Excessive table scans; Handler_read_rnd_next */
	public static final String TABLE_SCANS_RULEUUID 			= "cdf8b84a-ef0a-4859-8f0a-6b9ed305e314";
	/** rule category - operating system */
	public static final String OS_INFO_CATEGORY					= "OSInfo";
	/** rule category - database performance */
	public static final String DB_PERFORMANCE_CATEGORY			= "DBPerformance";
	/** the threshold for determining of the alarm history link should be shown */
	private static final int SHOW_ALARM_LINK_THRESHOLD			= 5;
	
	/** Current alarm counts keyed by server id */
	public Map<Integer,AlarmCount> alarmCountLookup				= new HashMap<Integer,AlarmCount>();
	/**
	 * Maps each heat chart rule uuid, as a string, to its OS_INFO_CATEGORY or
	 * DB_PERFORMANCE_CATEGORY column category. A rule not listed here gets a null category.
	 */
	Map<String,String> ruleCategoryLookup						= new HashMap<String,String>();
	/** Rows prepared for ui table to be rendered */
	private final List<HeatChartGroup> heatChart				= new LinkedList<HeatChartGroup>();
	
	private ApplicationService monitorService;
	/** Grab all the heat chart rules defined*/ 
	private Monitor[] heatChartRules;
	private ServerEntry serverEntry;
	private Collection<GroupNameEntry> groups					= new LinkedList<GroupNameEntry>();

	/**
	 * Loads the category map and the rule list but builds no rows, so toChart() stays empty. The
	 * other constructors need both to be ready before they populate.
	 */
	public HeatChartObject(ApplicationService monitorService) {
		this.monitorService = monitorService;
		populateHeatCategoryMap();
		populateHeatChartRules();
	}
	
	public HeatChartObject(Collection<GroupNameEntry> groups, ApplicationService monitorService) {
		this(monitorService);
		this.groups = groups;
		groupPopulateHeatChart();
	}
	
	public HeatChartObject(ServerEntry serverEntry, ApplicationService monitorService) {
		this(monitorService);
		this.serverEntry = serverEntry;
		serverPopulateHeatChart();
	}
	
	/**
	 * Map the UUID to a category.
	 */
	public void populateHeatCategoryMap() {
		ruleCategoryLookup.put(CPU_USAGE_RULEUUID,				OS_INFO_CATEGORY);
		ruleCategoryLookup.put(CPU_IO_USAGE_RULEUUID,			OS_INFO_CATEGORY);
		ruleCategoryLookup.put(RAM_USAGE_RULEUUID,				OS_INFO_CATEGORY);
		ruleCategoryLookup.put(CONNECT_USAGE_RULEUUID,			DB_PERFORMANCE_CATEGORY);
		ruleCategoryLookup.put(LOCK_CONTENTION_RULEUUID,		DB_PERFORMANCE_CATEGORY);
		ruleCategoryLookup.put(KEY_CACHE_RULEUUID,				DB_PERFORMANCE_CATEGORY);
		ruleCategoryLookup.put(QUERY_CACHE_RULEUUID,			DB_PERFORMANCE_CATEGORY);
		ruleCategoryLookup.put(TEMP_TABLES_RULEUUID,			DB_PERFORMANCE_CATEGORY);
		ruleCategoryLookup.put(TABLE_SCANS_RULEUUID,			DB_PERFORMANCE_CATEGORY);
	}
	

	/**
	 * Populate the array of rule data definitions and stores them in the
	 * heatChartRules array.
	 */
	public void populateHeatChartRules() {
		// The order of these additions fixes the column order. Every server and group row holds
		// one record per rule, in this order.
		List<Monitor> heatChartRuleList = new LinkedList<Monitor>();

		/** CPU info */
		Monitor cpuUsageExessive 		= monitorService.findMonitorByUuid(CPU_USAGE_RULEUUID);
		heatChartRuleList.add(heatChartRuleList.size(), cpuUsageExessive);
		Monitor cpuIOUsageExessive		= monitorService.findMonitorByUuid(CPU_IO_USAGE_RULEUUID);
		heatChartRuleList.add(heatChartRuleList.size(), cpuIOUsageExessive);
		/** RAM info */
		Monitor ramUsageExessive 		= monitorService.findMonitorByUuid(RAM_USAGE_RULEUUID);
		heatChartRuleList.add(heatChartRuleList.size(), ramUsageExessive);
		/** DB info */
		Monitor connectionUsageExcessive= monitorService.findMonitorByUuid(CONNECT_USAGE_RULEUUID);
		heatChartRuleList.add(heatChartRuleList.size(), connectionUsageExcessive);
		Monitor lockContentionExcessive	= monitorService.findMonitorByUuid(LOCK_CONTENTION_RULEUUID);
		heatChartRuleList.add(heatChartRuleList.size(), lockContentionExcessive);
		Monitor keyCacheHitRate			= monitorService.findMonitorByUuid(KEY_CACHE_RULEUUID);
		heatChartRuleList.add(heatChartRuleList.size(), keyCacheHitRate);
		Monitor queryCacheHitRate		= monitorService.findMonitorByUuid(QUERY_CACHE_RULEUUID);
		heatChartRuleList.add(heatChartRuleList.size(), queryCacheHitRate);
		Monitor tempTablesToDisk		= monitorService.findMonitorByUuid(TEMP_TABLES_RULEUUID);
		heatChartRuleList.add(heatChartRuleList.size(), tempTablesToDisk);
		Monitor tableScansExcessive		= monitorService.findMonitorByUuid(TABLE_SCANS_RULEUUID);
		heatChartRuleList.add(heatChartRuleList.size(), tableScansExcessive);
		
		heatChartRules = heatChartRuleList.toArray(new Monitor[heatChartRuleList.size()]);
	}
	

	/**
	 * Load the current alarm counts and key them by server id.
	 */
	protected void populateAlarmCount() {
		// Keyed by server id, so a later count for the same server replaces an earlier one. A
		// server with no entry shows zero counts.
		AlarmCount[] alarmCounts = monitorService.getCurrentHistoryCounts();
		for (AlarmCount alarmCount : alarmCounts) {
			alarmCountLookup.put(alarmCount.serverEntry.getServerId(), alarmCount);
		}
	}
	
	/**
	 * Populate the heat chart for the current server.
	 */
	protected void serverPopulateHeatChart() {
		// Must run before any HeatChartRecord is built, because its constructor reads
		// alarmCountLookup.
		populateAlarmCount();
		
		HeatChartGroup heatChartGroup = new HeatChartGroup();
		heatChart.add(heatChartGroup);
		ServerStatusInfo status = serverEntry.getServerStatus();
		HeatChartRecord heatChartRecord = new HeatChartRecord(serverEntry,  status);
		heatChartGroup.serverRecords.add(heatChartRecord);
		
		/** We will join the rule list with the result set based on the rule ids coded above
		 *  - for a given server.
		 */
		History[] currentServerHistories = monitorService.getCurrentHistories(heatChartRules, serverEntry);
		// With the agent down, every matched rule keeps the "unknown" level and the history level
		// is ignored for this server.
		boolean forceUnknown = !status.isAgentUp();

		// Joins rules to histories by uuid, and the first history matching a rule wins. A rule
		// with no history gets a default record, so the row always has getNumRules() entries in
		// rule order.
		for (Monitor rule : heatChartRules) {
			boolean found = false;
			for (History currentServerHistory : currentServerHistories) {
				if (rule.getUuid().equals(currentServerHistory.getMonitorObj().getUuid())) {
					RuleRecord ruleRecord = new RuleRecord(currentServerHistory, forceUnknown);
					heatChartRecord.records.add(ruleRecord);
					found = true;
					break;
				}
			}
			if (!found) {
				RuleRecord ruleRecord = new RuleRecord(rule);
				heatChartRecord.records.add(ruleRecord);
			}
		}
	}

	/**
	 * Populate the heat chart for a collection of groups.
	 */
	protected void groupPopulateHeatChart() {
		populateAlarmCount();
		
		for (GroupNameEntry group : groups) {
			HeatChartGroup heatChartGroup = new HeatChartGroup(group);
			heatChart.add(heatChartGroup);
			
			/** Build up the rule entries */
			for (Monitor rule : heatChartRules) {
				RuleRecord ruleRecord = new RuleRecord(rule);
				heatChartGroup.records.add(ruleRecord);
				heatChartGroup.lookupMap.put(rule.getUuid(), ruleRecord);
			}

			ServerEntry serverEntries[] = group.getServers();
			/** For each server we create a effective matrix record */
			for (ServerEntry server : serverEntries) {
				ServerStatusInfo status = server.getServerStatus();
				// This constructor also adds the server's alarm counts to the group and merges its
				// agent and server status into the group's.
				HeatChartRecord heatChartRecord = new HeatChartRecord(server, status, heatChartGroup);
				heatChartGroup.serverRecords.add(heatChartRecord);

				/** We will join the rule list with the result set based on the rule ids coded above
				 *  - for a given server.
				 */
				History[] currentServerHistories = monitorService.getCurrentHistories(heatChartRules, server);
				boolean forceUnknown = !status.isAgentUp();
				
				for (Monitor rule : heatChartRules) {
					boolean found = false;
					for (History currentServerHistory : currentServerHistories) {
						if (rule.getUuid().equals(currentServerHistory.getMonitorObj().getUuid())) {
							// Besides filling the server cell, this raises the matching group cell
							// to this level when it is more severe.
							RuleRecord ruleRecord = new RuleRecord(currentServerHistory, heatChartGroup, forceUnknown);
							heatChartRecord.records.add(ruleRecord);
							found = true;
							break;
						}
					}
					if (!found) {
						// A rule without history leaves the group cell unchanged.
						RuleRecord ruleRecord = new RuleRecord(rule);
						heatChartRecord.records.add(ruleRecord);
					}
				}
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller show in this object.
	 */
	public List<HeatChartGroup> toChart() {
		return heatChart;
	}
	
	public int getNumRules() {
		return heatChartRules.length;
	}

	/** This is a group in the heat chart, it will have one or more servers.*/
	public class HeatChartGroup {
		public String groupName;
		public int groupId;
		public String agentStatus						= "unknown";
		public String serverStatus						= "unknown";
		public boolean blackoutStatus					= false;
		public int numCritical							= 0;
		public int numWarning							= 0;
		public int numInfo								= 0;
		/** The group rule records keyed by rule uuid */
		protected Map<UUID,RuleRecord> lookupMap		= new HashMap<UUID,RuleRecord>();
		/** Rule definitions for the group hard coded */
		public List<RuleRecord> records					= new LinkedList<RuleRecord>();
		/** One entry for each server in the group.*/
		public List<HeatChartRecord> serverRecords 		= new LinkedList<HeatChartRecord>();
		
		/**
		 * Sums the counts across all servers added to the group. A server with no alarm count
		 * entry adds nothing.
		 */
		protected void updateCounters(int serverId) {
			AlarmCount alarmCount = alarmCountLookup.get(serverId);
			if (alarmCount != null) {
				numCritical += alarmCount.criticalCount;
				numWarning += alarmCount.warningCount;
				numInfo += alarmCount.infoCount;
			}
		}

		/** The group takes the status of its first server, and any server's 'down'
		 *  status overrides it.
		 *  
		 * @param childAgentStatus
		 * @param childServerStatus
		 */
		protected void updateStatuses(String childAgentStatus, String childServerStatus) {
			/** if the child is down */
			if (childAgentStatus.equals("down") || agentStatus.equals("unknown")) {
				// The first child always replaces the initial "unknown", and after that only
				// "down" overrides. For example, children up, down, up give "down".
				agentStatus = childAgentStatus;
			}
			/** if the child is down */
			if (childServerStatus.equals("down") || serverStatus.equals("unknown")) {
				serverStatus = childServerStatus;
			}
		}
		
		/** constuctor for group row initialization; reduce column duplication */
		protected HeatChartGroup(GroupNameEntry group) {
			this.groupName = group.getGroupName();
			this.groupId = group.getGroupId();
		}
		
		protected HeatChartGroup() {
		}
	}
	
	/** Store the effective heat matrix rule for the group for the server it belongs to. */
	public class HeatChartRecord {
		public final String serverName;
		public final int serverId;
		public final String agentStatus;
		public final String serverStatus;
		public final boolean blackoutStatus;
		public final String primaryState;
		public int numCritical 							= 0;
		public int numWarning 							= 0;
		public int numInfo 								= 0;
		/** One entry for each rule in the group definition.*/
		public final List<RuleRecord> records			= new LinkedList<RuleRecord>();

		/**
		 * Counts are copied, not added, so a server record shows only its own alarms, or zero when
		 * the server has no entry.
		 */
		protected HeatChartRecord(ServerEntry serverEntry, ServerStatusInfo status) {
			this.serverName = serverEntry.getServerName();
			this.serverId = serverEntry.getServerId();
			this.primaryState = status.getPrimaryState();
			this.agentStatus = status.getAgentStatus();
			this.serverStatus = status.getMysqldStatus();
			this.blackoutStatus = serverEntry.isBlackout();
			
			AlarmCount alarmCount = alarmCountLookup.get(this.serverId);
			if (alarmCount != null) {
				numCritical = alarmCount.criticalCount;
				numWarning = alarmCount.warningCount;
				numInfo = alarmCount.infoCount;
			}
		}
		
		/**
		 * serverId, agentStatus and serverStatus are set by the delegated constructor before the
		 * group is updated with them.
		 */
		protected HeatChartRecord(ServerEntry serverEntry, ServerStatusInfo status, HeatChartGroup heatChartGroup) {
			this(serverEntry, status);
			heatChartGroup.updateCounters(serverId);
			heatChartGroup.updateStatuses(agentStatus, serverStatus);
		}
	}
	
	/** Store the effective heat matrix rule, either from the rule definition alone
	 * or from its current history record.*/
	public class RuleRecord {
		public final String heatChartCategory;
		public final String ruleUuid;
		public final String ruleId;
		public final String ruleName;
		/**
		 * These defaults stand when there is no history or the agent is down: "unknown", level 6
		 * and no link.
		 */
		public String currentAlarmLevel				= "unknown";
		/** the numeric alarm level id - the lower the more severe */
		public int currentAlarmLevelId				= 6;
		/** when true, the alarm level is severe enough to show the alarm history link */
		public boolean showLink						= false;
		
		protected RuleRecord(Monitor rule) {
			this.ruleUuid = rule.getUuid().toString();
			this.ruleId = Integer.toString(rule.getId());
			this.ruleName = rule.getName();
			this.heatChartCategory = ruleCategoryLookup.get(ruleUuid);
		}
		
		protected RuleRecord(History history, boolean forceUnknown) {
			this.ruleUuid = history.getMonitorObj().getUuid().toString();
			this.ruleId = Integer.toString(history.getMonitorObj().getId());
			this.ruleName = history.getMonitorObj().getName();
			this.heatChartCategory = ruleCategoryLookup.get(ruleUuid);
			if (!forceUnknown) {
				this.currentAlarmLevel = history.getCurrentAlarmLevel().getLevelName();
				this.currentAlarmLevelId = history.getCurrentAlarmLevel().getLevelId();
				// Only level ids below SHOW_ALARM_LINK_THRESHOLD (5) show the link, so the default
				// level 6 never does.
				this.showLink = currentAlarmLevelId < SHOW_ALARM_LINK_THRESHOLD;
			}
		}
		
		protected RuleRecord(History history, HeatChartGroup heatChartGroup, boolean forceUnknown) {
			this(history, forceUnknown);

			// The strict less-than keeps the earlier server's level on ties. A forced-unknown
			// record (level 6) never changes the group cell, which starts at 6.
			RuleRecord record = heatChartGroup.lookupMap.get(history.getMonitorObj().getUuid());
			if (this.currentAlarmLevelId < record.currentAlarmLevelId) {
				record.currentAlarmLevelId = currentAlarmLevelId;
				record.currentAlarmLevel = this.currentAlarmLevel;
				record.showLink = showLink;
			}
		}
	}
}
