package com.mysql.merlin.server.event;

import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.monitors.AdvisorJob;

/**
 * Event that represents one or more content rows available in the Merlin
 * datasource. It is merely a pair of a collectId and the collection object
 * reference.
 */
public class CollectEvent extends AdvisorJobEvent {
	private static final long serialVersionUID = 1L;
	final int collectId;
    final Datum datum;

    public CollectEvent(int collectId, Datum datum) {
        this.collectId = collectId;
        this.datum = datum;
    }

    /**
     * Every job receives the same datum reference, possibly from different threads.
     */
    public void processCollect(AdvisorJob advisorJob) {
    	advisorJob.processCollect(collectId, datum);
    }
    
    public int getCollectId() {
		return collectId;
	}
    
    @Override
    public String toString() {
    	// Also used as the description of the dispatcher's posted task.
    	return "collectId: "+ collectId + " datum: " + datum;
    }
}
