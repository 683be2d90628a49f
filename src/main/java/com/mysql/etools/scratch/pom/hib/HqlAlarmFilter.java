/*
 * Translates an AlarmFilter into an HQL query over HibAlarm plus named parameters. toHql asks each
 * criterion for a clause, joins the non-empty ones with and, prefixes where and appends ORDER BY.
 * It fills params as a side effect, so getParams is complete only after toHql has run.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.bo.rule.AlarmFilter;
import com.mysql.etools.scratch.bo.rule.AlarmLevel;
import com.mysql.etools.scratch.pom.InventoryObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HqlAlarmFilter {
	private final AlarmFilter af;
	private final Map<String, Object> params = new HashMap<String, Object>();
	
	/**
	 * Maps each sort field to the HibAlarm property path it orders by; filled once when the class
	 * loads.
	 */
	private static Map<AlarmFilter.SortField, String> sortMap = new HashMap<AlarmFilter.SortField, String>();
	static {
		sortMap.put(AlarmFilter.SortField.TIME, "severeResult.timestamp");
		sortMap.put(AlarmFilter.SortField.SEVERITY, "severeResult.levelName");
		sortMap.put(AlarmFilter.SortField.RULE, "schedule.rule.name");
		sortMap.put(AlarmFilter.SortField.STATUS, "fixedTimeMs");
		sortMap.put(AlarmFilter.SortField.SERVER, "schedule.instance.name");
		sortMap.put(AlarmFilter.SortField.CATEGORY, "schedule.rule.category.name0");
	}
	
	public HqlAlarmFilter(AlarmFilter af) {
		super();
		this.af = af;
	}
	
	/**
	 * Example: open TRUE, a from date and one descending TIME sort give from HibAlarm where
	 * fixedTimeMs IS NULL and severeResult.timestamp >= :from_date ORDER BY severeResult.timestamp
	 * DESC, with from_date bound to the date's milliseconds.
	 */
	final String toHql() {
		String hql = getServers();
		hql = appendHql(hql, getLevels());
		hql = appendHql(hql, getStatus());
		hql = appendHql(hql, getFromDate());
		hql = appendHql(hql, getToDate());
		hql = appendHql(hql, getCategory());
		hql = appendHql(hql, getRule());
		if (hql.length() != 0) {
			hql = "where " + hql;
		}
		hql = hql + getSorting();
		hql = "from HibAlarm " + hql;
		return hql;
	}

	private String appendHql(String hql, String clause) {
		// Adds and only when both sides are non-empty, so skipped criteria leave no dangling
		// connector.
		if (hql.length() > 0 && clause.length() > 0) {
			hql = hql + " and ";
		}
		return hql + clause;
	}

	final Map<String, Object> getParams() {
		return params;
	}

	private String getServers() {
        List<InventoryObject> instances = af.getServers();
		int count = instances.size();
		// An empty server list adds no restriction instead of matching nothing.
		if (count == 0) {
			return "";
		}
        String hql = "schedule.instance in (:instance_list)";
        params.put("instance_list", instances);
        return hql;
	}

	private String getLevels() {
		AlarmLevel[] levels = af.getLevels();
		int count = levels.length;
		if (count == 0) {
			return "";
		}
        String hql = "severeResult.levelName in (:level_list)";
        List<String> levelList = new ArrayList<String>(levels.length);
        for (AlarmLevel l : levels) {
			// Levels are matched by their toString form against the stored level name.
			levelList.add(l.toString());
		}
		params.put("level_list", levelList);
        return hql;
	}

	private String getStatus() {
        // Null means either status; TRUE selects alarms without a fixedTimeMs, FALSE those with
        // one.
        if (af.getOpen() == null) {
            return "";
        }
        String hql = "fixedTimeMs IS ";
        hql += (af.getOpen().booleanValue() ? "NULL" : "NOT NULL");
        return hql;
	}

	private String getFromDate() {
        Date date = af.getFromDate();
        if (date == null) {
            return "";
        }
        String hql = "severeResult.timestamp >= :from_date";
        // Bound as epoch milliseconds from Date.getTime; both date bounds are inclusive.
        params.put("from_date", date.getTime());
        return hql;
	}

	private String getToDate() {
        Date date = af.getToDate();
        if (date == null) {
            return "";
        }
        String hql = "severeResult.timestamp <= :to_date";
        params.put("to_date", date.getTime());
        return hql;
	}

	private String getCategory() {
        if (af.getCategory() == null) {
            return "";
        }
        String hql = "schedule.rule.category = :category";
        params.put("category", af.getCategory());
        return hql;
	}

	private String getRule() {
        if (af.getRule() == null) {
            return "";
        }
        String hql = "schedule.rule = :rule";
        params.put("rule", af.getRule());
        return hql;
	}

	private String getSorting() {
        List<AlarmFilter.Sorting> sorting = af.getSorting();
        if (sorting.isEmpty()) {
            return "";
        }
        // The first entry is the primary order, and later entries break ties in list order.
        AlarmFilter.Sorting sort = sorting.get(0);
        String hql = " ORDER BY " + getSortFieldString(sort);
        for (int i = 1; i < sorting.size(); i++) {
			sort = sorting.get(i);
			hql += ", " + getSortFieldString(sort);
		}
        return hql;
	}

	private String getSortFieldString(AlarmFilter.Sorting s) {
        String hql = sortMap.get(s.field);
        if (s.descending) {
            hql += " DESC";
        }
        return hql;
	}

}
