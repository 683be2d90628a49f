/*
 * Unchecked exception for a failed expression evaluation; its message joins the name, the cause's
 * message, the quoted raw expression and the substitution map, and it keeps the cause.
 */
package com.mysql.merlin.server.monitors;

import java.util.Map;

public class ExpressionException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ExpressionException(final String name,
                               final String rawExpression,
                               final Map<String, String> substituteValues,
                               final Throwable t)
    {
        super(name
              + ", "
              + "Exception: "  + t.getMessage()
              + " rawExpression: '" + rawExpression + "'"
              + " substituteValues: " + substituteValues,
              t);
    }
}
