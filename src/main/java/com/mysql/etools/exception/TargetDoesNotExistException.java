package com.mysql.etools.exception;

/**
 * Thrown on an attempt to reference an unknown target.
 */
public class TargetDoesNotExistException extends CodedException {
	private static final long serialVersionUID = 1L;

	/**
	 * The target name is the only argument for TargetDoesNotExist.
	 */
	public TargetDoesNotExistException(String name) {
		super(ExceptionCode.TargetDoesNotExist, name);
	}
}
