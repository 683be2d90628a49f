/*
 * Contract for evaluating a parsed expression over named variables, giving a double value.
 */
package com.mysql.merlin.server.graph;

public interface IGraphExpressionParser
{
    void init();

    void clear();

    void addVariable( String varName, Object varValue );

    double getValue();

    boolean hasError();

    void parseExpression( String expression );
}
