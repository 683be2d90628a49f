/*
 * Unchecked exception with a message, thrown for graph design problems.
 */
package com.mysql.merlin.server.graph;

public class GraphException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public GraphException(final String msg)
    {
        super(msg);
    }

}
