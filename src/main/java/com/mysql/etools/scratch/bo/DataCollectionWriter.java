/*
 * Queues Runnable data-collection jobs from any thread and runs them on one background thread that
 * the constructor starts, each job wrapped in its own transaction through the manager's
 * persistence. Producers call addDataCollections, which appends under the list's monitor and
 * notifies the writer. writeLoop keeps calling writeDc, which waits while the queue is empty,
 * drains it into an array and runs the jobs outside the lock. shutdown sets a volatile flag and
 * wakes the writer, and the loop exits only once the flag is set and the queue is empty, so queued
 * jobs still run.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.merlin.server.log.LogLevel;

import java.util.LinkedList;
import java.util.List;

/**
 * This writer writes data collections as they are passed to it. Each data collection job is its own transaction.
 */
public class DataCollectionWriter {


    /**
     * Preference key whose value, parsed as an int, overrides the queue-depth warning threshold.
     */
    private static final String LOG_QUEUE_THRESHOLD = "com.mysql.merlin.server.collect.dao.SingleThreadedDelayedWriter.logQueueThreshold";
    private static final Integer LOG_QUEUE_THRESHOLD_DEFAULT = Integer.valueOf(100000);

    /**
     * Pending jobs. The list's own monitor guards it and is also the wait/notify object between
     * producers and the writer thread.
     */
    private final List<Runnable> dataCollections = new LinkedList<Runnable>();
    private final Manager manager;
    /**
     * Volatile so the writer thread sees the flag set by shutdown, since the loop condition reads
     * it without holding the lock.
     */
    private volatile boolean shutdownPrettyPlease = false;

    public DataCollectionWriter(Manager manager) {
        this.manager = manager;
        Thread writerThread = new Thread("Data Collection Writer") {

            @Override
            public void run() {
                DataCollectionWriter.this.writeLoop();
            }
        };

        writerThread.start();
    }

    public void shutdown() {
        shutdownPrettyPlease = true;
        // notifyAll must be called while holding the monitor, and it wakes a writer blocked in
        // wait so it can re-check the flag.
        synchronized (dataCollections) {
            dataCollections.notifyAll();
        }
    }

    public void addDataCollections(Runnable dcJob) {
        int size;
        synchronized (dataCollections) {
            dataCollections.add(dcJob);
            size = dataCollections.size();
            dataCollections.notify();
        }
        // The threshold is looked up after the lock is released, so the preference read and the
        // logging never block the writer. With the default, every add logs a warning once 100000
        // jobs are pending.
        int threshold = getLogThreshold();
        if (size >= threshold) {
            manager.rc().log("DataCollection", LogLevel.WARNING, "SingleThreadedDelayedWriter queue depth: " + size);
        }
    }

    private int getLogThreshold() {
        int threshold = LOG_QUEUE_THRESHOLD_DEFAULT.intValue();
        String preference = manager.getPreference(LOG_QUEUE_THRESHOLD);
        // A non-empty value that fails to parse is logged and the default kept, so "abc" still
        // yields 100000.
        if (manager.rc().str().notNullOrEmpty(preference)) {
            try {
                threshold = Integer.parseInt(preference);
            } catch (Exception e) {
                manager.rc().log("DataCollection", LogLevel.ERROR, LOG_QUEUE_THRESHOLD + "=" + preference);
                manager.rc().log("DataCollection", e);
            }
        }
        return threshold;
    }

    private void writeLoop() {
        // After shutdown the loop keeps running until hasQueuedJobs reports an empty queue, so
        // jobs added before or during shutdown are still written.
        while (!shutdownPrettyPlease || hasQueuedJobs()) {
            try {
                writeDc();
            } catch (Throwable t) {
                logNoThrow(t);
            }
        }
    }

    private boolean hasQueuedJobs() {
        synchronized (dataCollections) {
            return !dataCollections.isEmpty();
        }
    }

    /**
     * If the logger itself throws, both stack traces are printed instead, so a logging failure
     * never ends the writer thread.
     */
    private void logNoThrow(Throwable t) {
        try {
            manager.rc().log("DataCollection", t);
        } catch (Throwable t2) {
            try {
                t.printStackTrace();
            } catch (Throwable t3) {
                // ignore, we're doomed
            }
            try {
                t2.printStackTrace();
            } catch (Throwable t4) {
                // ignore, we're doomed
            }
        }
    }

    private void writeDc() {
        Runnable[] dcJobs;
        synchronized (dataCollections) {
            try {
                // Waits at most once per call. After a notify, an interrupt or shutdown it drains
                // whatever is present, possibly nothing, and returns, leaving writeLoop's
                // condition to decide whether to wait again.
                if (dataCollections.isEmpty() && !shutdownPrettyPlease)
                    dataCollections.wait();
            } catch (InterruptedException e) {
                // ignore
            }
            // Copying to an array and clearing under the lock lets the jobs run without the
            // monitor, so producers are not blocked while transactions execute.
            dcJobs = dataCollections.toArray(new Runnable[dataCollections.size()]);
            dataCollections.clear();
        }
        for (Runnable dcJob : dcJobs) {
            // A failing job is logged, and the rest of the batch still runs.
            try {
                // each data collection should be its own transaction
                manager.persistence().asTransaction(dcJob);
            } catch (Throwable t) {
                logNoThrow(t);
            }
        }
    }
}
