/*
 * An unchecked exception for data collection failures, so callers need not declare or catch it.
 */
package com.mysql.merlin.server.collect;

public class DataCollectionException extends RuntimeException {
	/** Use serialVersionUID for interoperability. */
	private final static long serialVersionUID = 1;


	public DataCollectionException(String msg) {
		super(msg);
	}
	public DataCollectionException(String msg, Throwable t) {
		super(msg, t);
	}
}
