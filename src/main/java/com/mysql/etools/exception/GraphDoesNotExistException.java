/*
 * Runtime error E1102 naming the graph that could not be found.
 */
package com.mysql.etools.exception;

public class GraphDoesNotExistException extends CodedException {
	private static final long serialVersionUID = 1L;

	public GraphDoesNotExistException(String graphName) {
		super(ExceptionCode.GraphDoesNotExist, graphName);
	}

}
