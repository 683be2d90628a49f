/*
 * Contract for registering advisor jobs, delivering collect events to them, and removing a job by
 * its schedule.
 */
package com.mysql.merlin.server.event;

import com.mysql.merlin.server.monitors.AdvisorJob;
import com.mysql.merlin.server.monitors.dao.Schedule;

public interface AdvisorJobEventDispatcher {
    public void addListener(AdvisorJob listener);

    public void processCollect(CollectEvent event);
    
    public void cancel(Schedule schedule);
}
