/*
 * A subtype of DataCollectionException, so any handler that catches the parent exception also
 * catches this one.
 */
package com.mysql.merlin.server.collect;

public class DataCollectionExistsException extends DataCollectionException {
	/** Use serialVersionUID for interoperability. */
	private final static long serialVersionUID = 1;


	public DataCollectionExistsException(String msg) {
		super(msg);
	}
	public DataCollectionExistsException(String msg, Throwable t) {
		super(msg, t);
	}
}
