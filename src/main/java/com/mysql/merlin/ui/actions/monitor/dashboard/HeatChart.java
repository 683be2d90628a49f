/*
 * Builds the heat chart for every group, in getSortedGroups order, without the event list or
 * favourites that Dashboard also loads. It uses the same HeatChartObject path as Dashboard's group
 * view and returns "error" with the exception recorded if any step throws.
 */
package com.mysql.merlin.ui.actions.monitor.dashboard;

import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.merlin.ui.helper.HeatChartObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class HeatChart extends BaseAction {

	private static final long serialVersionUID = 1L;

	private List<HeatChartObject.HeatChartGroup> heatChart = new LinkedList<HeatChartObject.HeatChartGroup>();
	private int numHeatChartRules;

	public List<HeatChartObject.HeatChartGroup> getHeatChart() {
		return heatChart;
	}

    public int getMaxCounterSize() {
        return Dashboard.MAX_COUNTER_SIZE;
    }

	public int getNumRules() {
		return numHeatChartRules;
	}

	@Override
	public String execute() {
        try {
            final GroupNameEntry[] groups = getSortedGroups();
            // HeatChartObject takes a collection, so the sorted array is copied into a list in the
            // same order.
            Collection<GroupNameEntry> groupsList = new ArrayList<GroupNameEntry>();
            for (GroupNameEntry group : groups){
                groupsList.add(group);
            }
            final HeatChartObject heatChartObject = new HeatChartObject(
                groupsList, getApplicationService());
            heatChart = heatChartObject.toChart();
            // Read from the same object that produced the chart, so rule count and chart stay
            // consistent.
            numHeatChartRules = heatChartObject.getNumRules();
			return "success";
		} catch (Exception e) {
			setException(e);
			return "error";
		}
	}
}
