/*
 * Runtime error E1103 naming a graph that already exists.
 */
package com.mysql.etools.exception;

public class GraphExistsException extends CodedException {
	private static final long serialVersionUID = 1L;

	public GraphExistsException(String graphName) {
		super(ExceptionCode.GraphExists, graphName);
	}

}
