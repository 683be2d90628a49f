package com.mysql.etools.exception;

/**
 * Thrown on a request to create a target with a name that is already in use.
 */
public class TargetExistsException extends CodedException {
	private static final long serialVersionUID = 1L;

	/**
	 * The name already in use is the only argument for TargetExists.
	 */
	public TargetExistsException(String name) {
		super(ExceptionCode.TargetExists, name);
	}

}
