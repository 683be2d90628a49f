/*
 * Base class of the coded runtime exceptions. Each subclass picks an ExceptionCode, and the
 * message is the code, two spaces, then the formatted pattern. For example, AgentDoesNotExist with
 * "a1" gives E1030:  Agent "a1" does not exist.
 */
package com.mysql.etools.exception;

import java.text.MessageFormat;

public abstract class CodedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final ExceptionCode ec;
	private final Object[] parameters;
	
	public CodedException(ExceptionCode ec, Object ...parameters) {
		super(paramsToMsg(ec, parameters));
		this.ec = ec;
		this.parameters = parameters;
	}

	public CodedException(Throwable cause, ExceptionCode ec,
			Object ...parameters) {
		super(paramsToMsg(ec, parameters), cause);
		this.ec = ec;
		this.parameters = parameters;
	}

	public String getCode() {
		return ec.getCode();
	}
	
	/**
	 * Returns the same array the constructor received, not a copy.
	 */
	public Object[] getParameters() {
		return parameters;
	}
	
	private static String paramsToMsg(ExceptionCode ec, Object ...parameters) {
		return ec.getCode() + ":  " + MessageFormat.format(ec.getMessage(), parameters);
	}
}
