/*
 * Receives each collected value together with the schedule entry it was collected for.
 */
package com.mysql.merlin.server.topology;

import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.merlin.server.collect.dao.Datum;

public interface DataCollectionListener {
	public void processCollect(DCScheduleEntry schedule, Datum datum);
}
