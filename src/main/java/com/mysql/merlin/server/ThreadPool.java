/*
 * Contract for running Runnables immediately, later or repeatedly, cancelling them, shutting down,
 * and reporting pool and cache sizes.
 */
package com.mysql.merlin.server;

import java.util.Set;

public interface ThreadPool {

	void shutdownNow();

	void execute(Runnable command);

	void schedule(Runnable command, long time);

	void scheduleAtFixedRate(Runnable command, long time, long interval);
	
	void cancel(Runnable workToCancel);

	int size();

	int cacheSize();

	Set<Runnable> cacheJobs();

}
