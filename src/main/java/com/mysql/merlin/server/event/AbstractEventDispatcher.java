/*
 * Keeps advisor jobs keyed by their schedule and fans each collect event out to every registered
 * job, leaving to the subclass's postEvent how each delivery task is run.
 */
package com.mysql.merlin.server.event;

import com.mysql.merlin.server.monitors.AdvisorJob;
import com.mysql.merlin.server.monitors.dao.Schedule;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractEventDispatcher implements AdvisorJobEventDispatcher {
    /**
     * One listener per schedule: adding a job whose schedule equals an existing key replaces the
     * earlier job.
     */
    private Map<Schedule,AdvisorJob> scheduleListeners = new HashMap<Schedule,AdvisorJob>();

    public synchronized void addListener(AdvisorJob listener) {
        scheduleListeners.put(listener.getSchedule(), listener);
    }

    /**
     * Snapshot taken under the lock, so processCollect can iterate and post tasks without holding
     * it while jobs are added or cancelled.
     */
    private synchronized AdvisorJob[] getListeners() {
        AdvisorJob eventListeners[] = new AdvisorJob[scheduleListeners.size()];
        return scheduleListeners.values().toArray(eventListeners);
    }

    protected abstract void postEvent(Runnable task);

    public void processCollect(final CollectEvent event) {
        for (final AdvisorJob aj : getListeners()) {
            postEvent(new Runnable() {
                public void run() {
                    event.processCollect(aj);
                }
                @Override
                public String toString() {
                    return "CollectEvent: " + event;
                }
            });
        }
    }

    public synchronized void cancel(Schedule schedule) {
        scheduleListeners.remove(schedule);
    }
}
