/*
 * Holds error strings; after the no-argument constructor the array is null, and getErrors returns
 * it directly.
 */
package com.mysql.merlin.server.agent;

import java.io.Serializable;

public class ExceptionsWrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	private String[] error;

	public ExceptionsWrapper() {
	}

	public String[] getErrors() {
		return error;
	}
}
