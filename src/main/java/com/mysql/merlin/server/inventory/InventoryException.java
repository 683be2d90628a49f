/*
 * Unchecked exception with a message; methods that throw it need not declare it.
 */
package com.mysql.merlin.server.inventory;

public class InventoryException extends RuntimeException {
	/** Use serialVersionUID for interoperability. */
	private final static long serialVersionUID = 1;


	public InventoryException(String msg) {
		super(msg);
	}
	/**
	 * Chains the underlying failure as the cause.
	 */
	public InventoryException(String msg, Throwable t) {
		super(msg, t);
	}
}
