package com.mysql.etools.exception;

public class UnsupportedItemsException extends CodedException {
	private static final long serialVersionUID = 1L;

	/**
	 * All three arguments are passed to the code in this order.
	 */
	public UnsupportedItemsException(Object server, Object thing1, Object thing2) {
		super(ExceptionCode.UnsupportedItems, server, thing1, thing2);
	}
}
