/*
 * Routes each collected Datum to the listeners registered for its collection id. Registrations
 * live in a map from id to a set of listeners, guarded by this object's lock. processCollect takes
 * a snapshot of one id's set under that lock, looks up the schedule entry, and then calls each
 * listener outside the lock.
 */
package com.mysql.merlin.server.topology;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.log.LogLevel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DataCollectionEventFilterer {
	private ResourceContainer rc;
	/**
	 * Never holds an empty set, because removeListener drops the key once its last listener goes,
	 * so a lookup miss means no listeners.
	 */
	private Map<Integer, Set<DataCollectionListener>> listeners;
	public DataCollectionEventFilterer(ResourceContainer rc) {
		this.rc = rc;
		listeners = new HashMap<Integer, Set<DataCollectionListener>>();
	}
	public void processCollect(int collectId, Datum datum) {
		// Copying lets listeners add or remove registrations while being called, without
		// disturbing this loop and without holding the lock during their work.
		DataCollectionListener[] copy = getCopyOfListeners(collectId);
		if(copy == null)
			return;
		DCScheduleEntry schedule = rc.dbOps().getCollectionSchedule(collectId);
		// Without a schedule entry no listener is called, even if some are registered.
		if(schedule == null)
			return;
		for(DataCollectionListener dcl : copy) {
			// The message is built only when debug output for this category is enabled.
			if(rc.shouldLog("DataCollection", LogLevel.DEBUG)) {
				StringBuilder buf = new StringBuilder();
				buf.append("DataCollectionListener: ").append(dcl).append("\n");
				buf.append("DCScheduleEntry: ").append(schedule).append("\n");
				String attribName = schedule.getItem().getAttribName();
				buf.append("Item: ").append(attribName).append("\n");
				buf.append("Datum: ").append(datum);
				String msg = buf.toString();
				rc.log("DataCollection",LogLevel.DEBUG,msg);
			}
			dcl.processCollect(schedule, datum);
		}
	}
	private synchronized DataCollectionListener[] getCopyOfListeners(int collectId){
		Set<DataCollectionListener> set = listeners.get(collectId);
		if(set == null)
			return null;
		return set.toArray(new DataCollectionListener[set.size()]);
	}
	public synchronized void addListener(DataCollectionListener listener, Integer collectId){
		Set<DataCollectionListener> set = listeners.get(collectId);
		if(set == null){
			set = new HashSet<DataCollectionListener>();
			listeners.put(collectId, set);
		}
		if(!set.contains(listener))
			set.add(listener);
	}
	public synchronized void removeListener(DataCollectionListener listener, Integer collectId){
		Set<DataCollectionListener> set = listeners.get(collectId);
		if(set == null)
			return;
		set.remove(listener);
		if(set.size() == 0)
			listeners.remove(collectId);
	}
}
