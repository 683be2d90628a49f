/*
 * Checked exception for network-level failures, built with no arguments, a message, or a message
 * plus cause passed to MerlinException.
 */
package com.mysql.merlin.server.network.dao;

import com.mysql.merlin.exception.MerlinException;

import java.io.Serializable;

public class MySQLNetworkException extends MerlinException implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public MySQLNetworkException() { }
	
	public MySQLNetworkException(String error) {
		super(error);
	}

	public MySQLNetworkException(String error, Throwable cause) {
		super(error, cause);
	}

}
