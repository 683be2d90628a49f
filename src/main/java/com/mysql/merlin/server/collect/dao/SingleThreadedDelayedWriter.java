/*
 * Queues batches of DC records from callers and writes them to the database on one dedicated
 * writer thread, so write() only appends under the list lock and returns. The writer takes every
 * queued batch at once and runs each in its own database action. That action registers a commit
 * hook, which hands the batch to the thread pool, where each record is filtered and dispatched as
 * a collect event. Shutdown sets a volatile flag and wakes the writer, which keeps running until
 * the queue is empty.
 */
package com.mysql.merlin.server.collect.dao;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.merlin.server.event.CollectEvent;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.util.ThreadUtil;
import com.mysql.util.jdbctemplate.JDBCTemplate;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

class SingleThreadedDelayedWriter implements IDataCollectionWriter {
	
	private static final String LOG_QUEUE_THRESHOLD =
		"com.mysql.merlin.server.collect.dao.SingleThreadedDelayedWriter.logQueueThreshold";
	
	private static final Integer LOG_QUEUE_THRESHOLD_DEFAULT = new Integer(100000);
	
	class DataCollectionWriterThread extends Thread {
		DataCollectionWriterThread() {
			super("Data Collection Writer");
		}
		public void run() {
			writeLoop();
		}
	}
	
	/**
	 * Each element is one batch as passed to write(); the list is also the monitor for the
	 * writer's wait and for the wakeups from write() and shutdown().
	 */
	private final List<DC[]> dataCollections = new LinkedList<DC[]>();
	private volatile boolean shutdownPrettyPlease = false;
	private long heartBeatsProcessed = 0;
	private final ResourceContainer rc;
	private final Thread writerThread;
	
	public SingleThreadedDelayedWriter(ResourceContainer rc) {
		this.rc = rc;
		writerThread = new DataCollectionWriterThread();
		writerThread.start();
	}
	
	protected void postCollectEvents(DC[] data) {
		// this will be executed from the thread pool after the commit.
		for(DC dc : data) {
			try {
				Datum datum = new Datum(dc.value, dc.timestamp.getTime());
				// filteredCollect catches its own failures, so the event below is still dispatched
				// when the filterer throws.
				filteredCollect(dc, datum);
				CollectEvent ce = new CollectEvent(dc.id, datum);
				rc.eventDispatch().processCollect(ce);
			} catch(Throwable t) {
				logNoThrow(t);
			}
		}
		// Counted once per batch, even when some records in it failed.
		incrementHeartBeatsProcessed();
	}
	
	private synchronized void incrementHeartBeatsProcessed() {
		heartBeatsProcessed++;
	}
	
	public synchronized long heartBeatsProcessed() {
		return heartBeatsProcessed;
	}
	
	private void filteredCollect(DC dc, Datum datum) {
		try {
			rc.eventFilterer().processCollect(dc.id, datum);
		} catch(Throwable t) {
			logNoThrow(t);
		}
	}
	
	public void shutdown() {
		shutdownPrettyPlease = true;
		synchronized(dataCollections) {
			dataCollections.notifyAll();
		}
		// Batches still queued are written after the flag is set, because writeLoop stops only
		// once the list is empty.
		ThreadUtil.joinNoThrow(writerThread, 1000L, rc);
	}
	
	public void write(DC[] data) {
		int size;
		synchronized(dataCollections) {
			dataCollections.add(data);
			size = dataCollections.size();
			dataCollections.notify();
		}
		// The threshold is read from the system property on every call, with a default of 100000;
		// with the default, each write that leaves 100000 or more batches queued logs a warning,
		// outside the lock.
		int threshold = Integer.getInteger(LOG_QUEUE_THRESHOLD, LOG_QUEUE_THRESHOLD_DEFAULT);
		if(size >= threshold) rc.log("DataCollection", LogLevel.WARNING,
			"SingleThreadedDelayedWriter queue depth: " + size);
	}
	
	public int heartBeatsWaitingToBeProcessed() {
		synchronized(dataCollections) {
			return dataCollections.size();
		}
	}
	
	private void writeLoop() {
		while(!shutdownPrettyPlease || heartBeatsWaitingToBeProcessed() > 0) {
			try {
				writeDc();
			} catch(Throwable t) {
				logNoThrow(t);
			}
		}
	}
	
	/**
	 * If the logger itself fails, this falls back to printing both traces, and each print is
	 * guarded, so this method never throws; the writer thread's loop depends on that to keep
	 * running.
	 */
	private void logNoThrow(Throwable t) {
		try {
			rc.log("DataCollection", t);
		} catch(Throwable t2) {
			try { t.printStackTrace(); } catch(Throwable t3) {}
			try { t2.printStackTrace(); } catch(Throwable t3) {}
		}
	}
	
	private void writeDc() {
		DC[][] dataList;
		synchronized(dataCollections) {
			try {
				// Waits only when the list is empty and no shutdown is pending. A batch added while
				// the writer was busy is still found on the next pass. A wakeup with nothing queued
				// yields an empty array, and the loop goes round again.
				if(dataCollections.size() == 0 && !shutdownPrettyPlease) {
					dataCollections.wait();
				}
			} catch(InterruptedException e) {
				/* per javadoc, thread.interrupt was called. */
			}
			// Every batch is taken at once so the database work runs outside the lock; three
			// queued batches give a three-element array and three separate transactions, and a
			// failed one does not stop the rest.
			dataList = dataCollections.toArray(new DC[dataCollections.size()][]);
			dataCollections.clear();
			// fall through to write outside of synchronized block.
		}
		for(int i=0; i!=dataList.length; ++i) {
			DC[] dcs = dataList[i];
			try {
				rc.dbOps().execute(new WriteDcTransaction(dcs));
			} catch(Throwable t) {
				logNoThrow(t);
			}
		}
	}
	
	private class DcCommitedPostProccessing implements Runnable {
		private final Date date;
		private final DC[] data;
		DcCommitedPostProccessing(Date date, DC[] data) {
			this.date = date;
			this.data = data;
		}
		public void run() {
			rc.threadPool().execute(new ThreadPoolTarget());
		}
		public String toString() {
			return date + " writeDcAndPost onCommit runnable";
		}
		private class ThreadPoolTarget implements Runnable {
			public void run() {
				postCollectEvents(data);
			}
			public String toString() {
				return date + " CollectEvent posting thread";
			}
		}
	}
	
	private void writeDcAndPost(DC[] data, JDBCTemplate jdbc) {
		rc.dbOps().writeDataCollection(jdbc, data);
		// The hook is registered only after writeDataCollection returns, so a failed write posts
		// no events for the batch.
		jdbc.onCommit(new DcCommitedPostProccessing(new Date(), data));
	}
	
	private class WriteDcTransaction extends VoidDatabaseAction {

		final DC[] data;
		WriteDcTransaction(DC[] data) {
			this.data = data;
		}
		@Override
		public void exec(JDBCTemplate jdbc) {
			writeDcAndPost(data, jdbc);
		}
	}
}
