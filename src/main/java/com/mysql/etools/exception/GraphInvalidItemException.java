/*
 * Runtime error E1104 naming a graph with an unidentifiable data item.
 */
package com.mysql.etools.exception;

public class GraphInvalidItemException extends CodedException {
	private static final long serialVersionUID = 1L;

	public GraphInvalidItemException(String graphName) {
		super(ExceptionCode.GraphInvalidItem, graphName);
	}

}
