/*
 * Tests ScheduledThreadPool against a TestContainer whose log is a TestLog, so errors reported
 * through the pool can be counted and searched. The tests cover plain execute(), fixed-rate
 * scheduling with duplicate refusal and cancel, cancellation of a job that keeps throwing,
 * one-shot jobs beyond the cache limit, and logging of exceptions.
 */
package com.mysql.merlin.server;

import com.mysql.merlin.TestUtil;
import com.mysql.merlin.server.db.TestContainer;
import com.mysql.util.jdbctemplate.TestLog;

import junit.framework.TestCase;

/**
 * These tests kind of assume that scheduleAtFixedRate() works, which is proven
 * in ScheduledThreadPoolExecutorTest.
 */
public class ScheduledThreadPoolTest extends TestCase {
	private static final int NUMBER_OF_THREADS_IN_POOL = 3;
	private ThreadPool threadPool;
	/**
	 * The cache limit is 100; testLotsOfJobs schedules twice that many to push past it.
	 */
	protected static int MAX_CACHE_SIZE = 100;
	private TestLog testLog;

	protected void setUp() {
		testLog = new TestLog();
		TestContainer rc = new TestContainer();
		rc.setLog(testLog);
		
		// Core and maximum thread counts are both 3.
		this.threadPool = new ScheduledThreadPool(NUMBER_OF_THREADS_IN_POOL, NUMBER_OF_THREADS_IN_POOL, MAX_CACHE_SIZE, rc);
	}

	protected void tearDown() {
		threadPool.shutdownNow();
	}
	
	/** Does a plain execute() work right? Not any of the extra scheduling stuff we added. */
	public void testExecute() throws Exception {
		TestRunnable runMe = new TestRunnable("simple runMe", this);
		synchronized (this) {
			threadPool.execute(runMe);
			wait(10000L);
		}
		assertEquals(1,  runMe.timesRun());
		assertNoErrMessages();
		// execute() never adds to the cache, so its size stays 0.
		assertEquals(0, threadPool.cacheSize());
	}
	
	public void testScheduleAtFixedRateAndRemove() throws Exception   {
		TestRunnable runMe = new TestRunnable("runMe", this);
		TestRunnable runMe2 = new TestRunnable("runMe2", this);
		final int INTERVAL = 50;
		final int DELAY = 10;
		
		threadPool.scheduleAtFixedRate(runMe, DELAY, INTERVAL);
 		for (int i = 0; i < 5; i++) {
 			synchronized (this) {
 				this.wait(10000L);
 			}
 			int timesRun = runMe.timesRun();
 			String msg = timesRun + ">" + i;
 			assertTrue(msg, timesRun > i);
 		}
 		assertNoErrMessages();
 		
 		// The test expects this call to be refused: the error log must name runMe2 and runMe2 must
 		// never run. That matches the Already Scheduled branch, which is taken when the cache
 		// holds a key equal to runMe2.
 		threadPool.scheduleAtFixedRate(runMe2, DELAY, INTERVAL);
 		Thread.sleep(20L);
 		String errMsgs = testLog.toString();
 		String expect = "runMe2";
		TestUtil.assertContainsIgnoreCase(errMsgs, expect);
 		testLog.clear();
 		
 		// cancel() removes runMe's Future and cancels it; its run count is then compared 100 ms
 		// apart.
 		threadPool.cancel(runMe);
 		Thread.sleep(100L);
 		int timesRun1 = runMe.timesRun();
 		Thread.sleep(100L);
 		int timesRun2 = runMe.timesRun();
 		String msg = timesRun1 + "=" + timesRun2;
 		assertEquals(msg, timesRun1, timesRun2);
 		assertEquals(0, runMe2.timesRun());
 		// If runMe2's key was already removed, cancel finds no Future and does nothing.
 		threadPool.cancel(runMe2);
 		assertNoErrMessages();
 	}
	
