/*
 * Records info, error and exception entries in three maps keyed by one shared counter, so toString
 * can replay every entry in arrival order. All methods are synchronized, so entries logged from
 * several threads still get distinct, gap-free numbers.
 */
package com.mysql.util.jdbctemplate;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * A fairly robust test logger
 *
 */
public class TestLog implements DbLog {
	private Map<Integer, String> info;
	private Map<Integer, String> errors;
	private Map<Integer, Throwable> exceptions;
	/**
	 * Next entry number, which also equals how many entries were logged since the last clear;
	 * toString iterates up to it.
	 */
	private int entryNumber;
	
	public TestLog() {
		info = new HashMap<Integer, String>();
		errors = new HashMap<Integer, String>();
		exceptions = new HashMap<Integer, Throwable>();
		entryNumber = 0;
	}
	
	public synchronized void log(Throwable t) {
		exceptions.put(new Integer(entryNumber++), t);
	}

	public synchronized void logError(String msg) {
		errors.put(new Integer(entryNumber++), msg);
	}

	public synchronized void logInfo(String msg) {
		info.put(new Integer(entryNumber++), msg);
	}
	
	/**
	 * Counts exceptions and errors but not info messages.
	 */
	public synchronized int numErrors() {
		return exceptions.size() + errors.size();
	}
	
	public synchronized int size() {
		return exceptions.size() + errors.size() + info.size();
	}

	public synchronized void clear() {
		info.clear();
		errors.clear();
		exceptions.clear();
		entryNumber = 0;
	}
	
	public synchronized String toString() {
		StringWriter w = new StringWriter();
		PrintWriter out = new PrintWriter(w);
		// Each number from 0 to entryNumber-1 sits in exactly one map, so checking exceptions,
		// then errors, then info finds it; for example, after logInfo then log, entry 0 prints the
		// message and entry 1 the stack trace.
		for (int i=0; i<entryNumber; i++) {
			Throwable t = exceptions.get(new Integer(i));
			if (t != null) {
				t.printStackTrace(out);
				out.println();
			} else {
				String s = errors.get(new Integer(i));
				if (s == null) {
					s = info.get(new Integer(i));
				}
				out.println(s);
			}
		}
		out.flush();
		out.close();
		return w.toString();
	}
}
