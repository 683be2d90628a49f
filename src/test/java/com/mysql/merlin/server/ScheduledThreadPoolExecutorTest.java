/*
 * Checks the plain ScheduledThreadPoolExecutor that ScheduledThreadPool wraps: a single execute()
 * runs once, and cancelling one fixed-rate job's Future stops only that job while a second one
 * keeps going.
 */
package com.mysql.merlin.server;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/** 
 * These tests show that with a plain ScheduledThreadPoolExecutor, 
 * future.cancel(true) stops a job scheduled at a fixed rate while 
 * other scheduled jobs keep running.
 */
public class ScheduledThreadPoolExecutorTest extends TestCase {
	private ScheduledThreadPoolExecutor threadPool;
	
	protected void setUp() throws Exception {
		// Each test gets a fresh three-thread executor.
		this.threadPool = new ScheduledThreadPoolExecutor(3);
	}

	protected void tearDown() {
		// shutdownNow() is needed because fixed-rate jobs would otherwise outlive the test.
		threadPool.shutdownNow();
	}
	
	public void testExecute() throws Exception {
		TestRunnable runMe = new TestRunnable("testExecute", this);
		// Holding this monitor before execute() means a notify from the job can't come before the
		// wait; the 10 second cap lets the assertion run even if no notify arrives.
		synchronized (this) {
			threadPool.execute(runMe);
			wait(10000L);
		}
		assertEquals(1,  runMe.timesRun());
	}
	
	public void testScheduleAtFixedRateAndRemove() throws Exception   {
		TestRunnable runMe = new TestRunnable("runMe", this);
		TestRunnable runMe2 = new TestRunnable("runMe2", this);
		final int INTERVAL = 50;
		final int DELAY = 10;
		
		ScheduledFuture<?> future1 = threadPool.scheduleAtFixedRate(runMe, DELAY, INTERVAL, TimeUnit.MILLISECONDS);
 		// After pass i the job must have run more than i times, so by the fifth pass there have
 		// been at least 5 runs.
 		for (int i = 0; i < 5; i++) {
 			synchronized (this) {
 				this.wait(10000L);
 			}
 			int timesRun = runMe.timesRun();
 			String msg = timesRun + ">" + i;
 			assertTrue(msg, timesRun > i);
 		}
 		
 		ScheduledFuture<?> future2 = threadPool.scheduleAtFixedRate(runMe2, DELAY, INTERVAL, TimeUnit.MILLISECONDS);
 		future1.cancel(true);
 		// The first 100 ms lets any run of runMe that is already under way finish; after that its
 		// count must stay the same for another 100 ms.
 		Thread.sleep(100L);
 		int timesRun1 = runMe.timesRun();
 		int timesRunMe2run1 = runMe2.timesRun();
 		Thread.sleep(100L);
 		int timesRun2 = runMe.timesRun();
 		String msg = timesRun1 + "=" + timesRun2;
 		assertEquals(msg, timesRun1, timesRun2);
 		int timesRunMe2run2 = runMe2.timesRun();
 		msg = timesRunMe2run1 + "<" + timesRunMe2run2;
 		// With a 50 ms period, runMe2 should run about twice in that 100 ms window, so its count
 		// has to grow.
 		assertTrue(msg, timesRunMe2run1 < timesRunMe2run2);
 		future2.cancel(true);
 	}
}