	public void testScheduleBrokenJob() throws Exception {
		// Every run throws, and the job allows 3 consecutive exceptions; cancel() only counts how
		// often it is called.
		class BrokenJob implements Runnable, CancelCommand {
			private volatile int timesCancelled = 0;
			private volatile int timesRun = 0;
    		
			public void run() {
				timesRun++;
    			throw new RuntimeException("foo" + timesRun);
    		}
    		
    		public void cancel() {
    			timesCancelled++;
    		}
    		
    		public int maxConsecutiveExceptions() {
    			return 3;
    		}
    		
    		public int timesRun() {
    			return timesRun;
    		}
    		
    		public int timesCancelled() {
    			return timesCancelled;
    		}
    	}
		BrokenJob runMe = new BrokenJob();
		assertEquals(0, runMe.timesCancelled());
		assertEquals(0, runMe.timesRun());
		
		final int INTERVAL = 50;
		final int DELAY = 10;
		threadPool.scheduleAtFixedRate(runMe, DELAY, INTERVAL);
		long stopTime = System.currentTimeMillis() + 10000L;
		// Polls for up to 10 seconds until the job is cancelled, then waits 150 ms (three 50 ms
		// periods) to show there are no further runs: exactly 3 runs and 1 cancel.
		while (runMe.timesCancelled() == 0 && System.currentTimeMillis() < stopTime) {
			Thread.sleep(100L);
		}
		Thread.sleep(150L);
		
		String expected = "3 runs && cancelled == 1";
		String actual = runMe.timesRun() + " runs && cancelled == " + runMe.timesCancelled(); 
		assertEquals(expected, actual);
	}
	
	/** 
	 * Can we blast lots of jobs at the thread pool?  Basically will it 
	 * blow up if you throw a really big number of Runnable jobs at it?
	 */
	public void testLotsOfJobs() throws Exception {
		class Counter {
			volatile int i = 0;
			public synchronized void inc() {
				i += 1;
			}
		}
		final Counter counter = new Counter();
		
		// That makes 200 one-shot jobs. The 10 ms sleep between them lets finished jobs leave the
		// cache through the finally block, so the count should stay under 100; if the limit is
		// hit, the RuntimeException is only printed.
		int numJobs = MAX_CACHE_SIZE * 2;
		try {
			for (int i = 0; i < numJobs; i++) {
				final int x = i;
				Runnable runMe = new Runnable() {
					public void run() {
						counter.inc();
					}
					
					public String toString() {
						return "runMe " + x;
					}
				};
 				Thread.sleep(10L);
 				threadPool.schedule(runMe, 0L);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		
		Thread.sleep(100L);
		// size() purges cancelled tasks before reading the queue, and this loop polls for up to
		// 200 × 100 ms = 20 seconds.
		for (int i = 0; threadPool.size() > 0 && i < 200; i++) {
			Thread.sleep(100L);
		}
		if (threadPool.size() > 0) {
			System.err.println(this.getClass().getName() + " ThreadPool.size()=" + threadPool.size());
		}
		
		assertNoErrMessages();
		// Every one of the 200 jobs must have run exactly once.
		assertEquals(numJobs, counter.i);
	}
	
	/** 
	 * Make sure exceptions are getting logged. 
	 */
	public void testExceptionsLogged() throws Exception {
		// super.run() records the run before the exception, so the run count still reaches 1 while
		// ReportingRunnable logs the BOOM.
		TestRunnable exploder = new TestRunnable("testExceptionsLogged", this) {
			public void run() {
				super.run(); 
				throw new RuntimeException("BOOM");
			}
		};
		
		threadPool.execute(exploder);
		synchronized (this) {
			wait(2000L);
		}
		assertEquals(1, exploder.timesRun());

		Thread.sleep(100);
		String stdErr = testLog.toString();
		TestUtil.assertContainsIgnoreCase(stdErr, "BOOM");
	}
	
	/** Also makes sure exploding jobs don't hose the thread pool */
	public void testLotsOfExplodingJobs() throws Exception {
		TestRunnable exploder = new TestRunnable("testExceptionsLogged", this) {
			public void run() {
				super.run(); 
				throw new RuntimeException("BOOM");
			}
		};
		
		// The same instance can be passed to execute() 30 times because execute() skips the
		// cache's duplicate check; the pool must survive every exception.
		int numberOfExpoders = 30;
		for (int i = 0; i < numberOfExpoders; i++) {
			threadPool.execute(exploder);
			synchronized (this) {
				wait(1000L);
			}
			Thread.sleep(20);
		}
		assertEquals(numberOfExpoders, exploder.timesRun());
	}
	
	private void assertNoErrMessages() {
		// Only entries at error level in the TestLog are counted.
		assertEquals(0, testLog.numErrors());
	}
}
