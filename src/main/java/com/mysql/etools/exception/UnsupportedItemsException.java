/*
 * Reports items a server cannot support for a monitor, passing server, items and monitor with code
 * UnsupportedItems.
 */
package com.mysql.etools.exception;

public class UnsupportedItemsException extends CodedException {
	private static final long serialVersionUID = 1L;

	public UnsupportedItemsException(Object server, Object items, Object monitor) {
		super(ExceptionCode.UnsupportedItems, server, items, monitor);
	}
}
