/*
 * Keeps one lazily built daemon Timer that runs tasks at a fixed rate, and records each task by
 * key so delEntry can cancel it.
 */
package com.mysql.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Scheduler {
	private Timer timer;
	private static Scheduler mgr;
	private static Map<String,TimerTask> table;
	
	public static synchronized Scheduler getInstance() {
		if (mgr == null) {
			table  = new HashMap<String,TimerTask>();
			mgr = new Scheduler();
		}
		return mgr;
	}
			
	private Scheduler() {
		timer = new Timer(true /* Make this a daemon thread */);
	}

	public void addEntry(final TimerTask job,long delay_msec, long period_msec,String job_key) {
		timer.scheduleAtFixedRate(job,delay_msec,period_msec);
		// A repeated key replaces the stored task, but the earlier one keeps running.
		table.put(job_key,job);
	}

	public void delEntry(String key) {
		TimerTask job = table.get(key);
		if (job != null) {
			job.cancel();
			table.remove(key);
		}
	}
}
