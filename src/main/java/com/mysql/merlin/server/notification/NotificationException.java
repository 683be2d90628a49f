/*
 * Unchecked exception carrying either a message or a wrapped cause for notification failures.
 */
package com.mysql.merlin.server.notification;

public class NotificationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotificationException(String msg) {
		super(msg);
	}

	public NotificationException(Throwable t) {
		super(t);
	}

}
