/*
 * Reports an authentication mechanism that is not supported, passing its name with code
 * UnsupportedAuthMechanism.
 */
package com.mysql.etools.exception;

public class UnsupportedAuthMechanismException extends CodedException {
	private static final long serialVersionUID = 1L;

	public UnsupportedAuthMechanismException( String mechanism) {
		super( ExceptionCode.UnsupportedAuthMechanism, mechanism);
	}
}
