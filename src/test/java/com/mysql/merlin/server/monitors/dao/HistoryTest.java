/*
 * Stress test for alarm history updates on one shared test schedule. testRun starts a configurable
 * number of threads, each of which blocks on the test object's monitor. It then releases them all
 * at once, and each thread runs its iterations, updating the schedule's history with a random
 * alarm level. The thread and iteration counts come from system properties, which main can set
 * from the -t and -i arguments; both default to 1. Any Throwable in a worker is kept in failure
 * and fails the test after every thread has finished.
 */
package com.mysql.merlin.server.monitors.dao;

import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.server.inventory.dao.ServerEntry;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class HistoryTest extends TestCase {
	private static final String HISTORY_TEST_THREADS= "com.mysql.merlin.server.monitors.dao.HistoryTest.threads";
	private static final String HISTORY_TEST_ITERS= "com.mysql.merlin.server.monitors.dao.HistoryTest.iters";
	public static void main(String[] args) {
		for (int i= 0; i < args.length; ++i) {
			String arg= args[i];
			if (arg.equals("-i")) {
				// The value after -i is read from args[i+1], so a trailing -i with no value throws
				// ArrayIndexOutOfBoundsException.
				int iters= Integer.parseInt(args[i + 1]);
				System.setProperty(HISTORY_TEST_ITERS, ""+iters);
			} else {
				if (arg.equals("-t")) {
					int threads= Integer.parseInt(args[i + 1]);
					System.setProperty(HISTORY_TEST_THREADS, ""+threads);
				}
			}
		}
		TestRunner.run(HistoryTest.class);
	}
	/**
	 * One entry per level, so a random index picks each level with equal chance.
	 */
	private static final AlarmLevel[] alarmLevels= {
		new AlarmLevel(MonitorOperations.FAILURE_ALARM_LEVEL, Merlin.FAILURE),
		new AlarmLevel(MonitorOperations.CRITICAL_ALARM_LEVEL, Merlin.CRITICAL),
		new AlarmLevel(MonitorOperations.WARNING_ALARM_LEVEL, Merlin.WARNING),
		new AlarmLevel(MonitorOperations.INFO_ALARM_LEVEL, Merlin.INFO),
		new AlarmLevel(MonitorOperations.SUCCESS_ALARM_LEVEL, Merlin.SUCCESS),
		new AlarmLevel(MonitorOperations.UNKNOWN_ALARM_LEVEL, Merlin.UNKNOWN)};
	private int iters;
	private int threads;
	private int running;
	private Schedule schedule;
	private Random rand;
	private int scheduleId;
	private ServerEntry server;
	private MonitorOperationsTest mot;
	/**
	 * volatile so the main thread sees a failure written by a worker.
	 */
	private volatile Throwable failure;
	protected void setUp() throws Exception {
		iters= Integer.getInteger(HISTORY_TEST_ITERS, 1);
		threads= Integer.getInteger(HISTORY_TEST_THREADS, 1);
		rand= new Random();
		running= 0;
		scheduleId= 1;
		// Reuses MonitorOperationsTest's fixture for the database, the test schedule and the
		// server; tearDown hands cleanup back to it.
		mot= new MonitorOperationsTest();
		mot.setUp();
		schedule= mot.opsOnlyCreateTestSchedule();
		server= mot.server;
	}
	protected void tearDown() throws Exception {
		mot.tearDown();
	}
	private void iteration() {
		findUpdateCloseTest();
	}
	private void findUpdateCloseTest() {
		int index= rand.nextInt(alarmLevels.length);
		AlarmLevel al= alarmLevels[index];
		History hist= mot.dbOps.findCurrentHistory(schedule);
		hist= mot.dbOps.updateHistory(schedule, al, new Date(), false, new HashMap<String, String>());
		int histid= hist.getHistoryId();
		if (rand.nextInt(50) == 0) {
		}
	}
	void updateCloseTest() {
		int index= rand.nextInt(alarmLevels.length);
		AlarmLevel al= alarmLevels[index];
		if (scheduleId== -1) {
			scheduleId= schedule.getId();
		}
		mot.dbOps.updateHistory(schedule, al, new Date(), false, new HashMap<String, String>());
		mot.dbOps.closeMonitorIssue(scheduleId, server, null, null, null);
	}
	private synchronized void threadStart() {
		++running;
	}
	private synchronized void threadStop() {
		--running;
	}
	public void testRun() throws InterruptedException {
		running= 0;
		for (int i= 0; i < threads; ++i) {
			Runnable r= new Runnable() {
				public void run() {
					int iter;
					try {
						// threadStart and wait run under the same lock that the main thread takes
						// for notifyAll. A thread counted in running is therefore already waiting
						// when the notify happens, so no worker misses its release.
						synchronized (HistoryTest.this) {
							threadStart();
							HistoryTest.this.wait();
							iter= 0;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						System.out.println("interrupted?  returning...");
						threadStop();
						return;
					}
					try {
						while (iter < iters) {
							iteration();
							++iter;
						}
					}
					catch (Throwable t) {
						t.printStackTrace();
						failure = t;
					}
					// Runs whether the iterations finish or throw, so the main thread's wait loop
					// can end.
					threadStop();
				}
			};
			new Thread(r,"HistoryTest-" + i).start();
		}
		// Polls until every worker has registered and is waiting on the monitor.
		while (running < threads) {
			Thread.sleep(10);
		}
		synchronized (this) {
			notifyAll();
		}
		// Polls until every worker has called threadStop.
		while (running > 0) {
			Thread.sleep(10);
		}
		assertNull("an iteration failed: " + failure, failure);
	}
}
