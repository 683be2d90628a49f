package com.mysql.merlin.server;

import com.mysql.merlin.server.log.LogLevel;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Wrapper around java.util.concurrent.ScheduledThreadPoolExecutor that:
 * <ol>
 *   <li>
 *     Can cancel jobs that throw too many exceptions. 
 *     A Runnable that also implements CancelCommand tells through
 *     maxConsecutiveExceptions() how many consecutive exceptions it may throw
 *     before it is cancelled and stops being run. 
 *   </li>
 *   <li>Keeps a mapping between each scheduled Runnable and its Future.</li>
 *   <li>This lets us cancel any job. </li>
 *   <li>Writes errors to the log.</li>
 *   <li>Limits the number of cached tasks.</li>
 * </ol>
 */
public class ScheduledThreadPool implements ThreadPool {
	private ScheduledThreadPoolExecutor threadPool;
	/**
	 * Keep track of all the Runnable and Future objects in the thread pool.  
	 * This means any operation on this object should be synchronized to ensure thread safety.
	 */
	private Map<Runnable,ScheduledFuture<?>> cache;
	private ResourceContainer rc;
	/**
	 * This is the number of entries allowed in the cache at once; scheduling one more throws.
	 */
	private int maxCacheSize;
	
	public ScheduledThreadPool(int corePoolSize, int maxThreads, int maxCacheSize,  
			ResourceContainer rc) {
		threadPool = new ScheduledThreadPoolExecutor(corePoolSize);
		threadPool.setMaximumPoolSize(maxThreads);
		this.maxCacheSize = maxCacheSize;
		cache = new HashMap<Runnable,ScheduledFuture<?>>();
		this.rc = rc;
	}
	
	public void shutdownNow() {
		threadPool.shutdownNow();
	}
	
	/**
	 * These jobs are never cached: there is no duplicate check, no maxCacheSize limit, and
	 * cancel() can't reach them.
	 */
	public void execute(Runnable command) {
		threadPool.execute(new ReportingRunnable(command, rc));
	}

	/**
	 * The key is the caller's Runnable, not the wrapper. Passing true interrupts a run already in
	 * progress.
	 */
	public synchronized void cancel(Runnable command) {
		ScheduledFuture<?> future = cache.remove(command);
		if (future != null) {
			future.cancel(true);
		}
		// If has already finished or it was not present we'll get a null value for future 
	}
	
	/** like ScheduledThreadPoolExecutor.schedule() */
	public synchronized void schedule(Runnable command, long delay) {
		scheduleInner(command, delay, false, -1L);
	}
	/** like ScheduledThreadPoolExecutor.scheduleAtFixedRate() */
	public synchronized void scheduleAtFixedRate(Runnable command, long initialDelay, long period) {
		scheduleInner(command, initialDelay, true, period);
	}
	
	private synchronized void scheduleInner(Runnable command, long initialDelay, final boolean periodic, final long period) {
		// A duplicate, judged by the map's equals/hashCode, is logged at ERROR and dropped. The
		// first schedule stays, and nothing is thrown.
		if (cache.containsKey(command)) {
			log(new Date() + " Already Scheduled: " + command);
			return;
		}
		
		// Because of >=, a maxCacheSize of 100 allows 100 entries and the 101st throws. One-shot
		// entries leave after running; periodic ones leave only through cancel().
		if (cache.size() >= maxCacheSize) {
			String msg ="Cache size = " + cache.size() + ". Not scheduling: " + command;
			log(msg);
			throw new RuntimeException(msg);
		}

		Runnable wrapped = new CancellingRunnable(this, new ReportingRunnable(command, rc), rc) {
			public void run() {
				try {
					super.run();
				} finally {
					if (!periodic) {
						// This uses the same monitor as the synchronized methods. A zero-delay job
						// that finishes before the put() below blocks here until scheduleInner
						// returns, so the remove always follows the put and no stale entry is
						// left.
						synchronized (ScheduledThreadPool.this) {
							cache.remove(command);
						}
					}
				}
			}
		};
		
		ScheduledFuture<?> future = null;
		if (periodic) {
			future = threadPool.scheduleAtFixedRate(wrapped, initialDelay, period, TimeUnit.MILLISECONDS);
		} else {
			future = threadPool.schedule(wrapped, initialDelay, TimeUnit.MILLISECONDS);
		}
		
		cache.put(command, future);
	}
	
	public int size() {
		// purge() drops cancelled tasks so they aren't counted. Tasks that are running are not in
		// the queue.
		threadPool.purge();
		return threadPool.getQueue().size();
	}
	
	public synchronized int cacheSize() {
		return cache.size();
	}
	
	public synchronized Set<Runnable> cacheJobs() {
		return new HashSet<Runnable>(cache.keySet());
	}
	
	/**
	 * Every message here goes out at ERROR level.
	 */
	public void log(String msg) {
		rc.log("Misc", LogLevel.ERROR, msg);
	}
}
