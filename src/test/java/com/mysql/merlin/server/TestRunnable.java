/*
 * Test job that counts its runs and wakes one thread waiting on a shared monitor object, so a test
 * can block until a pool has run it.
 */
package com.mysql.merlin.server;

import com.mysql.util.Equals;

class TestRunnable implements Runnable {
	private String id;
	private int timesRun;
	private final Object toNotify;
	/**
	 * Equality and hashCode depend only on toNotify, so runnables sharing a monitor compare equal
	 * whatever their id.
	 */
	private Equals equals = new Equals(this){
		@Override
		protected boolean eval(Object other) {
			return toNotify.equals(((TestRunnable) other).toNotify);
		}
	};

	public TestRunnable(String id, Object toNotify) {
		this.id = id;
		this.toNotify = toNotify;
	}
	
	public void run() {
		increment();
		synchronized(toNotify)  {
		    toNotify.notify();
		}
	}
	
	public synchronized int timesRun() {
		return this.timesRun;
	}
	
	private synchronized void increment() {
		this.timesRun++;
	}
	
	@Override
	public boolean equals(Object other) {
		return equals.eq(other);
	}
	
	@Override
	public int hashCode() {
		return toNotify.hashCode();
	}
	
	@Override
	public String toString() {
		return id;
	}
}
